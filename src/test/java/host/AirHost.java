package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the AIR runtime's part: loads an extension, hands its context an Activity, calls its functions. */
public class AirHost
{
    public final FREContext context;
    private final Map<String, FREFunction> functions;

    public AirHost(FREExtension _extension)
    {
        _extension.initialize();
        context = _extension.createContext("");
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        functions = context.getFunctions();
    }

    /** Calls a function by name as ActionScript would, each argument made an FREObject. */
    public FREObject call(String _name, Object... _args) throws Exception
    {
        FREObject[] _objects = new FREObject[_args.length];
        for (int i = 0; i < _args.length; i++) {
            _objects[i] = _args[i] instanceof Boolean ? FREObject.newObject((Boolean) _args[i]) : FREObject.newObject((String) _args[i]);
        }
        return functions.get(_name).call(context, _objects);
    }

    public boolean callBool(String _name, Object... _args) throws Exception
    {
        return call(_name, _args).getAsBool();
    }

    /** The codes of the StatusEvents dispatched so far, in order. */
    public List<String> codes()
    {
        List<String> _codes = new ArrayList<String>();
        synchronized (context.statusEvents) {
            for (String[] _event : context.statusEvents) {
                _codes.add(_event[0]);
            }
        }
        return _codes;
    }

    public static void idleMainLooper()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
