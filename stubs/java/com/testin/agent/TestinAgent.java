/* Stand-in for the crash-report SDK: the call is logged. */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
        Log.i("Testin", "init " + appKey + " " + channel);
    }
}
