// Stand-in for Play in-app review's ReviewInfo, not the real library: the grant to show the review
// prompt once, for one package.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;
    boolean used;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{packageName=" + packageName + ", used=" + used + "}";
    }
}
