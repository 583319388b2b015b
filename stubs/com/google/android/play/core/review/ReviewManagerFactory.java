// Stand-in for Play In-App Review's ReviewManagerFactory, in place of the Play Store: there is no
// store here, so its flow runs like the testing manager's, with no review UI.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
