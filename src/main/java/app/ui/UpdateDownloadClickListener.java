/*
 * On a click, replaces the download button with the progress bar and the status text. It then
 * starts a kind-3 TaskRunnable on a new thread, passing the activity, the update URL, the bar and
 * the text, so the download work stays off the UI thread that delivered the click.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.task.TaskRunnable;

import com.dorridex.tv.MainActivity;

/**
 * Oculta el botón, muestra la barra de progreso y el texto de estado
 * y lanza TaskRunnable en un hilo aparte.
 */
public final class UpdateDownloadClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button button;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final String updateUrl;

    public UpdateDownloadClickListener(
            MainActivity activity,
            Button button,
            ProgressBar progressBar,
            TextView statusView,
            String updateUrl
    ) {
        this.activity = activity;
        this.button = button;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.updateUrl = updateUrl;
    }

    @Override
    public final void onClick(View view) {

        activity.setPendingViewRemoval(true);

        // GONE takes the button off the screen, so a second click cannot start another download
        // while this one runs.
        button.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        statusView.setVisibility(View.VISIBLE);

        // Lanzar la tarea en segundo plano
        new Thread(new TaskRunnable(
                activity,
                updateUrl,
                progressBar,
                statusView,
                3
        )).start();
    }
}
