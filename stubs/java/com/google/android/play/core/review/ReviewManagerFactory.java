// Stand-in for Play in-app review's ReviewManagerFactory, not the real library.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
