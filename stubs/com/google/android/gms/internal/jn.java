// Stand-in for the ads SDK's logger.
package com.google.android.gms.internal;

import android.util.Log;

public class jn {

    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
