package com.dorridex.tv.AdapterBuscador

import android.content.DialogInterface
import android.view.View
import android.widget.PopupWindow

/**
 * Closes what it holds: a series popup (PopupWindow) or a dialog, such as Settings' logout dialog.
 */
class DismissClickListener(val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (target) {
            is PopupWindow -> target.dismiss()
            is DialogInterface -> target.dismiss()
        }
    }
}
