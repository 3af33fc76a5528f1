/*
 * Drives Google Sign-In so that each login request ends in one dispatched event: code 0 with the
 * account's ID token, or code 1 with a reason. The client is built from the client_id in the SDK's
 * Google Play config. This happens in the constructor, or on the first login() if the id was empty
 * earlier. The result comes back through onActivityResult, which has to receive the activity
 * result for the request code that login() uses.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ralrinix.sdk.util.LLXD_Logger;

import org.json.JSONObject;

class GoogleLogin extends ThridFunctionBase {

    /**
     * getInstance() returns null until getInstance(Activity) has filled this, and destroy() clears
     * it again.
     */
    protected static GoogleLogin _instance = null;
    private final String GOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";

    private GoogleSignInClient mGoogleSignInClient;

    private Activity mActivity;

    protected GoogleLogin(Activity mActivity) {
        super("google_login_result");
        this.mActivity = mActivity;
        JSONObject config = SDK_T.getInstance().getGooglePlayConfig();
        // optString yields "" for a missing key. So a missing config and a missing client_id both
        // leave the client unbuilt and isInit() false.
        String client_id = config == null ? "" : config.optString("client_id");

        if (client_id != null && !client_id.equals("")) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(client_id)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this.mActivity, gso);
            setIsInit(true);
        }
    }

    public static synchronized GoogleLogin getInstance() {
        if (_instance == null) {
            return null;
        }
        return _instance;
    }

    public static synchronized GoogleLogin getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info(String.format("LLXD_GoogleLogin Initialization(Activity:%s)", activity));
            _instance = new GoogleLogin(activity);
        }
        return getInstance();
    }

    public void login() {
        // Builds the client lazily, for the case where the config had no client_id when the
        // constructor ran.
        if (!isInit()) {
            JSONObject config = SDK_T.getInstance().getGooglePlayConfig();
            String client_id = config == null ? "" : config.optString("client_id");
            if (client_id == null || client_id.equals("")) {
                // The missing id is reported as an event instead of an exception, and the sign-in
                // screen is not opened.
                this.dispatchEvent(this.generateContent(1, "The google login parameter cannot be empty"));
                SDK_T.getInstance().setGooglePlayConfig();
                return;
            }

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(client_id)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this.mActivity, gso);
            setIsInit(true);
        }

        // First sign out, Second start pull up authorization interface
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The intent is launched from the SDK's HTML activity, so that activity's result must be
        // routed to onActivityResult here.
        SDK_T.getInstance().getHtmlActivity().startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked, because the task itself carries success or failure. Errors
        // other than ApiException are printed, and no event is sent.
        if (requestCode == REQUEST_CODE_GOOGLE_LOGIN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                handleSignInResult(task);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public void destroy() {
        // Only the slot is cleared. The next getInstance(Activity) builds a new client from the
        // config.
        _instance = null;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) throws Exception {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                this.dispatchEvent(this.generateContent(0, account.getIdToken()));
            } else {
                this.dispatchEvent(this.generateContent(1, "account is null"));
            }
        } catch (ApiException e) {
            e.printStackTrace();
            // 12501 and 12502 are the GoogleSignInStatusCodes for a cancelled sign-in and for one
            // already in progress. Every other code gets a generic message, and all three cases
            // use code 1.
            switch (e.getStatusCode()) {
                case 12501:
                    this.dispatchEvent(this.generateContent(1, String.format("google login cancel > code:%d  msg:%s", e.getStatusCode(), e.getStatusMessage())));
                    break;
                case 12502:
                    this.dispatchEvent(this.generateContent(1, String.format("google login inProgress > code:%d  msg:%s", e.getStatusCode(), e.getStatusMessage())));
                    break;
                default:
                    this.dispatchEvent(this.generateContent(1, String.format("google login fail >code:%d  msg:%s", e.getStatusCode(), e.getStatusMessage())));
            }
        }
    }
}
