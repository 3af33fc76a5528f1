// Stand-in for Play in-app review's ReviewManager, not the real library: grants a ReviewInfo for
// the app's package and "shows" the prompt (a log line) once per ReviewInfo. No review is sent.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null || reviewInfo.used || !reviewInfo.packageName.equals(activity.getPackageName())) {
            return Task.forException(new IllegalArgumentException("ReviewInfo not valid for this launch: " + reviewInfo));
        }
        reviewInfo.used = true;
        Log.i("PlayCore", "review flow shown for " + reviewInfo.packageName + " over " + activity.getClass().getName());
        return Task.forResult(null);
    }
}
