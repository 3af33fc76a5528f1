/*
 * Shows download progress in a non-cancelable dialog laid out in code, holding a name line, a
 * horizontal bar and a text line. Callers push updates through the three setters, which change the
 * views directly, so they must be called on the UI thread.
 */
package com.ralrinix.sdk.util.download.tool;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Download progress dialog built in code: file name, a horizontal bar (0..100) and a text.
 */
public class DownloadDialog extends Dialog {
    private final TextView _content;
    private final ProgressBar _progress;
    private final TextView _percentage;

    public DownloadDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close it; it stays open until dismissed in code.
        setCancelable(false);
        setTitle("Downloading");
        // 16 dp converted to pixels; at density 3.0 this gives 48 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        _content = new TextView(context);
        // Passing the horizontal style attribute gives a bar instead of the default spinner.
        _progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percentage; values above 100 are clamped to 100.
        _progress.setMax(100);
        _percentage = new TextView(context);
        layout.addView(_content);
        layout.addView(_progress);
        layout.addView(_percentage);
        setContentView(layout);
    }

    public void setContent(String content) { _content.setText(content); }

    public void setProgress(int progress) { _progress.setProgress(progress); }

    public void setPercentage(String text) { _percentage.setText(text); }
}
