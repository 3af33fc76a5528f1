/*
 * Wraps a web view and queues script strings until the view is marked active. setActive(true)
 * dispatches a ready-success event and runs the queue in order, and setActive(false) drops it.
 * While inactive, each queued script also dispatches a ready-fail event. bind and unbind attach
 * the view to a layout and detach it.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.ArrayList;

// Communication

abstract class SDK_View extends SDK_Base {
    protected SDK_WebView _htmlView;
    protected boolean _active;
    /**
     * Scripts waiting to run, oldest first; each is removed as it is evaluated.
     */
    protected ArrayList<String> _evalQueus;

    SDK_View(Activity activity) {
        super(activity);
        _active = false;
        _evalQueus = new ArrayList<>();
        setView(new SDK_WebView(activity.getApplicationContext()));
    }


    public boolean isActive() { return _active; }

    /**
     * Deactivating clears the queue, so scripts queued before reactivation are lost, not deferred.
     */
    synchronized void setActive(boolean active) {
        _active = active;
        if (_active) {
            LLXD_SDKListeners.getInstance().dispatch(LLXD_SDKListeners.TYPE_READY
                    , String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}",0,"Ready Success"));
            evalJavascript();
        } else {
            clearJavascript();
        }
        LLXD_Logger.info(String.format("LLXD_SDKView.isActive() changed(%s)", _active));
    }

    public synchronized SDK_WebView getView() { return _htmlView; }

    protected synchronized void setView(SDK_WebView object) { _htmlView = object; }


    /**
     * The script is queued before the flush, so nothing is lost if the view is inactive; it runs
     * on the next activation.
     */
    synchronized void evalJavascript(String js) {
        LLXD_Logger.debug(String.format("LLXD_SDKView.evalJavascript(%s)", js));
        _evalQueus.add(js);
        evalJavascript();
    }

    synchronized void clearJavascript() {
        LLXD_Logger.debug("LLXD_SDKView.clearJavascript()");
        _evalQueus.clear();
    }

    /**
     * Each call while inactive dispatches another "Ready Fail" event and keeps the queue intact.
     */
    synchronized void evalJavascript() {
        if (!isActive()) {
            LLXD_SDKListeners.getInstance().dispatch(LLXD_SDKListeners.TYPE_READY
                    , String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}",-1,"Ready Fail"));
            LLXD_Logger.warn("LLXD_SDKView.isActive() equal to false");
            return;
        }
        LLXD_Logger.debug(String.format("LLXD_SDKView.evalJavascript(), Queus:%d", _evalQueus.size()));
        // Removing from index 0 keeps the scripts in the order they were queued.
        while (!_evalQueus.isEmpty()) {
            getView().evalJavascript(_evalQueus.remove(0));
        }
    }

    public synchronized boolean bind(ViewGroup layout) {
        LLXD_Logger.debug("LLXD_SDKView.bind(ViewGroup)");
        // A view that already has a parent is not attached again, and the method returns false.
        if (getView().getParent() != null) {
            LLXD_Logger.warn("LLXD_SDKView.getView().getParent() not equal to null");
            return (false);
        }
        getView().setBackgroundColor(Color.TRANSPARENT);
        getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(getView());
        return (true);
    }

    public synchronized boolean unbind(ViewGroup layout) {
        LLXD_Logger.debug("LLXD_SDKView.unbind(ViewGroup)");
        ViewGroup parent = (ViewGroup) getView().getParent();
        if (parent == null) {
            LLXD_Logger.warn("LLXD_SDKView.getView().getParent() equal to null");
            return (false);
        }

        // Removes the view only from the given layout; if it is attached elsewhere, it stays there
        // and the method returns false.
        if (!layout.equals(parent)) {
            LLXD_Logger.warn("LLXD_SDKView.getView().getParent() not equal to stage");
            return (false);
        }
        parent.removeView(getView());
        return true;
    }

    @Override
    public synchronized void destroy() {
        LLXD_Logger.debug("LLXD_SDKView.destroy()");
        // After the view is cleared, setActive(false) empties the queue, and any later
        // evalJavascript returns early while inactive instead of reaching the null view.
        setView(null);
        setActive(false);
        super.destroy();
    }


}
