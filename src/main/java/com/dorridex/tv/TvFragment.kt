/*
 * Shows a vertical list of category rows whose layout depends on a stored device type, then starts
 * a device check through ApiClient. The adapter begins with the categories field, which is empty
 * unless assigned earlier. The fragment passes itself to a MultiPurposeCallback created with code
 * 3.
 */
package com.dorridex.tv

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.ApiClient
import app.ui.ContentAdapter
import app.ui.MultiPurposeCallback

class TvFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    var adapter: ContentAdapter? = null
    var categories: List<Category> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Leer el tipo de dispositivo de las preferencias
        val sharedPreferences = requireActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        // A missing key and a stored null both fall back to "phone". Any value other than exactly
        // "tv" selects the phone layout.
        val deviceType = sharedPreferences.getString("device_type", "phone") ?: "phone"

        // Seleccionar el layout basado en el tipo de dispositivo
        val layoutId = if (deviceType == "tv") {
            R.layout.item_recyclerview_tv // Usar el diseño para TV
        } else {
            R.layout.item_recyclerview_phone // Usar el diseño para teléfono
        }

        val view = inflater.inflate(layoutId, container, false)
        recyclerView = view.findViewById(R.id.MainRecyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // items gets whatever categories holds at this moment, which is an empty list unless it
        // was assigned before the view was created.
        val adapterObj = ContentAdapter(ContentAdapter.VIEW_TYPE_TV_ROW).apply {
            items = categories
        }
        adapter = adapterObj
        recyclerView.adapter = adapterObj

        val client = ApiClient.createClient()
        val callback = MultiPurposeCallback(3, this)
        // The check is sent on every onCreateView, so recreating the view, for example after
        // returning from the back stack, sends it again.
        ApiClient.verifyListaDevice(requireActivity(), client, callback)

        return view
    }
}
