/*
 * Same structure as MovieFragment, but for series. It uses the series category view type, calls
 * the series endpoint, and passes this fragment to a Dispatcher instead of a MultiPurposeCallback.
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
import app.dispatch.Dispatcher
import app.ui.ContentAdapter

class SerieFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    var categoryList = emptyList<Any>()
    var adapter: ContentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val sharedPreferences = requireActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        // Same key and default as the other fragments, so a single setting switches all of them.
        val deviceType = sharedPreferences.getString("device_type", "phone")

        val view = if (deviceType == "tv") {
            inflater.inflate(R.layout.item_recyclerview_tv, container, false)
        } else {
            inflater.inflate(R.layout.item_recyclerview_phone, container, false)
        }

        recyclerView = view.findViewById(R.id.MainRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // Uses the series category view type, which differs from MovieFragment's plain category
        // type.
        adapter = ContentAdapter(ContentAdapter.VIEW_TYPE_SERIES_CATEGORY)
        adapter?.items = categoryList
        recyclerView.adapter = adapter

        // Cargar datos desde la API
        val client = ApiClient.createClient()
        // The response goes to a Dispatcher built with this fragment, which is also the object
        // refreshLists uses for series.
        ApiClient.verifySeriesDevice(requireActivity(), client, Dispatcher(6, this))

        return view
    }
}
