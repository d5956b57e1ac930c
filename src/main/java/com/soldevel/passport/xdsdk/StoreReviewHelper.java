/*
 * Runs Play's in-app review in two asynchronous steps: it requests a ReviewInfo, then launches the
 * flow with it over the given activity.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Play's in-app review.
 */
public class StoreReviewHelper {

    private static final String TAG = "StoreReviewHelper";

    /**
     * Shows Play's review card over the activity, when Play can show it.
     */
    public static void openStoreReview(final Activity activity) {
        // A manager is made per call and kept final so the completion callback can launch with the
        // same one.
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // A failed request is only logged, with no fallback to the store page. The task
                // from launchReviewFlow is not observed, so the caller never learns whether the
                // card appeared.
                if (task.isSuccessful()) {
                    manager.launchReviewFlow(activity, task.getResult());
                } else {
                    LogUtil.e(TAG, "requestReviewFlow failed: " + task.getException());
                }
            }
        });
    }
}
