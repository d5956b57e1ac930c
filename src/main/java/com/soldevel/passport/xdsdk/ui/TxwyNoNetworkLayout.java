/*
 * A full-size white view with one centered line of fixed English text, its pixel size scaled
 * through TxwyLayout.L1080P.getFontSize.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * Shown in place of a web page that could not load; a tap on it goes back.
 */
public class TxwyNoNetworkLayout extends LinearLayout {

    public TxwyNoNetworkLayout(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // The view sets its own match-parent size, so it fills its parent when added without
        // layout params.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView text = new TextView(activity);
        text.setText("Network error. Tap to go back.");
        text.setTextColor(0xFF383838);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
        addView(text);
    }
}
