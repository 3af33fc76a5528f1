/*
 * Describes one file to download. Every field is fixed at construction except finished, which
 * DownloadTask sets once all parts succeed.
 */
package com.ralrinix.sdk.util.download.entities;

/**
 * One expansion file to download; finished counts the bytes done.
 */
public class FileInfo {
    private final int id;
    private final boolean isMain;
    private final String url;
    private final String fileName;
    /**
     * Size in bytes; DownloadTask treats 0 or less as unknown and asks the server instead.
     */
    private final int length;
    /**
     * Volatile, because DownloadTask writes it from a part thread and it may be read on another
     * thread.
     */
    private volatile int finished;

    public FileInfo(int id, boolean isMain, String url, String fileName, int length, int finished) {
        this.id = id;
        this.isMain = isMain;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public int getId() { return id; }

    public boolean getIsMain() { return isMain; }

    public String getUrl() { return url; }

    public String getFileName() { return fileName; }

    public int getLength() { return length; }

    public int getFinished() { return finished; }

    public void setFinished(int finished) { this.finished = finished; }
}
