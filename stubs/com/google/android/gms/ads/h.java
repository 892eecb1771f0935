// Stand-in for the ads SDK's start call: there is no ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    public static void a(Context context, String appId) {
    }
}
