/*
 * Searches the channel, movie or series list chosen by the "tipo" extra. onCreate maps the extra
 * to state and asks ApiClient to verify the matching device, with this activity as the OkHttp
 * callback. onResponse parses the reply into categories, and the items of those categories become
 * the search pool. Each text change reruns filter, which rebuilds results in place and notifies
 * the adapter. Both items and results change only on the UI thread.
 */
package com.dorridex.tv.AdapterBuscador

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiClient
import app.ui.AppToast
import app.ui.CategoryListType
import com.bumptech.glide.Glide
import com.dorridex.tv.Category
import com.dorridex.tv.Channel
import com.dorridex.tv.R
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Search over the list of the "tipo" extra ("tv", "movies" or "series"). The list is fetched the
 * way the main fragments fetch theirs; the items of all its categories are matched by name,
 * ignoring case, as the text changes.
 */
class BuscarActivity : AppCompatActivity(), Callback {

    /**
     * A companion field, so one value is shared by every instance and outlives the activity;
     * onCreate sets it before the request is sent.
     */
    companion object {
        // The list searched last: 0 channels, 1 movies, 2 series.
        var state = 0
    }

    lateinit var rootLayout: View
    lateinit var searchField: EditText
    var items: List<Channel> = emptyList()
    val results = ArrayList<Channel>()
    /**
     * The adapter holds this same list, so filter's clear and addAll show up after
     * notifyDataSetChanged without a new adapter.
     */
    val adapter = SearchAdapter(this, results)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buscar)
        rootLayout = findViewById(R.id.rootLayout)
        searchField = findViewById(R.id.et_buscar)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerBuscar)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Registered before the list arrives, so text typed earlier filters an empty list;
        // onResponse reruns filter with the field's current text.
        searchField.doAfterTextChanged { filter(it.toString()) }

        // Any other extra, or none at all, falls back to 0 and the TV list.
        state = when (intent.getStringExtra("tipo")) {
            "movies" -> 1
            "series" -> 2
            else -> 0
        }
        val client = ApiClient.createClient()
        when (state) {
            1 -> ApiClient.verifyMoviesDevice(this, client, this)
            2 -> ApiClient.verifySeriesDevice(this, client, this)
            else -> ApiClient.verifyTvDevice(this, client, this)
        }
    }

    fun filter(text: String) {
        results.clear()
        // A blank query trims to an empty string, which every name contains, so all items are
        // listed; "  gol " searches for "gol".
        results.addAll(items.filter { it.name.contains(text.trim(), ignoreCase = true) })
        adapter.notifyDataSetChanged()
    }

    override fun onFailure(call: Call, e: IOException) {
        runOnUiThread { AppToast.make(Toast.LENGTH_SHORT, this, "Error de conexión: ${e.message}").show() }
    }

    /**
     * OkHttp calls this on a background thread, so the parsing happens here and only the resulting
     * list is handed to the UI thread.
     */
    override fun onResponse(call: Call, response: Response) {
        // An unreadable answer searches an empty list.
        val list: List<Category> = try {
            Gson().fromJson<List<Category>>(response.body?.charStream(), CategoryListType().type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        runOnUiThread {
            items = list.flatMap { it.lista }
            filter(searchField.text.toString())
        }
    }
}

/**
 * The results list of the activity it belongs to.
 */
class SearchAdapter(val activity: Activity, val items: List<Channel>) : RecyclerView.Adapter<SearchHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder =
        SearchHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_buscar, parent, false), this)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        val channel = items[position]
        holder.title.text = channel.name
        Glide.with(holder.itemView).load(channel.ico).into(holder.image)
        holder.itemView.setOnClickListener(ChannelClickListener(0, holder, channel))
    }
}
