package com.evsaro.ramlogger.system;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Utility class for operation with Activity Manager and getting memory values.
 */

public class MemoryUtils {

    /**
     * Get total RAM and available RAM in megabytes.
     *
     * @param ctx The context used to obtain the Activity Manager.
     *
     * @return long[] RAM as a long array comprising {total, available}, in MB
     */
    public static long[] getMemoryMegabytes(Context ctx) {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // If no Activity Manager is returned, memoryInfo keeps its default values and the method
        // returns {0, 0} instead of throwing.
        if (manager != null) {
            manager.getMemoryInfo(memoryInfo);
        }

        // Integer division by 1048576 (1024 * 1024) floors to whole megabytes, so 1610612736 bytes
        // gives 1536 and any remainder under 1 MB is dropped.
        final long totalMemory = memoryInfo.totalMem / 1048576L;
        final long availableMemory = memoryInfo.availMem / 1048576L;

        return new long[] {totalMemory, availableMemory};
    }

}
