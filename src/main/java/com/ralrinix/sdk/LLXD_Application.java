/*
 * An empty Application subclass that adds nothing of its own.
 */
package com.ralrinix.sdk;

import android.app.Application;

public class LLXD_Application extends Application {
}
