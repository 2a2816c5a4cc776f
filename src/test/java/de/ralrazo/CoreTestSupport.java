/*
 * Drives Dot3dActivity the way the user and the native core do, so tests can check what the core
 * is told. launch runs the full lifecycle. core and log read what Robolectric captured under a log
 * tag. fromCoreThread runs a call on a thread of its own while the test thread idles the main
 * looper, so work that call posts there can run. jni and field reach private members by
 * reflection.
 */
package de.ralrazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Starts the app as a user does and plays the native core: its calls and what reaches it. */
final class CoreTestSupport {
    private CoreTestSupport() {}

    static ActivityController<Dot3dActivity> launch() {
        // setup() runs create, start, resume and makes the activity visible, so every test begins
        // with a fully started activity.
        return Robolectric.buildActivity(Dot3dActivity.class).setup();
    }

    /** What reached the native core's stand-in, in order. */
    static List<String> core() {
        return log("Dot3dCore");
    }

    /**
     * Messages keep the order they were logged in; a tag that never logged gives an empty list,
     * not null.
     */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** Calls as the core does from its own thread, while the main looper runs what it posts. */
    static <T> T fromCoreThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The 20-second cap bounds only this pumping loop; task.get() below waits with no limit,
        // and nothing idles the looper while it does.
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            // Runs everything already posted to the main looper, including work the call posted
            // from its own thread. The 2 ms sleep keeps the loop from spinning.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // A last idle runs anything posted just before the task finished, so its effects are
        // visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        // A failure inside the call comes back wrapped in an ExecutionException.
        return task.get();
    }

    /** Calls a method, private ones too, as JNI does; the overload is the one the arguments fit. */
    static Object jni(Object target, String name, Object... args) throws Exception {
        // Only methods declared on the target's own class are searched. The first one whose name
        // and arguments fit is used, in the unspecified order reflection returns.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Counts must match. int and boolean parameters are checked against their box types, so a
     * Boolean argument fits a boolean parameter, while other primitives such as float are not
     * boxed. A null argument fits any parameter.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class : types[i];
            if (args[i] != null && !type.isInstance(args[i]))
                return false;
        }
        return true;
    }

    /** Reads a field, private ones too, as JNI does. */
    static Object field(Object target, String name) throws Exception {
        // Like jni, this finds only fields declared on the target's own class, not inherited ones.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
