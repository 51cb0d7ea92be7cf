// Stand-in for the Adobe AIR runtime's extension API: an extension's context. The host (the README's
// example, a test) hands it its Activity and reads the StatusEvents it dispatched, kept in order.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
    private Activity activity;

    public final List<String[]> statusEvents = Collections.synchronizedList(new ArrayList<String[]>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity _activity)
    {
        activity = _activity;
    }

    public void dispatchStatusEventAsync(String _code, String _level)
    {
        statusEvents.add(new String[] { _code, _level });
        System.out.println("StatusEvent " + _code + ": " + _level);
    }
}
