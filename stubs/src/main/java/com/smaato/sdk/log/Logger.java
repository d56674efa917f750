// Stand-in for the ad network SDK's logger (stubs/): only what the adapter calls.
package com.smaato.sdk.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void w(String message) {
        Log.w("SmaatoSdk", message);
    }
}
