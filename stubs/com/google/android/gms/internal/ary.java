// Stand-in for the ads SDK's video controller type.
package com.google.android.gms.internal;

public class ary {
}
