/*
 * Declares one method returning an ary object under the name video controller.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ary;

public interface l {
    ary getVideoController();
}
