package stubs.lib;

import android.view.View;

/**
 * Stand-in for RecyclerView's ViewBoundsCheck.Callback (package-private in recyclerview): the
 * horizontal (app.dispatch.Dispatcher) and vertical (app.ui.MultiPurposeCallback) bounds of a
 * LayoutManager.
 */
public interface ViewBoundsCallback {
    View getChildAt(int index);

    int getParentStart();

    int getParentEnd();

    int getChildStart(View view);

    int getChildEnd(View view);
}
