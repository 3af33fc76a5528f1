// Stand-in for Google sign-in's GoogleSignInClient, not the real library: builds the sign-in intent
// from its options; the sign-in screen's answer comes back through GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<Void> signOut() {
        Log.d("GoogleSignIn", "signOut " + activity.getPackageName());
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_CLIENT_ID, options.getServerClientId())
                .putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
    }
}
