// Stand-in for Play In-App Review's com.google.android.play.core.review.ReviewManagerFactory. There is no Play Store
// here to show a review card: a flow is granted at once and its launch completes at once, as the real API does when
// it decides not to show the card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
                source.setResult(new ReviewInfo());
                return source.getTask();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                if (reviewInfo == null) {
                    source.setException(new IllegalArgumentException("ReviewInfo is null"));
                } else {
                    source.setResult(null);
                }
                return source.getTask();
            }
        };
    }
}
