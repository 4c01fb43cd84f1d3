package com.evsaro.ramlogger.system;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Utility class to determine whether a given service is currently running.
 *
 */
public class ServiceUtils {

    /**
     * Method to verify if the service is running by providing the Class of the service
     * and check if it's active.
     *
     * @param serviceClass The class of the service to be checked
     * @param context The context used to obtain the Activity Manager
     * @return boolean True if service is active
     */
    public static boolean isServiceRunning(final Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service so the loop cannot miss the target
            // because of a cap on the list size.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matches on the fully qualified class name only, so a service from another
                // package with the same simple name never counts.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        // Also the result when no Activity Manager is available.
        return false;
    }
}
