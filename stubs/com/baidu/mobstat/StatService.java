// Stand-in for the Baidu Mobile Statistics SDK, which is not served here: events are only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.i(TAG, "onEvent: " + eventId + " label=" + label + " acc=" + acc);
    }
}
