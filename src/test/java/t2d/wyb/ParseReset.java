package t2d.wyb;

import com.parse.Parse;

import java.lang.reflect.Method;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Parse keeps its setup in static fields that outlive one test's application; this clears them
 * before the next application starts.
 */
public class ParseReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            for (String name : new String[] {"destroy", "disableLocalDatastore"}) {
                Method method = Parse.class.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
