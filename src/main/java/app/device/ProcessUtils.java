/*
 * Finds the current process name and compares it with the package name to tell the main process
 * from other processes. getProcessName tries three sources in turn: Application.getProcessName on
 * API 28 and above, a reflective call to ActivityThread.currentProcessName, and a pid scan of
 * ActivityManager's running processes. The first non-empty answer is cached in a static field and
 * returned on later calls.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {
    /**
     * An empty value means the name is not known yet. The first source may store null here, which
     * TextUtils also treats as empty, so an unfound name is looked up again on the next call.
     */
    private static String cachedProcessName = "";

    private static String getProcessNameReflect() {
        String name = "";
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            @SuppressLint("DiscouragedPrivateApi")
            Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName", new Class<?>[0]);
            currentProcessName.setAccessible(true);
            // currentProcessName is static, so the receiver is null. A non-String result leaves
            // the name empty.
            Object result = currentProcessName.invoke(null);
            if (result instanceof String) {
                name = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Get current process name.
     *
     * @param context the context
     * @return the string
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = getApplicationProcessName();

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        cachedProcessName = getProcessNameReflect();

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        // This is the last source; its result is cached and returned even when empty, so the next
        // call retries all three sources.
        cachedProcessName = getProcessNameFromActivityManager(context);
        return cachedProcessName;
    }

    /**
     * Get application process name.
     *
     * @return the string
     */
    private static String getApplicationProcessName() {
        // Application.getProcessName exists from API 28; older systems fall back to the other ways.
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }

    /**
     * Gets the running ActivityManager processes name.
     *
     * @param context Context
     * @return Return to the current process name
     */
    private static String getProcessNameFromActivityManager(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            // Only the entry whose pid equals this process's pid is taken. A null list, an empty
            // list or no match leaves "".
            if (processInfoList != null && !processInfoList.isEmpty())
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
        }

        return processName;
    }

    /**
     * Is main process boolean.
     *
     * @param applicationContext the application context
     * @return the boolean
     */
    public static boolean isMainProcess(Context applicationContext) {
        // A null context counts as the main process, while a context whose process name cannot be
        // found counts as not main.
        if (applicationContext == null) {
            return true;
        }
        String packageName = applicationContext.getPackageName();
        String processName = getProcessName(applicationContext.getApplicationContext());
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        // Example: package "com.example.game" matches only the default process. A process declared
        // as ":push" is named "com.example.game:push" and fails the equality.
        return TextUtils.equals(packageName, processName);
    }

}
