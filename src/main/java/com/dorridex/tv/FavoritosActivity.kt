/*
 * Shows, as a grid, the favourite channels stored as a JSON list under the "lista" key of the
 * private "favoritos" preferences. onCreate builds the grid and adapter, then loads the list;
 * onResume loads it again, so changes made elsewhere appear on return. Each load replaces the
 * adapter's whole contents.
 */
package com.dorridex.tv

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ContentAdapter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FavoritosActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    /**
     * Both are assigned in onCreate before loadFavorites first runs, which that method depends on.
     */
    lateinit var adapter: ContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favoritos)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        recyclerView = findViewById<RecyclerView>(R.id.recyclerFavoritos)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Landscape gives 8 columns and portrait 4, fixed when the activity is created.
        val columns = if (isLandscape) 8 else 4
        recyclerView.layoutManager = GridLayoutManager(this, columns)

        adapter = ContentAdapter()
        recyclerView.adapter = adapter

        loadFavorites()
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so the first start loads twice.
        loadFavorites()
    }

    fun loadFavorites() {
        val prefs = getSharedPreferences("favoritos", Context.MODE_PRIVATE)
        val json = prefs.getString("lista", null)
        val gson = Gson()
        val tipo = object : TypeToken<MutableList<Channel>>() {}.type
        // Missing or unreadable stored favourites fall back to an empty list
        val lista: List<Channel> = try {
            // With no saved key, json is null and Gson returns null, which the elvis turns into an
            // empty list.
            gson.fromJson<MutableList<Channel>?>(json, tipo) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        (adapter.items as ArrayList<Any>).clear()
        (adapter.items as ArrayList<Any>).addAll(lista)
        // The whole list was replaced, so every row is redrawn.
        adapter.notifyDataSetChanged()
    }
}
