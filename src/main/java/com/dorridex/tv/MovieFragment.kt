/*
 * Shows movie categories in a vertical RecyclerView, using a TV or phone row layout chosen from
 * the stored device_type preference. Each time the view is created, it attaches a fresh category
 * adapter fed from categoryList and starts a movie request through ApiClient with a callback built
 * around this fragment.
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

class MovieFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    var categoryList = emptyList<Any>()
    var adapter: ContentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val sharedPreferences = requireActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        // SettingsActivity.changeDeviceType writes this key. A missing key reads as "phone".
        val deviceType = sharedPreferences.getString("device_type", "phone")

        // Only the exact value "tv" picks the TV layout. Any other value, including null, uses the
        // phone layout.
        val view = if (deviceType == "tv") {
            inflater.inflate(R.layout.item_recyclerview_tv, container, false)
        } else {
            inflater.inflate(R.layout.item_recyclerview_phone, container, false)
        }

        recyclerView = view.findViewById(R.id.MainRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // The adapter starts from categoryList, which is empty until something outside this method
        // assigns it.
        adapter = ContentAdapter(ContentAdapter.VIEW_TYPE_CATEGORY)
        adapter?.items = categoryList
        recyclerView.adapter = adapter

        // Cargar datos desde la API
        val client = ApiClient.createClient()
        // Runs on every view creation, so returning to this fragment issues a new request.
        ApiClient.verifyMoviesDevice(requireActivity(), client, MultiPurposeCallback(1, this))

        return view
    }
}
