/*
 * Builds the stop-service overlay once; setMessage can change its text at any later time.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * Full-screen overlay with the passport server's stop-service message, over a dimmed screen.
 */
public class TxwyStopServiceLayout extends FrameLayout {

    private final TextView messageView;

    public TxwyStopServiceLayout(Activity activity) {
        super(activity);
        setBackgroundColor(0xCC000000);
        // Being clickable, the overlay takes every touch, so the screen under it cannot be used
        // while it shows.
        setClickable(true);
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        // The message is centered in a fixed-width column that wraps long text onto more lines.
        LayoutParams lp = new LayoutParams(TxwyLayout.L1080P.w(1000), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(messageView, lp);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
