// Stand-in for the ads SDK's full-screen ad: a load finishes on the main looper, and show() uses
// the loaded ad up by showing a plain notice.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // This load never fails, unlike an SDK load; it completes once the main looper runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loading = false;
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Toast.makeText(context, "Advertisement " + adUnitId, Toast.LENGTH_SHORT).show();
        }
    }
}
