// Stand-in for the ads SDK's ad size, given in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class d_2 {

    private final int widthDp;
    private final int heightDp;

    public d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /** Height in pixels. */
    public int a(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }

    /** Width in pixels. */
    public int b(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }
}
