/*
 * Thread subclass carrying a working flag that callers set and read; the class itself never
 * consults the flag.
 */
package com.ralrinix.sdk.util;

public class BaseThread extends Thread {

    private boolean isWorking;

    public BaseThread(boolean isWorking) {
        this.isWorking = isWorking;
    }

    public void setIsWorking(boolean isWorking) {
        this.isWorking = isWorking;
    }

    public boolean getIsWorking() {
        return isWorking;
    }

}
