package device;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.WindowConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityTaskManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Stand-in for the device's activity-task service. getTasks answers the running tasks a run set
 * on the ActivityManager (top first), getRootTaskInfo for the freeform windowing mode answers the
 * freeform task a run sets, and startSystemLockTaskMode pins a task, after which isInLockTaskMode
 * answers true. Every other call answers as before.
 */
@Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
public class ActivityTasks extends ShadowActivityTaskManager {
    private static ActivityTaskManager.RootTaskInfo sFreeformTask;
    private static int sLockedTaskId = -1;

    /** The task shown in the freeform window, or null for none. */
    public static void setFreeformTask(ActivityTaskManager.RootTaskInfo task) {
        sFreeformTask = task;
    }

    /** The task pinned in lock-task mode, or -1 for none. */
    public static int getLockedTaskId() {
        return sLockedTaskId;
    }

    @Implementation
    protected static IActivityTaskManager getService() {
        IActivityTaskManager host = ShadowActivityTaskManager.getService();
        return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                new Class<?>[]{IActivityTaskManager.class}, (proxy, method, args) -> answer(host, method, args));
    }

    private static Object answer(IActivityTaskManager host, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "getTasks":
                List<ActivityManager.RunningTaskInfo> tasks = RuntimeEnvironment.getApplication()
                        .getSystemService(ActivityManager.class).getRunningTasks((int) args[0]);
                return tasks.subList(0, Math.min(tasks.size(), (int) args[0]));
            case "getRootTaskInfo":
                return (int) args[0] == WindowConfiguration.WINDOWING_MODE_FREEFORM ? sFreeformTask : null;
            case "startSystemLockTaskMode":
                sLockedTaskId = (int) args[0];
                return null;
            case "isInLockTaskMode":
                return sLockedTaskId != -1;
            default:
                return method.invoke(host, args);
        }
    }
}
