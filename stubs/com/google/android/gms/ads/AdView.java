// Stand-in for the ads SDK's banner view: no ad service is reached; loadAd shows a plain banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.BLACK);
        setPadding(0, 16, 0, 16);
        setText("Advertisement");
    }

    /**
     * Empty here; the SDK pauses ad processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
