/*
 * Opens a player for a tapped channel row. On click it reads the adapter's item list and the
 * holder's current position, stores the whole list in PlayerData, and packs that channel's fields
 * into an Intent for PlayerActivity. A channel whose prot is "1" first shows a PIN dialog, and a
 * PinTextWatcher receives the dialog, context and intent. Any other channel starts the player at
 * once.
 */
package app.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorridex.tv.Channel
import com.dorridex.tv.PlayerActivity
import com.dorridex.tv.PlayerData
import com.dorridex.tv.R

class ChannelClickListener(
    val holder: ChannelViewHolder,
    val adapter: ContentAdapter,
    val view: View
) : View.OnClickListener {

    override fun onClick(it: View) {

        // The cast assumes the adapter's items are an ArrayList of Channel; a list of any other
        // runtime type throws here.
        val currentList = adapter.items as ArrayList<Channel>
        // The position is read at click time, not bind time, so it follows rows inserted or
        // removed after this one was bound.
        val pos = holder.bindingAdapterPosition
        // A holder with no adapter position drops the click instead of indexing the list.
        if (pos == RecyclerView.NO_POSITION) return

        val canal = currentList[pos]

        // Guardar canales para navegación global
        PlayerData.setChannels(currentList)

        // Every channel field travels as an extra. "position" indexes into the list just stored in
        // PlayerData.channelList.
        val intent = Intent(view.context, PlayerActivity::class.java).apply {
            putExtra("url", canal.uri)
            putExtra("drm_licence_uri", canal.drm_license_url)
            putExtra("drm_scheme", canal.drm_scheme)
            putExtra("titulo", canal.name)
            putExtra("position", pos)

            putExtra("prot", canal.prot)
            putExtra("web", canal.web)
            putExtra("cookie", canal.cookie)
            putExtra("xauth", canal.xauth)
            putExtra("agente", canal.agente)
            putExtra("headers", canal.headers)
            putExtra("check", canal.check)
            putExtra("cdn_url", canal.cdn_url)
            putExtra("device_uuid", canal.device_uuid)
            putExtra("token_now", canal.token_now)
            putExtra("location_url", canal.location_url)
            putExtra("mgm", canal.mgm)
        }

        // Canal protegido con PIN
        if (canal.prot == "1") {

            val builder = AlertDialog.Builder(view.context)
            val inflater = LayoutInflater.from(view.context)

            val loginPin = inflater.inflate(R.layout.dialog_pin, null)
            builder.setView(loginPin)

            val dialog = builder.create()
            // A transparent window background lets the dialog_pin layout's own shape show instead
            // of the default dialog frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val editText = loginPin.findViewById<EditText>(R.id.idEnterCode)
            val progressBar = loginPin.findViewById<ProgressBar>(R.id.enterProgressBar)

            // The bar runs from 0 to 4 and starts empty. Starting the player from this path is
            // left to the watcher that gets the intent below.
            progressBar.max = 4
            progressBar.progress = 0

            editText.addTextChangedListener(
                PinTextWatcher(
                    progressBar,
                    dialog,
                    view.context,
                    intent,
                    editText
                )
            )

            dialog.show()
            dialog.setCancelable(true)

        } else {
            // Unprotected channels skip the dialog and start PlayerActivity with the same intent.
            view.context.startActivity(intent)
        }
    }
}
