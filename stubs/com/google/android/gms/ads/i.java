// Stand-in for an ads SDK listener type.
package com.google.android.gms.ads;

public interface i {
}
