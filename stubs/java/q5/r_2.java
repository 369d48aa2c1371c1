package q5;

import android.view.Display;

/**
 * Stand-in for ExoPlayer's VideoFrameReleaseHelper.DisplayHelper and its Listener (package-private
 * in ExoPlayer 2.19.1): a = unregister, c = register (reports the default display at once),
 * Listener.d = onDefaultDisplayChanged. app.ui.MultiPurposeCallback implements it over a WindowManager.
 */
public interface r_2 {
    void a();

    void c(Listener listener);

    interface Listener {
        void d(Display display);
    }
}
