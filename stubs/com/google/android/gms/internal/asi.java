// Stand-in for the ads SDK's holder of an ad view's listener, sizes and unit id.
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

public class asi {

    private a_2 listener;
    private d_2[] sizes;
    private String adUnitId;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public a_2 b() {
        return listener;
    }

    public void a(d_2[] sizes) {
        this.sizes = sizes;
    }

    /** The first size, or null when none is set. */
    public d_2 c() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String e() {
        return adUnitId;
    }
}
