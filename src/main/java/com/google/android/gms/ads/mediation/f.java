/*
 * Holds state shared between a mediation adapter and its caller: boolean flags a and b with
 * setters and getters, an extras Bundle, two views and a listener set through a(listener). The
 * methods with no body are hooks that subclasses can override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.bgi;

@bgi
public class f {
    private boolean g;
    protected boolean a;
    protected boolean b;
    /**
     * Created at construction, so c() returns a Bundle unless a subclass reassigns the field.
     */
    protected Bundle c = new Bundle();
    protected View d;
    private View e;
    private com.google.android.gms.ads.i listener;

    public void e() {
    }

    public void a(View view) {
    }

    public void b(View view) {
    }

    public void c(View view) {
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public final View f() {
        return this.e;
    }

    public final com.google.android.gms.ads.i g() {
        return this.listener;
    }

    public final void a(com.google.android.gms.ads.i listener) {
        this.listener = listener;
    }

    public View d() {
        return this.d;
    }

    public boolean h() {
        return this.g;
    }
}
