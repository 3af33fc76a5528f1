/*
 * Logs in through the page with the Google or Facebook choice, answers the sign-in screen through
 * Device.answer, then checks the listener's last callback and the result event the page received.
 * GoogleLogin is also driven directly to check how status codes become messages and how an empty
 * client id is handled.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

/** Page login through Google / Facebook sign-in, and GoogleLogin's branches. */
public class SignInTest extends SdkTestBase {

    /** Logs in through the page, answering the sign-in screen with (code, data). */
    void login(String choice, int code, Intent data) {
        PassportPage.loginChoice = choice;
        // Taking the count before login lets the wait below end on the callback this login
        // produces.
        int before = heard.size();
        LLXD_SDK.getInstance().login();
        // The sign-in answer is retried until Device.answer returns non-null, then the listener
        // must hear something new.
        Device.until(() -> Device.answer(code, data) != null);
        Device.until(() -> heard.size() > before);
    }

    static String type(String event) throws Exception {
        return new JSONObject(event(event)).getString("type");
    }

    @Test
    public void loginWithGoogle() throws Exception {
        login(PassportPage.GOOGLE, Activity.RESULT_OK, new Intent().putExtra("id_token", "gtok"));
        // The id_token from the result intent is the token the listener receives.
        assertEquals("onLoginSuccess gtok", heard.get(heard.size() - 1));
        login(PassportPage.GOOGLE, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in gives the page a result of type "1".
        assertEquals("1", type("google_login_result"));
        assertEquals("onLoginCancel", heard.get(heard.size() - 1));
    }

    @Test
    public void loginWithFacebook() throws Exception {
        login(PassportPage.FACEBOOK, Activity.RESULT_OK, new Intent().putExtra("access_token", "ftok"));
        assertEquals("onLoginSuccess ftok", heard.get(heard.size() - 1));
        login(PassportPage.FACEBOOK, Activity.RESULT_CANCELED, null);
        assertEquals("1", type("facebook_login_result"));
        assertEquals("onLoginCancel", heard.get(heard.size() - 1));
    }

    @Test
    public void googleStatusMapsToMessage() throws Exception {
        GoogleLogin g = GoogleLogin.getInstance(game);
        int[] codes = {12501, 12502, 7};
        String[] words = {"google login cancel > code:12501", "google login inProgress > code:12502", "google login fail >code:7"};
        for (int i = 0; i < codes.length; i++) {
            // Request code 9001 with RESULT_CANCELED and a status_code extra; each code must
            // produce its own message text.
            g.onActivityResult(9001, Activity.RESULT_CANCELED, new Intent().putExtra("status_code", codes[i]));
            Device.pump();
            assertEquals("1", type("google_login_result"));
            assertTrue(event("google_login_result"), event("google_login_result").contains(words[i]));
        }
    }

    @Test
    public void emptyClientIdFailsAndRefetchesConfig() throws Exception {
        // Blanking the cached config and clearing the stored preferences leaves no client_id
        // anywhere for login to use.
        Field f = SDK_Permissions.class.getDeclaredField("googlePlayParams");
        f.setAccessible(true);
        f.set(sdk(), new JSONObject());
        PreferenceManager.getDefaultSharedPreferences(game).edit().clear().commit();
        GoogleLogin.getInstance(game).login();
        Device.pump();
        assertEquals("{\"type\":\"1\",\"msg\":\"The google login parameter cannot be empty\"}", event("google_login_result"));
        // After the failed login the config is fetched again and client_id returns.
        Device.until(() -> sdk().getGooglePlayConfig().has("client_id"));
    }
}
