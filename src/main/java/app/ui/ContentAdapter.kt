/*
 * Binds one RecyclerView list of Channel or Category items with one layout per adapter, chosen by
 * the viewType given at construction rather than per item. The movie, TV and series category types
 * bind each Category as a titled horizontal row. Each row holds a nested ContentAdapter of the
 * matching item type over category.lista, so the same class drives both the outer vertical list
 * and its inner rows. Every type but the series-name list picks a TV or phone layout from the
 * "device_type" preference. In each category list, the first row moves focus to its second item
 * once laid out.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.dorridex.tv.AdapterBuscador.ChannelClickListener
import com.dorridex.tv.Category
import com.dorridex.tv.Channel
import com.dorridex.tv.R

// viewType selects both the inflated layout and how each item is bound
class ContentAdapter(val viewType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_SERIES_NAME = 0
        const val VIEW_TYPE_MOVIE_GRID = 1
        const val VIEW_TYPE_CATEGORY = 2
        const val VIEW_TYPE_SERIES = 3
        const val VIEW_TYPE_SERIES_CATEGORY = 4
        const val VIEW_TYPE_TV_ROW = 5
        const val VIEW_TYPE_CHANNEL = 6
    }

    /**
     * Filled by the two-argument or no-argument constructor. With only the primary constructor it
     * must be assigned before the adapter is queried, or reading it throws
     * UninitializedPropertyAccessException. Entries must be Channel or Category to match viewType,
     * since binding casts them.
     */
    lateinit var items: List<Any>

    constructor(viewType: Int, items: List<Any>) : this(viewType) {
        this.items = items
    }

    /**
     * Channel layout over an empty mutable ArrayList. A list of this kind can be cleared and
     * refilled in place, as the TV-row branch requires of its inner adapter's list.
     */
    constructor() : this(VIEW_TYPE_CHANNEL) {
        items = ArrayList<Any>()
    }

    /**
     * Switches on the adapter's own viewType property, not the parameter. The parameter comes from
     * getItemViewType, which this class leaves at its default, so all holders of one adapter share
     * one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            VIEW_TYPE_CATEGORY -> {
                // Only the exact value "tv" selects the TV layout. A missing key, a null or any
                // other value falls back to the phone layout.
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.item_movie_phone, parent, false)
                MovieViewHolder(view)
            }
            VIEW_TYPE_MOVIE_GRID -> {
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.vista_movie, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.adapter_movies_phone, parent, false)
                MovieGridViewHolder(this, view)
            }
            VIEW_TYPE_SERIES_NAME -> {
                // The series-name list uses the same layout on every device.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_series, parent, false)
                SeriesNameViewHolder(this, view)
            }
            VIEW_TYPE_SERIES -> {
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.vista_series, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.adapter_series_phone, parent, false)
                SeriesViewHolder(view)
            }
            VIEW_TYPE_TV_ROW -> {
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.item_tv, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.item_tv_phone, parent, false)
                TvRowViewHolder((view))
            }
            VIEW_TYPE_SERIES_CATEGORY -> {
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.item_serie, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.item_serie_phone, parent, false)
                CategoryViewHolder(this, view)
            }
            else -> {
                // Reached for VIEW_TYPE_CHANNEL and for any value not listed above, so an unknown
                // viewType still gets the channel layout and holder.
                val device_type = parent.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("device_type", "phone") ?: "phone"
                val view = if (device_type == "tv") LayoutInflater.from(parent.context).inflate(R.layout.adapter_television, parent, false) else LayoutInflater.from(parent.context).inflate(R.layout.adapter_television_phone, parent, false)
                ChannelViewHolder(this, view)
            }
        }
    }

    /**
     * Every branch, the fallback included, returns items.size, so the count does not depend on
     * viewType.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            VIEW_TYPE_SERIES_NAME -> items.size
            VIEW_TYPE_MOVIE_GRID -> items.size
            VIEW_TYPE_CATEGORY -> items.size
            VIEW_TYPE_SERIES -> items.size
            VIEW_TYPE_TV_ROW -> items.size
            VIEW_TYPE_CHANNEL -> items.size
            else -> items.size
        }
    }

    /**
     * Each branch casts the holder to the class onCreateViewHolder made for the same viewType, and
     * the item to Channel or Category. A list holding the wrong kind for its viewType throws
     * ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            VIEW_TYPE_SERIES_NAME -> {
                val typeHolder = holder as SeriesNameViewHolder
                val channel = items[position] as Channel
                typeHolder.nameText.text = channel.name
                typeHolder.itemView.setOnClickListener(ChannelClickListener(1, typeHolder, typeHolder.adapter))
            }
            VIEW_TYPE_MOVIE_GRID -> {
                val typeHolder = holder as MovieGridViewHolder
                val channel = items[position] as Channel
                typeHolder.titleView.text = channel.name
                // The badge shows tipo only when it is non-null and non-empty. The else branch
                // resets it to GONE because a recycled holder may still show the previous
                // channel's badge.
                if (!channel.tipo.isNullOrEmpty()) {
                    typeHolder.hdView.visibility = View.VISIBLE
                    typeHolder.hdView.text = channel.tipo
                } else {
                    typeHolder.hdView.visibility = View.GONE
                }
                // DiskCacheStrategy.NONE keeps the poster out of Glide's disk cache, so only its
                // memory cache can reuse it. dontAnimate skips the load transition.
                Glide.with(holder.itemView.context).load(channel.ico)
                    .apply(RequestOptions().transform(CenterCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(typeHolder.imageView)
                typeHolder.itemView.setOnClickListener(ChannelClickListener(2, typeHolder, typeHolder.adapter))
                // The position is captured at bind time, so the listener sees the index the item
                // had when this holder was last bound.
                typeHolder.itemView.setOnKeyListener(EdgeKeyListener(position, this, 1))
                typeHolder.itemView.onFocusChangeListener = FocusScrollListener(typeHolder.itemView)
            }
            VIEW_TYPE_CATEGORY -> {
                val typeHolder = holder as MovieViewHolder
                val category = items[position] as Category
                with(typeHolder) {
                    titleView.text = category.name
                    // The layout manager and nested adapter are replaced on every bind, so a
                    // recycled row holds only this category's lista.
                    recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = ContentAdapter(VIEW_TYPE_MOVIE_GRID, category.lista)
                    // For example, a lista of 12 gives "12 peliculas", and an empty one gives "0
                    // peliculas".
                    subtitleView.text = category.lista.size.toString() + " peliculas"
                    GradientText.apply(
                        titleView,
                        holder.itemView.context.getColor(R.color.Degrado_1),
                        holder.itemView.context.getColor(R.color.Degrado_2),
                        holder.itemView.context.getColor(R.color.Degrado_3)
                    )
                    // Only the first row arms a one-shot layout listener. It removes itself before
                    // acting, so later layouts never move focus again, then focuses adapter
                    // position 1, the row's second item. For a lista of 10 movies, that is the
                    // second poster. With fewer than two items, or no laid-out holder at that
                    // position, the safe calls leave focus unchanged.
                    if (position == 0) {
                        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                            object: ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val targetPosition = 1
                                    val targetView = recyclerView.findViewHolderForAdapterPosition(targetPosition)?.itemView
                                    targetView?.requestFocus()
                                }
                            }
                        )
                    }
                }
            }
            VIEW_TYPE_SERIES -> {
                val channel = items[position] as Channel
                val typeHolder = holder as SeriesViewHolder
                // The earlier as cast smart-casts holder, so with(holder) reaches SeriesViewHolder
                // members. Inside it, this is the holder, which is why the adapter is passed as
                // this@ContentAdapter.
                with(holder) {
                    titleText.text = channel.name
                    if (!channel.tipo.isNullOrEmpty()) {
                        typeHolder.hdBadge.visibility = View.VISIBLE
                        typeHolder.hdBadge.text = channel.tipo
                    } else {
                        typeHolder.hdBadge.visibility = View.GONE
                    }
                    Glide.with(holder.itemView.context).load(channel.ico)
                        .apply(RequestOptions().transform(CenterCrop()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(posterImage)
                    // Unlike the movie grid, this click listener receives the Channel itself
                    // rather than the holder's adapter.
                    typeHolder.itemView.setOnClickListener(ChannelClickListener(3, typeHolder, channel))
                    typeHolder.itemView.setOnKeyListener(EdgeKeyListener(position, this@ContentAdapter, 2))
                    typeHolder.itemView.onFocusChangeListener = FocusScrollListener(typeHolder.itemView)
                }
            }
            VIEW_TYPE_TV_ROW -> {
                val category = items[position] as Category
                val typeHolder = holder as TvRowViewHolder
                with(typeHolder) {
                    // This row reuses the holder's own innerAdapter instead of building a new
                    // adapter, reattaching it and refilling its list in place.
                    recyclerView.adapter = innerAdapter
                    titleView.text = category.name
                    recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    // The cast requires innerAdapter.items to be an ArrayList; any other List
                    // throws ClassCastException. clear then addAll swap in this category's
                    // channels, and notifyDataSetChanged makes the row rebind them all.
                    val channelItems = innerAdapter.items as ArrayList<Any>
                    channelItems.clear()
                    channelItems.addAll(category.lista)
                    innerAdapter.notifyDataSetChanged()
                    subtitleView.text = category.lista.size.toString() + " canales"
                    GradientText.apply(
                        titleView,
                        holder.itemView.context.getColor(R.color.Degrado_1),
                        holder.itemView.context.getColor(R.color.Degrado_2),
                        holder.itemView.context.getColor(R.color.Degrado_3)
                    )
                    // The same one-shot listener as in the movie category row focuses this row's
                    // second channel.
                    if (position == 0) {
                        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                            object: ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                                    val targetPosition = 1
                                    val targetView = recyclerView.findViewHolderForAdapterPosition(targetPosition)?.itemView
                                    targetView?.requestFocus()
                                }
                            }
                        )
                    }
                }
            }
            VIEW_TYPE_SERIES_CATEGORY -> {
                val typeHolder = holder as CategoryViewHolder
                val category = items[position] as Category
                with(typeHolder) {
                    categoryTitle.text = category.name
                    channelRecycler.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    // Each series category nests a new series adapter over its lista on every
                    // bind.
                    channelRecycler.adapter = ContentAdapter(VIEW_TYPE_SERIES, category.lista)
                    subtitleText.text = category.lista.size.toString() + " series"
                    GradientText.apply(
                        categoryTitle,
                        holder.itemView.context.getColor(R.color.Degrado_1),
                        holder.itemView.context.getColor(R.color.Degrado_2),
                        holder.itemView.context.getColor(R.color.Degrado_3)
                    )
                    // The first series row likewise focuses its second item once, after the first
                    // layout.
                    if (position == 0) {
                        channelRecycler.viewTreeObserver.addOnGlobalLayoutListener(
                            object: ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    channelRecycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val targetPosition = 1
                                    val targetView = channelRecycler.findViewHolderForAdapterPosition(targetPosition)?.itemView
                                    targetView?.requestFocus()
                                }
                            }
                        )
                    }
                }
            }
            else -> {
                val typeHolder = holder as ChannelViewHolder
                val channel = items[position] as Channel
                with(typeHolder) {
                    nameText.text = channel.name
                    if (!channel.tipo.isNullOrEmpty()) {
                        typeHolder.hdBadge.visibility = View.VISIBLE
                        typeHolder.hdBadge.text = channel.tipo
                    } else {
                        typeHolder.hdBadge.visibility = View.GONE
                    }
                    // Unlike the movie and series posters, this one loads without a CenterCrop
                    // transform.
                    Glide.with(holder.itemView.context).load(channel.ico).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(posterImage)
                    // Channel items get key and focus listeners here but no click listener.
                    typeHolder.itemView.setOnKeyListener(EdgeKeyListener(position, this@ContentAdapter, 0))
                    typeHolder.itemView.onFocusChangeListener = FocusScrollListener(typeHolder.itemView)
                }
            }
        }
    }
}
