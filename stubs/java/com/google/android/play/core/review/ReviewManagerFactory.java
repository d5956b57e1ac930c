// Stand-in for Play's ReviewManagerFactory (com.google.android.play:review), which no registry
// reachable here serves. See the README.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext());
    }
}
