package stubs.lib;

import android.view.Display;

/**
 * Stand-in for ExoPlayer's VideoFrameReleaseHelper.DisplayHelper and its Listener (package-private
 * in ExoPlayer 2.19.1): register reports the default display at once. app.ui.MultiPurposeCallback
 * implements it over a WindowManager.
 */
public interface DisplayHelper {
    void unregister();

    void register(Listener listener);

    interface Listener {
        void onDefaultDisplayChanged(Display display);
    }
}
