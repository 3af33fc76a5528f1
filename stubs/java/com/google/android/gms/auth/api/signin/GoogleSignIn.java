// Stand-in for Google sign-in's GoogleSignIn, not the real library. The sign-in result intent
// carries the account as extras "id_token" / "email"; without them the sign-in was cancelled
// (status 12501), or failed with the int extra "status_code" when one is given.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_STATUS_CODE = "status_code";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && (data.hasExtra(EXTRA_ID_TOKEN) || data.hasExtra(EXTRA_EMAIL))) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL)));
        }
        int code = data == null ? 12501 : data.getIntExtra(EXTRA_STATUS_CODE, 12501);
        return Tasks.forException(new ApiException(new Status(code)));
    }
}
