/*
 * Holds the label and icon views of one list row, so they can be reused without being looked up
 * again.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView label;
    public ImageView icon;
}
