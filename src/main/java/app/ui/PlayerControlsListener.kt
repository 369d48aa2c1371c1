/*
 * One click listener class serves the player's control buttons, and the action code given at
 * construction decides what a click does. Code 0 opens a track-selection dialog, 1 toggles the
 * current channel in saved favorites, 2 flips the resize mode, 3 goes back and 4 opens a channel
 * picker. Code 5 plays the next channel, and any other code plays the previous one. The branches
 * read and write the PlayerActivity fields player, controlsVisible, channelList, currentIndex,
 * playerView and favoritesButton. Favorites persist as a Gson JSON list in the "favoritos"
 * preferences under "lista", matched by channel uri.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import app.core.AppServices
import com.dorridex.tv.Channel
import com.dorridex.tv.PlayerActivity
import com.dorridex.tv.R
import com.dorridex.tv.TrackSelectionDialog
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PlayerControlsListener(
    val activity: PlayerActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {

            // 0: Botón Settings con TrackSelectionDialog
            0 -> {
                // controlsVisible works as an open-dialog guard. It is set to true just before the
                // dialog is built, and while it is true further presses return here. Nothing in
                // this class sets it back to false.
                if (activity.controlsVisible) return

                // Solo se abre si hay alguna pista de un tipo soportado
                val hasSupportedTracks = activity.player!!.currentTracks.groups.any {
                    TrackSelectionDialog.TRACK_TYPES.contains(it.mediaTrackGroup.type)
                }
                if (!hasSupportedTracks) return

                activity.controlsVisible = true

                val player = activity.player!!
                val onDismiss = PlayerDismissListener(activity)
                val tracks = player.currentTracks
                val parameters = player.trackSelectionParameters
                val trackSelectionDialog = TrackSelectionDialog()
                // The player itself takes the built parameters (setTrackSelectionParameters).
                val applyListener =
                    TrackSelectionConfirmListener(parameters, trackSelectionDialog, player)
                trackSelectionDialog.titleId = R.string.select_quality
                trackSelectionDialog.trackSelector = applyListener
                trackSelectionDialog.dismissListener = onDismiss

                // Una pestaña por cada tipo de pista soportado que tenga grupos
                for (trackType in TrackSelectionDialog.TRACK_TYPES) {
                    // Groups are collected per track type. A type with no groups gets no tab, so
                    // tabList only lists types that have content.
                    val trackGroups = tracks.groups.filterTo(ArrayList()) {
                        it.mediaTrackGroup.type == trackType
                    }
                    if (trackGroups.isNotEmpty()) {
                        val tabFragment = TrackSelectionDialog.TrackSelectionViewFragment()
                        // A type listed in disabledTrackTypes opens its tab in the disabled state.
                        val isDisabled = parameters.disabledTrackTypes.contains(trackType)
                        val overrides = parameters.overrides
                        tabFragment.selectedTracks = trackGroups
                        tabFragment.isDisabled = isDisabled
                        tabFragment.allowAdaptiveSelections = true
                        // filterOverrides keeps only overrides for this tab's groups, and the
                        // false argument allows at most one of them. The HashMap copy gives the
                        // fragment its own map.
                        tabFragment.trackOverrides =
                            HashMap(TrackSelectionView.filterOverrides(overrides, trackGroups, false))
                        trackSelectionDialog.tabFragments.put(trackType, tabFragment)
                        trackSelectionDialog.tabList.add(trackType)
                    }
                }

                // Muestra el diálogo como fragmento sin etiqueta
                val fragmentManager = activity.supportFragmentManager
                // A null tag means the dialog can't be found again by tag in the fragment manager.
                trackSelectionDialog.show(fragmentManager, null)
            }

            // 1: Favoritos
            1 -> {
                // getCurrentChannel gives null when the list is missing or currentIndex is out of
                // range, and then the click does nothing.
                val currentChannel = getCurrentChannel(activity)
                if (currentChannel != null) {
                    val sharedPreferences =
                        activity.getSharedPreferences("favoritos", Context.MODE_PRIVATE)

                    val userListJson =
                        sharedPreferences.getString("lista", null)
                    val gson = Gson()

                    // A missing key, a JSON null or unparseable JSON all fall back to an empty
                    // list, so a bad stored value is overwritten on this save instead of crashing.
                    val userList: MutableList<Channel> = try {
                        gson.fromJson(
                            userListJson,
                            object : TypeToken<MutableList<Channel>>() {}.type
                        ) ?: mutableListOf()
                    } catch (ignored: Exception) {
                        mutableListOf()
                    }

                    var isFavoriteNow: Boolean

                    if (userList.isNotEmpty()) {
                        // Membership is by uri only, and every entry with a matching uri is
                        // removed, so duplicates go together. Example: list [A uri x, B uri y]
                        // with current uri x becomes [B], shows the removal toast and tints white.
                        val exists = userList.any { it.uri == currentChannel.uri }
                        if (exists) {
                            userList.removeAll { it.uri == currentChannel.uri }
                            isFavoriteNow = false
                            AppToast.make(Toast.LENGTH_SHORT, activity, "eliminado de favoritos").show()
                        } else {
                            userList.add(currentChannel)
                            isFavoriteNow = true
                            AppToast.make(Toast.LENGTH_SHORT, activity, "Agregado a favoritos").show()
                        }
                    } else {
                        // An empty list can't contain the channel, so it is added directly, with
                        // the same result as the not-found branch above.
                        userList.add(currentChannel)
                        isFavoriteNow = true
                        AppToast.make(Toast.LENGTH_SHORT, activity, "Agregado a favoritos").show()
                    }

                    // The whole list is rewritten as JSON on every toggle. apply() writes to disk
                    // in the background, but later reads of these preferences already see the new
                    // value.
                    sharedPreferences.edit()
                        .putString("lista", gson.toJson(userList))
                        .apply()

                    // The tint shows the new state: the focused color after adding, white after
                    // removing. favoritesButton!! throws if the activity has no such button.
                    if (isFavoriteNow) {
                        activity.favoritesButton!!
                            .setColorFilter(
                                activity.getColor(R.color.category_focused_color)
                            )
                    } else {
                        activity.favoritesButton!!
                            .setColorFilter(activity.getColor(R.color.white))
                    }
                }
            }

            // 2: Alternar modo de escala (0 -> 3, cualquier otro -> 0)
            2 -> {
                // A null playerView gives a null resizeMode, which is not 0, so the new mode is 0
                // and the safe-call assignment below does nothing. Examples: 0 becomes 3, while 3
                // or 1 become 0.
                val resizeMode = activity.playerView?.resizeMode
                val newResizeMode =
                    if (resizeMode == 0) {
                        3
                    } else {
                        0
                    }
                activity.playerView?.resizeMode = newResizeMode
            }

            // 3: Back
            3 -> {
                activity.onBackPressed()
            }

            // 4: Lista de canales
            4 -> {
                // A non-null result is shown in a long toast, and finishAffinity closes this
                // activity and the ones below it in the task. The picker opens only when the
                // result is null.
                val usosIlegales = AppServices.findHookingTool(activity)
                if (usosIlegales != null) {
                    Toast.makeText(
                        activity,
                        "No permitido $usosIlegales, deja de seguir intentando.",
                        Toast.LENGTH_LONG
                    ).show()
                    activity.finishAffinity()
                } else {
                    val currentList = activity.channelList
                    // No dialog opens while channelList is null.
                    if (currentList != null) {
                        val dialog = Dialog(activity)
                        dialog.setContentView(R.layout.custom_dialog_layout)

                        val listView =
                            dialog.findViewById<ListView>(R.id.listViewChannels)!!
                        val adapter =
                            ChannelListAdapter(activity, currentList)
                        listView.adapter = adapter

                        // 🔹 Respeta el índice inicial en la lista de canales
                        listView.setSelection(activity.currentIndex)

                        // A picked row starts a new PlayerActivity with the same extras
                        // ChannelClickListener sends. Unlike that listener, this one does not call
                        // PlayerData.setChannels, so "position" counts in activity.channelList
                        // while the stored list is left as it was.
                        listView.onItemClickListener =
                            AdapterView.OnItemClickListener { _, _, position, _ ->
                                val channel = currentList[position]

                                val intent =
                                    Intent(activity, PlayerActivity::class.java).apply {
                                        putExtra("url", channel.uri)
                                        putExtra(
                                            "drm_licence_uri",
                                            channel.drm_license_url
                                        )
                                        putExtra(
                                            "drm_scheme",
                                            channel.drm_scheme
                                        )
                                        putExtra("titulo", channel.name)
                                        putExtra("position", position)

                                        putExtra("prot", channel.prot)
                                        putExtra("web", channel.web)
                                        putExtra("cookie", channel.cookie)
                                        putExtra("xauth", channel.xauth)
                                        putExtra("agente", channel.agente)
                                        putExtra("headers", channel.headers)
                                        putExtra("check", channel.check)
                                        putExtra("cdn_url", channel.cdn_url)
                                        putExtra("device_uuid", channel.device_uuid)
                                        putExtra("token_now", channel.token_now)
                                        putExtra("location_url", channel.location_url)
                                        putExtra("mgm",channel.mgm)
                                    }

                                // The picker closes first and then the new player starts; the
                                // current activity is not finished here.
                                dialog.dismiss()
                                activity.startActivity(intent)
                            }

                        val window = dialog.window
                        window?.setBackgroundDrawableResource(
                            android.R.color.transparent
                        )

                        // START|TOP gravity with x and y of 0 pins the dialog to the top-left
                        // corner. The edited attributes are assigned back to the window so that
                        // they take effect.
                        val windowParams = window?.attributes
                        windowParams?.gravity = Gravity.START or Gravity.TOP
                        windowParams?.x = 0
                        windowParams?.y = 0
                        window?.attributes = windowParams

                        dialog.show()
                    }
                }
            }

            // 5: Next
            5 -> {
                activity.playNextChannel()
            }

            // default: Previous
            else -> {
                // Every action outside 0 to 5 lands here, so an unexpected code plays the previous
                // channel.
                activity.playPreviousChannel()
            }
        }
    }

    /**
     * Returns the channel at currentIndex only when channelList exists and 0 <= index < size, and
     * otherwise returns null. Example: with size 3, index 3 gives null and index 2 gives the last
     * channel.
     */
    private fun getCurrentChannel(activity: PlayerActivity): Channel? {
        val channelList = activity.channelList
        val currentIndex = activity.currentIndex
        if (channelList != null && currentIndex >= 0 && currentIndex < channelList.size) {
            return channelList[currentIndex]
        }
        return null
    }
}
