/*
 * Wraps the Facebook login SDK behind one lazily created instance. The constructor initialises the
 * Facebook SDK and registers a callback on a CallbackManager. login then opens sign-in over the
 * SDK's HTML activity, whose result arrives in SDK_Activity.onActivityResult. That result is
 * handed to onActivityResult here, which lets the CallbackManager invoke the callback. Cancel and
 * error both report code 1 and differ only in their message.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.Arrays;

/**
 * Facebook sign-in wrapper. Results go out through dispatchEvent under "facebook_login_result", as
 * code 0 with the access token or code 1 with a message.
 */
class FaceBookLogin extends ThridFunctionBase {
    /**
     * Null until getInstance(Activity) runs and again after destroy, so getInstance() callers such
     * as SDK_Activity check it first.
     */
    protected static FaceBookLogin _instance = null;
    private Activity mActivity;
    private CallbackManager mCallbackManager;

    protected FaceBookLogin(Activity activity) {
        super("facebook_login_result");
        mActivity = activity;
        // The sign-in result comes back with REQUEST_CODE_FACEBOOK_LOGIN, which SDK_Activity routes here.
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), REQUEST_CODE_FACEBOOK_LOGIN);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                dispatchEvent(generateContent(0, loginResult.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() {
                dispatchEvent(generateContent(1, "facebook login cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                dispatchEvent(generateContent(1, "facebook login fail > " + error.getMessage()));
            }
        });
        setIsInit(true);
    }

    public static synchronized FaceBookLogin getInstance() {
        return _instance;
    }

    public static synchronized FaceBookLogin getInstance(Activity activity) {
        // Only the first call uses its activity; later calls return the existing instance and
        // ignore the argument.
        if (_instance == null) {
            LLXD_Logger.info(String.format("LLXD_FaceBookLogin Initialization(Activity:%s)", activity));
            _instance = new FaceBookLogin(activity);
        }
        return getInstance();
    }

    /** First log out, then open sign-in over the SDK's HTML activity. */
    public void login() {
        LoginManager.getInstance().logOut();
        // The "public_profile" and "email" read permissions are requested; the access token from
        // onSuccess is what goes out to the page.
        LoginManager.getInstance().logInWithReadPermissions(SDK_T.getInstance().getHtmlActivity(), Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mCallbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    public void destroy() {
        // After this, getInstance(Activity) builds a fresh instance, which initialises the SDK
        // again and registers a new callback.
        _instance = null;
    }
}
