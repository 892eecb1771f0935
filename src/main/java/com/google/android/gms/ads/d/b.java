/*
 * Lays out and measures one child view centered inside this ViewGroup, and forwards the ad
 * listener, ad size and ad unit id getters and setters to the held asi object. Measuring uses the
 * first child when it is visible. Otherwise it uses the size from getAdSize, turned into two
 * numbers with the context. The result is then clamped against the minimum size and the parent's
 * measure specs.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.internal.asi;
import com.google.android.gms.internal.bgi;
import com.google.android.gms.internal.jn;

@bgi
public final class b extends ViewGroup {
    /**
     * Backing object that every ad getter and setter below delegates to.
     */
    private asi a;

    // Centers the first visible child inside this view
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // A gone child takes no space and is not placed.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            int horizontalSpace = (right - left) - measuredWidth;
            // Offsets are relative to this view: a 320-wide child in a 400-wide view starts at
            // (400-320)/2 = 40.
            int childLeft = horizontalSpace / 2;
            // The vertical offset halves the leftover height the same way; integer division drops
            // an odd pixel, so a 51-pixel gap gives 25.
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    // Measures the child, or falls back to the ad size when there is no visible child
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = 0;
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            // measureChild takes this view's padding into account along with the parent specs.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        } else {
            d_2 adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jn.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            } else {
                width = 0;
            }
        }
        // Each dimension is raised to the suggested minimum, then resolveSize caps it at an
        // AT_MOST bound or replaces it with an EXACTLY size.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final a_2 getAdListener() {
        return this.a.b();
    }

    public final d_2 getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    public final void setAdListener(a_2 adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(d_2 adSize) {
        // The single size is passed as a one-element array to the array-taking setter.
        this.a.a(new d_2[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected b() {
        super(null);
    }
}
