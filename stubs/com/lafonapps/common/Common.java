// Stand-in for the lafonapps Common library, which is not served here: its set-up at application
// start keeps the application context and logs the market.
package com.lafonapps.common;

import android.content.Context;
import android.util.Log;

import com.lafonapps.common.preferences.CommonConfig;

public class Common {

    private static final String TAG = "Common";

    private static Context sApplicationContext;

    public static void initialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        Log.i(TAG, "initialize: market=" + CommonConfig.sharedCommonConfig.market);
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
