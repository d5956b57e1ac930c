// Stand-in for Play's in-app review (com.google.android.play:review), which no registry reachable
// here serves. The review card is the Play Store's: requestReviewFlow answers with a ReviewInfo when
// the Play Store app is on the device and fails when it is not; launchReviewFlow shows the card
// over the activity (kept in shown) and completes. As in Play, nobody is told whether the player
// rated. See the README.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ReviewManager {
    /** The activities the review card was shown over, in order. */
    public static final List<Activity> shown = new ArrayList<>();

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return new Task<>(new ReviewInfo(), null);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<>(null, new IllegalStateException("Play Store not found"));
        }
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Nothing is drawn: the activity is only recorded in shown, and reviewInfo goes unused,
        // while Play shows its card.
        shown.add(activity);
        return new Task<>(null, null);
    }
}
