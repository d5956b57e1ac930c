/*
 * Scales sizes written for a 1080p screen to the running screen. init reads the display metrics
 * once and stores a width factor and a height factor in static fields. L1080P's w, h and
 * getFontSize multiply by these factors. Until init runs both factors are 1, so sizes come back
 * unchanged, and calling init again overwrites the factors for every caller.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales the code-built layouts' sizes, given in units of a 1080p screen (1920 by 1080 in
 * landscape, 1080 by 1920 in portrait), to the screen the activity has. init measures it.
 */
public class TxwyLayout {

    private static float scaleW = 1f;
    private static float scaleH = 1f;

    public static void init(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A square screen, where width equals height, counts as landscape.
        boolean landscape = dm.widthPixels >= dm.heightPixels;
        // Example: a 2400 by 1080 landscape screen gives scaleW 2400/1920 = 1.25 and scaleH
        // 1080/1080 = 1.
        scaleW = dm.widthPixels / (landscape ? 1920f : 1080f);
        scaleH = dm.heightPixels / (landscape ? 1080f : 1920f);
    }

    public static class L1080P {

        public static int w(int units) {
            // Rounds to the nearest pixel, so with scaleW 1.25, 100 units become 125 pixels.
            return Math.round(units * scaleW);
        }

        public static int h(int units) {
            return Math.round(units * scaleH);
        }

        /**
         * A text size in pixels; the smaller scale keeps text inside its box on either axis.
         */
        public static float getFontSize(float units) {
            // The result is not rounded. With scales 1.25 and 1, 40 units stay 40.
            return units * Math.min(scaleW, scaleH);
        }
    }
}
