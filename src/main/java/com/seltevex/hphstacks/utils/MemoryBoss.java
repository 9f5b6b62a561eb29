package com.seltevex.hphstacks.utils;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

import com.seltevex.hphstacks.manager.HPH_Appconfig;

/**
 * Keeps HPH_Appconfig.isAppInBg in step with trim-memory callbacks.
 */
public class MemoryBoss implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {

        // TRIM_MEMORY_UI_HIDDEN and the background levels that follow it set the flag; the levels
        // sent while the app is running clear it.
        switch (level) {

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                // The user interface has moved to the background.
                Log.d("push_test","onTrimMemory() : true");
                HPH_Appconfig.isAppInBg = true;
                break;

            default:
                // Any other trim level counts as being in the foreground.
                Log.d("push_test","onTrimMemory() : false");
                HPH_Appconfig.isAppInBg = false;
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
