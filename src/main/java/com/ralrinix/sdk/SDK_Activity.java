/*
 * Gives the SDK's view an activity to live in. An internal launch moves the view from any previous
 * parent into its own FrameLayout and registers this activity as the SDK's HTML activity;
 * onDestroy undoes both. It also routes sign-in results by request code to whichever login helper
 * exists.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrinix.sdk.util.LLXD_Logger;

/**
 * An activity whose content is _stage. Started by the SDK (EXTRA_INTERNAL) it is the HTML
 * activity: it hosts the SDK view and forwards sign-in results.
 */
public class SDK_Activity extends Activity {
    public static final String EXTRA_INTERNAL = "llxd_internal";

    protected FrameLayout _stage;
    private boolean _isInternal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra means an ordinary launch, which keeps the empty stage and does
        // nothing more.
        _isInternal = getIntent() != null && getIntent().getBooleanExtra(EXTRA_INTERNAL, false);
        _stage = new FrameLayout(this);
        setContentView(_stage);
        if (!_isInternal) return;
        SDK_T sdk = SDK_T._instance;
        if (sdk == null || sdk.getView() == null) {
            LLXD_Logger.warn("SDK_Activity internal without SDK, finishing");
            finish();
            return;
        }
        // A view left in a finishing HTML activity moves here.
        ViewGroup parent = (ViewGroup) sdk.getView().getParent();
        // Unbinding first frees the view, since an Android view can have only one parent.
        if (parent != null) sdk.unbind(parent);
        sdk.bind(_stage);
        sdk.setHtmlActivity(this);
    }

    public boolean getIsInternal() { return _isInternal; }

    @Override
    protected void onDestroy() {
        SDK_T sdk = SDK_T._instance;
        if (_isInternal && sdk != null) {
            if (sdk.getView() != null) sdk.unbind(_stage);
            // A newer SDK_Activity may already have registered itself, so the field is cleared
            // only while it still points here.
            if (sdk.getHtmlActivity() == this) sdk.setHtmlActivity(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, as are codes whose helper isn't created or has been
        // destroyed.
        if (requestCode == ThridFunctionBase.REQUEST_CODE_GOOGLE_LOGIN) {
            if (GoogleLogin.getInstance() != null)
                GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ThridFunctionBase.REQUEST_CODE_FACEBOOK_LOGIN) {
            if (FaceBookLogin.getInstance() != null)
                FaceBookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
