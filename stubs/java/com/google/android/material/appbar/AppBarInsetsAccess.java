package com.google.android.material.appbar;

import androidx.core.view.WindowInsetsCompat;

/**
 * Not a material class. Gives the insets roles (app.dispatch.Dispatcher kind 17,
 * app.ui.MultiPurposeCallback) the package-private insets handling of material 1.4.0's
 * CollapsingToolbarLayout (lastInsets) and AppBarLayout (onWindowInsetChanged), for which material
 * has no public member.
 */
public final class AppBarInsetsAccess {
    private AppBarInsetsAccess() {
    }

    public static WindowInsetsCompat getLastInsets(CollapsingToolbarLayout layout) {
        return layout.lastInsets;
    }

    public static void setLastInsets(CollapsingToolbarLayout layout, WindowInsetsCompat insets) {
        layout.lastInsets = insets;
    }

    public static WindowInsetsCompat onWindowInsetChanged(AppBarLayout layout, WindowInsetsCompat insets) {
        return layout.onWindowInsetChanged(insets);
    }
}
