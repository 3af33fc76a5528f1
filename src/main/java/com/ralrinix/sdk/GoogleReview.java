/*
 * Shows the Google Play in-app review prompt over the activity it was created with. show() asks a
 * ReviewManager for review info and, only when that request succeeds, launches the flow with it. A
 * failed request is logged at debug level, and nothing is done with the launched flow's
 * completion.
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.ralrinix.sdk.util.LLXD_Logger;

public class GoogleReview {

    protected static GoogleReview _instance = null;

    private Activity mActivity;

    /**
     * Returns null rather than throwing until getInstance(Activity) has run.
     */
    public static synchronized GoogleReview getInstance() {
        if (_instance == null) {
            return null;
        }
        return _instance;
    }

    public static synchronized GoogleReview getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info(String.format("LLXD_GoogleReview Initialization(Activity:%s)", activity));
            _instance = new GoogleReview(activity);
        }
        return getInstance();
    }

    protected GoogleReview(Activity activity) {
        this.mActivity = activity;
    }

    public void show() {
        // A new ReviewManager is made on each call, so show() keeps no state between calls.
        final ReviewManager manager = ReviewManagerFactory.create(this.mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // getResult() throws on a failed task, so only read it when successful
                LLXD_Logger.debug(String.format("                 LLXD_GoogleReview  status(%s)  result(%s)", "" + task.isSuccessful(),
                        task.isSuccessful() ? task.getResult().toString() : String.valueOf(task.getException())));

                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                    // The completion listener is empty, so the end of the flow triggers nothing.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
                }
            }
        });
    }
}
