// Stand-in for Play licensing (LVL) APKExpansionPolicy, not the real library: the expansion files
// (URL, name, size by index) a licence answer would list. The stand-in licence server never
// answers "licensed", so only a caller's own setter calls fill them.
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.Vector;

public class APKExpansionPolicy implements Policy {
    private final Context context;
    private final AESObfuscator obfuscator;
    private final Vector<String> urls = new Vector<>();
    private final Vector<String> fileNames = new Vector<>();
    private final Vector<Long> fileSizes = new Vector<>();
    private long validityTimestamp;

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }

    /** Forgets the expansion files and validity of the last answer. */
    public void resetPolicy() {
        urls.clear();
        fileNames.clear();
        fileSizes.clear();
        validityTimestamp = 0L;
    }

    public int getExpansionURLCount() {
        return urls.size();
    }

    public String getExpansionURL(int index) {
        return index < urls.size() ? urls.get(index) : null;
    }

    public String getExpansionFileName(int index) {
        return index < fileNames.size() ? fileNames.get(index) : null;
    }

    public long getExpansionFileSize(int index) {
        Long size = index < fileSizes.size() ? fileSizes.get(index) : null;
        return size == null ? -1L : size;
    }

    public long getValidityTimestamp() {
        return validityTimestamp;
    }

    public void setExpansionURL(int index, String url) {
        if (index >= urls.size()) {
            urls.setSize(index + 1);
        }
        urls.set(index, url);
    }

    public void setExpansionFileName(int index, String name) {
        if (index >= fileNames.size()) {
            fileNames.setSize(index + 1);
        }
        fileNames.set(index, name);
    }

    public void setExpansionFileSize(int index, long size) {
        if (index >= fileSizes.size()) {
            fileSizes.setSize(index + 1);
        }
        fileSizes.set(index, size);
    }
}
