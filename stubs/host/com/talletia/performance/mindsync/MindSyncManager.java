package com.talletia.performance.mindsync;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Debug;

import java.util.List;

/**
 * Stand-in for the device's performance service, which the app reaches by reflection for its
 * one-key speed-up: it stops the apps running in the background and reports, per package, the
 * memory its process held, in KB.
 */
public class MindSyncManager {
    private static MindSyncManager sInstance;
    private final ActivityManager mActivityManager;

    private MindSyncManager(Context context) {
        mActivityManager = context.getSystemService(ActivityManager.class);
    }

    public static synchronized MindSyncManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MindSyncManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Stops every process below the visible ones, except the packages in keep (null keeps none).
     * oneKey is the user's one-key request, which cleans at once.
     */
    public ContentValues startBgAppCleanup(boolean oneKey, List<String> keep) {
        ContentValues freed = new ContentValues();
        for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
            if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    || process.pkgList == null || process.pkgList.length == 0
                    || (keep != null && keep.contains(process.pkgList[0]))) {
                continue;
            }
            Debug.MemoryInfo[] memory = mActivityManager.getProcessMemoryInfo(new int[]{process.pid});
            for (String pkg : process.pkgList) {
                mActivityManager.killBackgroundProcesses(pkg);
            }
            freed.put(process.pkgList[0], memory == null || memory.length == 0 ? 0 : memory[0].getTotalPss());
        }
        return freed;
    }
}
