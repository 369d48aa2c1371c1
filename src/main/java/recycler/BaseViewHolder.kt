package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's list holders. adapterPosition() is the holder's position in its adapter, or
 * -1 (RecyclerView.NO_POSITION) while it has none.
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun adapterPosition(): Int = bindingAdapterPosition
}
