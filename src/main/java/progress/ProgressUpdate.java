package progress;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Posted on the UI thread while the update downloads (kind 1): shows the percentage in the bar
 * and in the text under it.
 */
public final class ProgressUpdate implements Runnable {

    public final ProgressBar progressBar;
    public final int progress;
    public final TextView textView;
    public final int kind;

    public ProgressUpdate(ProgressBar progressBar, int progress, TextView textView, int kind) {
        this.progressBar = progressBar;
        this.progress = progress;
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        progressBar.setProgress(progress);
        textView.setText("Descargando... " + progress + "%");
    }
}
