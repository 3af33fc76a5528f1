// Stand-in for the Facebook SDK, not the real library: turns the sign-in activity result into
// the registered callback's answer (RESULT_OK with an "access_token" extra: success; RESULT_OK
// without: error; anything else: cancel).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginManager.registerCallback. */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookSdk.getCallbackRequestCodeOffset() || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("No access token in the sign-in result"));
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(token));
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        }
        return true;
    }
}
