/*
 * download starts a coordinator thread that settles the length, sizes the target file and launches
 * one thread per byte range. Each downloadPart writes its range at its own offset and adds what it
 * writes to the shared done counter. running counts the parts still live, so the last part to end
 * decides the outcome: delete the file on failure, send message 5 on success, or nothing when
 * paused. Setting isPause stops every part at its next buffer.
 */
package com.ralrinix.sdk.util.download.tool;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.download.entities.FileInfo;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one file in parts (HTTP Range, one thread each) to DOWNLOAD_PATH/<package>/<name>.
 * Sends message 6 (arg1 bytes done, arg2 total) as it goes and 5 (obj the FileInfo) when done.
 */
public class DownloadTask {
    // The obb root, where SdkObbFileUtils looks for the files.
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/Android/obb";

    /**
     * Checked between buffers, so a part stops after at most one more 64 KB write. A paused
     * download sends no message 5 and leaves the file at its full size.
     */
    public volatile boolean isPause = false;

    private final FileInfo fileInfo;
    private final Handler handler;
    private final int threads;
    private final File file;
    /**
     * Bytes written by all parts together; it feeds arg1 of message 6 and the final finished
     * count.
     */
    private final AtomicInteger done = new AtomicInteger();
    /**
     * Parts not yet ended; set to the part count before any part starts.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * Shared by all parts, so one failing part makes the others stop at their next buffer.
     */
    private volatile boolean failed = false;

    public DownloadTask(Context context, FileInfo fileInfo, Handler handler, int threads) {
        this.fileInfo = fileInfo;
        this.handler = handler;
        // A thread count below 1 is raised to 1.
        this.threads = Math.max(1, threads);
        this.file = new File(DOWNLOAD_PATH + File.separator + context.getPackageName(), fileInfo.getFileName());
    }

    /**
     * Returns at once; all network and file work runs on new threads.
     */
    public void download() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int length = fileInfo.getLength();
                    if (length <= 0) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
                        // getContentLength gives -1 when the server sends no length, and the check
                        // below rejects that.
                        length = conn.getContentLength();
                        conn.disconnect();
                    }
                    if (length <= 0) throw new IOException("unknown length");
                    // A file with fewer bytes than threads is fetched in a single part.
                    final int count = length < threads ? 1 : threads;
                    file.getParentFile().mkdirs();
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    // Sizing the file first lets each part seek to its offset and write in any
                    // order.
                    raf.setLength(length);
                    raf.close();
                    // For example, length 10 with 3 parts gives part 3 and the ranges 0-2, 3-5 and
                    // 6-9; the last range takes the remainder.
                    int part = length / count;
                    // Set before any part thread starts, so an early finisher cannot bring the
                    // count to zero too soon.
                    running.set(count);
                    for (int i = 0; i < count; i++) {
                        final int start = i * part;
                        final int end = i == count - 1 ? length - 1 : start + part - 1;
                        final int total = length;
                        new Thread(new Runnable() {
                            @Override
                            public void run() { downloadPart(start, end, total); }
                        }).start();
                    }
                } catch (Exception e) {
                    // Failures here happen before any part starts, so they are only logged and the
                    // handler gets no message.
                    LLXD_Logger.error(String.format("DownloadTask %s failed: %s", fileInfo.getFileName(), e));
                }
            }
        }).start();
    }

    private void downloadPart(int start, int end, int total) {
        HttpURLConnection conn = null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
            // HTTP ranges include their end byte, matching the inclusive end computed in download.
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            InputStream in = conn.getInputStream();
            // A server that ignores Range sends the whole file: skip to this part.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                long skip = start;
                while (skip > 0) {
                    long n = in.skip(skip);
                    // skip may move fewer bytes than asked, so it loops; a return of 0 or less is
                    // taken as a body that ends too early.
                    if (n <= 0) throw new EOFException("short body");
                    skip -= n;
                }
            }
            raf.seek(start);
            byte[] buffer = new byte[64 * 1024];
            // left counts this range's bytes still to write, and reads are capped by it, so a part
            // never writes past its end.
            int left = end - start + 1;
            while (left > 0 && !isPause && !failed) {
                int n = in.read(buffer, 0, Math.min(buffer.length, left));
                if (n < 0) throw new EOFException("short body");
                raf.write(buffer, 0, n);
                left -= n;
                // arg1 is the total across all parts and arg2 the file length; after 3 of 10 bytes
                // the message is (6, 3, 10).
                handler.obtainMessage(6, done.addAndGet(n), total).sendToTarget();
            }
        } catch (Exception e) {
            failed = true;
            LLXD_Logger.error(String.format("DownloadTask %s part %d-%d failed: %s", fileInfo.getFileName(), start, end, e));
        } finally {
            if (conn != null) conn.disconnect();
        }
        // Only the part whose decrement reaches 0 goes on to report the outcome.
        if (running.decrementAndGet() != 0) return;
        if (failed) {
            // The file was sized in full before any byte came: drop it, else it passes as delivered.
            file.delete();
        } else if (!isPause) {
            // finished takes the bytes written across all parts before the FileInfo goes out with
            // message 5.
            fileInfo.setFinished(done.get());
            handler.obtainMessage(5, fileInfo).sendToTarget();
        }
    }
}
