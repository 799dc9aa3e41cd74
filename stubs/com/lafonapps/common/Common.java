// Stand-in for the lafonapps Common library, which is not served here: its set-up at application
// start logs the market.
package com.lafonapps.common;

import android.content.Context;
import android.util.Log;

import com.lafonapps.common.preferences.CommonConfig;

public class Common {

    private static final String TAG = "Common";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize: market=" + CommonConfig.sharedCommonConfig.market);
    }
}
