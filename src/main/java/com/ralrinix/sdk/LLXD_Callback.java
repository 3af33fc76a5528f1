/*
 * Single-method callback that receives SDK results as a JSON string.
 */
package com.ralrinix.sdk;

public interface LLXD_Callback {
    public void result(String jsonString);
}
