// Stand-in for the ads SDK's ad listener type.
package com.google.android.gms.ads;

public abstract class a_2 {
}
