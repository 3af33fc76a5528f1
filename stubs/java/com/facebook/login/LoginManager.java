// Stand-in for the Facebook SDK, not the real library: starts the sign-in activity for a result
// (request code from FacebookSdk; the result comes back through CallbackManager).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the sign-in intent; extra "permissions" holds the asked permissions. */
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
