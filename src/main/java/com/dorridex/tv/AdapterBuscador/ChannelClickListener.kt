/*
 * Handles clicks for several kinds of list row, choosing the behaviour by the type code given at
 * construction and casting source and target to the classes that code expects. Type 0, a search
 * result, opens a seasons popup when the channel has seasons. Otherwise it hands the result list
 * to PlayerData and starts PlayerActivity, behind a PIN dialog when prot is "1". Types 1 and 2
 * play the item at the clicked row of a ContentAdapter, and any other type opens the seasons popup
 * from a series row. Before any playback intent is built, PlayerData.setChannels receives the list
 * that the position extra indexes into.
 */
package com.dorridex.tv.AdapterBuscador

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ContentAdapter
import app.ui.MovieGridViewHolder
import app.ui.PinTextWatcher
import app.ui.SeriesNameViewHolder
import app.ui.SeriesViewHolder

import com.dorridex.tv.Channel
import com.dorridex.tv.PlayerActivity
import com.dorridex.tv.PlayerData
import com.dorridex.tv.R

/**
 * A type code that does not match its source and target classes fails with ClassCastException when
 * the click happens, not at construction.
 */
class ChannelClickListener(val type: Int, val source: Any, val target: Any) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (this.type) {
            0 -> {
                val searchHolder = this.source as SearchHolder
                val model = this.target as Channel
                val owner = searchHolder.adapter
                // With no adapter the click does nothing.
                if (owner != null) {
                    // The adapter's activity must be a BuscarActivity, because its rootLayout
                    // anchors the popup below.
                    val activity = owner.activity as BuscarActivity
                    // A null or empty temporada list counts as having no seasons and falls through
                    // to playback.
                    if (model.temporada?.isNotEmpty() == true) {
                        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_popup_series, null)
                        val createSeriesPopupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            isOutsideTouchable = true
                            isFocusable = true
                        }
                        inflate.findViewById<TextView>(R.id.seriesTitleTextView).text = model.name
                        val recyclerView = inflate.findViewById<RecyclerView>(R.id.recycler_view)
                        recyclerView.layoutManager = LinearLayoutManager(activity)
                        // The popup lists the channel's seasons using the series-name view type.
                        recyclerView.adapter = ContentAdapter(ContentAdapter.VIEW_TYPE_SERIES_NAME, model.temporada)
                        // The volver image closes this popup through DismissClickListener.
                        inflate.findViewById<ImageView>(R.id.volver).setOnClickListener(DismissClickListener(createSeriesPopupWindow))
                        // The popup is centred in the window holding rootLayout.
                        createSeriesPopupWindow.showAtLocation(activity.rootLayout, Gravity.CENTER, 0, 0)
                    } else {
                        // The found items go to PlayerData and "position" is the model's index in them.
                        PlayerData.setChannels(owner.items)
                        val intent = Intent(activity, PlayerActivity::class.java).apply {
                            putExtra("url", model.uri)
                            putExtra("drm_licence_uri", model.drm_license_url)
                            putExtra("drm_scheme", model.drm_scheme)
                            putExtra("titulo", model.name)
                            // indexOf matches by equality and takes the first match, so duplicates
                            // map to the earliest index, and a model absent from items gives -1.
                            putExtra("position", owner.items.indexOf(model))
                            putExtra("prot", model.prot)
                            putExtra("web", model.web)
                            putExtra("cookie", model.cookie)
                            putExtra("xauth", model.xauth)
                            putExtra("agente", model.agente)
                            putExtra("headers", model.headers)
                            putExtra("check", model.check)
                            putExtra("cdn_url", model.cdn_url)
                            putExtra("device_uuid", model.device_uuid)
                            putExtra("token_now", model.token_now)
                            putExtra("location_url", model.location_url)
                            putExtra("mgm", model.mgm)
                        }
                        // Only a prot exactly equal to "1" asks for a PIN. A null prot or any
                        // other value starts playback directly.
                        if ("1" == model.prot) {
                            val builder = AlertDialog.Builder(activity)
                            val view2 = LayoutInflater.from(activity).inflate(R.layout.dialog_pin, null)
                            builder.setView(view2)
                            val alertDialog = builder.create()
                            if (alertDialog.window != null) {
                                // A transparent background, so only the dialog_pin layout is visible.
                                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            }
                            val editText = view2.findViewById<EditText>(R.id.idEnterCode)
                            // This branch never starts the activity itself. The prepared intent
                            // goes to PinTextWatcher together with the dialog, the progress bar
                            // and the field it watches.
                            editText.addTextChangedListener(PinTextWatcher(view2.findViewById<ProgressBar>(R.id.enterProgressBar), alertDialog, activity, intent, editText))
                            alertDialog.show()
                            // Cancelable, so back closes the dialog without this branch starting
                            // playback.
                            alertDialog.setCancelable(true)
                        } else {
                            activity.startActivity(intent)
                        }
                    }
                }
            }
            1 -> {
                val viewHolder = this.source as SeriesNameViewHolder
                val adapter = (this.target as ContentAdapter)
                // A click that reports NO_POSITION is ignored. Otherwise the row index becomes the
                // position extra, matching the list passed to PlayerData.
                viewHolder.adapterPosition().takeIf { it != RecyclerView.NO_POSITION }?.let {
                    val currentItem = adapter.items[it] as Channel
                    // The whole adapter list is handed over, not just the clicked item, so the
                    // player receives the full list together with the index of the clicked row.
                    PlayerData.setChannels(adapter.items as List<Channel>)
                    viewHolder.itemView.context.startActivity(Intent(viewHolder.itemView.context, PlayerActivity::class.java).apply {
                        putExtra("url", currentItem.uri)
                        putExtra("drm_licence_uri", currentItem.drm_license_url)
                        putExtra("drm_scheme", currentItem.drm_scheme)
                        putExtra("titulo", currentItem.name)
                        putExtra("position", it)
                        // Only this path sets esSerie. Like type 2, it omits prot, xauth, agente,
                        // device_uuid, token_now, location_url and mgm, which type 0 sends.
                        putExtra("esSerie", true)
                        putExtra("web", currentItem.web)
                        putExtra("cookie", currentItem.cookie)
                        putExtra("headers", currentItem.headers)
                        putExtra("check", currentItem.check)
                        putExtra("cdn_url", currentItem.cdn_url)
                    })
                }
            }
            // Same flow as type 1, but for a movie grid row and without esSerie.
            2 -> {
                val viewHolder2 = this.source as MovieGridViewHolder
                val adapter2 = (this.target as ContentAdapter)
                viewHolder2.adapterPosition().takeIf { it != RecyclerView.NO_POSITION }?.let {
                    val currentItem = adapter2.items[it] as Channel
                    PlayerData.setChannels(adapter2.items as List<Channel>)
                    viewHolder2.itemView.context.startActivity(Intent(viewHolder2.itemView.context, PlayerActivity::class.java).apply {
                        putExtra("url", currentItem.uri)
                        putExtra("drm_licence_uri", currentItem.drm_license_url)
                        putExtra("drm_scheme", currentItem.drm_scheme)
                        putExtra("titulo", currentItem.name)
                        putExtra("position", it)
                        putExtra("web", currentItem.web)
                        putExtra("cookie", currentItem.cookie)
                        putExtra("headers", currentItem.headers)
                        putExtra("check", currentItem.check)
                        putExtra("cdn_url", currentItem.cdn_url)
                    })
                }
            }
            else -> {
                // Any other type shows the target channel's seasons, centred in the window of the
                // clicked row rather than an activity's root layout.
                val seriesViewHolder = this.source as SeriesViewHolder
                val channel = this.target as Channel
                val view2 = LayoutInflater.from(seriesViewHolder.itemView.context).inflate(R.layout.dialog_popup_series, null)
                val createSeriesPopupWindow2 = PopupWindow(view2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    isOutsideTouchable = true
                    isFocusable = true
                }
                view2.findViewById<TextView>(R.id.seriesTitleTextView).text = channel.name
                val recyclerView2 = view2.findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView2.layoutManager = LinearLayoutManager(seriesViewHolder.itemView.context)
                recyclerView2.adapter = ContentAdapter(ContentAdapter.VIEW_TYPE_SERIES_NAME, channel.temporada)
                view2.findViewById<ImageView>(R.id.volver).setOnClickListener(DismissClickListener(createSeriesPopupWindow2))
                createSeriesPopupWindow2.showAtLocation(seriesViewHolder.itemView, Gravity.CENTER, 0, 0)
            }
        }
    }
}
