/*
 * Shows a full-screen update overlay on MainActivity that swallows all input and keeps focus on
 * its update button. Action 0 only re-posts itself with action 1 through runOnUiThread, so it can
 * be started from any thread. Any other action inflates the overlay, stores it in
 * activity.pendingView and hands the button, progress views and update URL to
 * UpdateDownloadClickListener.
 */
package app.ui

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.dorridex.tv.MainActivity
import com.dorridex.tv.R

class UpdateDialogRunnable(val activity: MainActivity, val updateUrl: String?, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // updateUrl!! throws here if the URL is null, so action 0 requires a non-null URL.
                activity.runOnUiThread(UpdateDialogRunnable(activity, updateUrl!!, 1))
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.update_dialog, null)
                activity.pendingView = view

                val btnUpdate = view.findViewById<Button>(R.id.btnActualizar)
                val progressBar = view.findViewById<ProgressBar>(R.id.progresoUpdate)
                val txtProgreso = view.findViewById<TextView>(R.id.txtProgresoUpdate)

                view.isFocusable = false
                view.isFocusableInTouchMode = false
                // The touch, generic motion and key listeners all return true, consuming those
                // events so nothing beneath the overlay reacts to them.
                view.setOnTouchListener { _, _ -> true }
                view.setOnGenericMotionListener { _, _ -> true }
                view.setOnKeyListener { _, _, _ -> true }
                activity.window.addContentView(view, android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT
                ))

                btnUpdate.isFocusable = true
                btnUpdate.isFocusableInTouchMode = true
                btnUpdate.requestFocus()

                // Whenever focus moves to any view other than the button, it is pulled back to the
                // button.
                activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
                    if (newFocus != null && newFocus !== btnUpdate) {
                        btnUpdate.requestFocus()
                    }
                }

                btnUpdate.setOnClickListener(UpdateDownloadClickListener(activity, btnUpdate, progressBar, txtProgreso, updateUrl))
            }
        }
    }
}
