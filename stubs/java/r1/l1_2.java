package r1;

import android.view.View;

/**
 * Stand-in for RecyclerView's ViewBoundsCheck.Callback (package-private in recyclerview): the
 * horizontal (app.dispatch.Dispatcher) and vertical (app.ui.MultiPurposeCallback) bounds of a
 * LayoutManager. s = getChildAt, u = getParentStart, h = getParentEnd, j = getChildStart,
 * w = getChildEnd.
 */
public interface l1_2 {
    View s(int index);

    int u();

    int h();

    int j(View view);

    int w(View view);
}
