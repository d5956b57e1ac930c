package com.soldevel.passport.xdsdk;

import android.app.Activity;

/**
 * Play's in-app review.
 */
public class StoreReviewHelper {

    public static void openStoreReview(Activity activity) {
        // TODO(issue 8)
    }
}
