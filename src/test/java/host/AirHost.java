package host;

import static org.junit.Assert.assertTrue;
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
import java.util.function.BooleanSupplier;

/** Plays the AIR runtime's part: loads an extension, hands its context an Activity, calls its functions. */
public class AirHost
{
    public final FREContext context;
    private final Map<String, FREFunction> functions;

    public AirHost(FREExtension _extension)
    {
        _extension.initialize();
        // The context type is passed as "".
        context = _extension.createContext("");
        // An Activity taken through onResume, for the extension to start screens from. Tests read
        // those from its shadow.
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        functions = context.getFunctions();
    }

    /** Calls a function by name as ActionScript would, each argument made an FREObject. */
    public FREObject call(String _name, Object... _args) throws Exception
    {
        FREObject[] _objects = new FREObject[_args.length];
        for (int i = 0; i < _args.length; i++) {
            Object _arg = _args[i];
            // Only Boolean, Integer and String arguments are handled. Any other type fails the
            // String cast.
            _objects[i] = _arg instanceof Boolean ? FREObject.newObject((Boolean) _arg)
                    : _arg instanceof Integer ? FREObject.newObject((Integer) _arg) : FREObject.newObject((String) _arg);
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
        // Locked while copying, since background threads dispatch into statusEvents.
        synchronized (context.statusEvents) {
            for (String[] _event : context.statusEvents) {
                _codes.add(_event[0]);
            }
        }
        return _codes;
    }

    /** Waits, up to ten seconds, for a StatusEvent with this code (one a background thread dispatches): gives its level. */
    public String await(final String _code) throws InterruptedException
    {
        await(() -> codes().contains(_code));
        // The first event with the code wins, so callers clear statusEvents to wait for a new one.
        return context.statusEvents.get(codes().indexOf(_code))[1];
    }

    public static void await(BooleanSupplier _condition) throws InterruptedException
    {
        // 500 tries 20 ms apart gives the ten seconds.
        for (int i = 0; i < 500 && !_condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold.
        assertTrue("waited ten seconds", _condition.getAsBoolean());
    }

    public static void idleMainLooper()
    {
        // Runs everything already posted to the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
