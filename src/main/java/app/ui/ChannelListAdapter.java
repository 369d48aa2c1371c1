/*
 * The list dialog calls getCount for the number of rows and getView for each row it shows. getView
 * inflates the platform's activity_list_item row only when no recycled view is offered. Otherwise
 * it reuses the holder kept in that view's tag, so findViewById runs once per row view rather than
 * once per bind.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.dorridex.tv.Channel;

import java.util.List;

/**
 * Adapter of the player's channel list dialog: one row per channel with its name and logo, the
 * row's views kept in an ItemViewHolder.
 */
public final class ChannelListAdapter extends BaseAdapter {
    public final Context context;
    public final List<Channel> channels;

    public ChannelListAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a channel if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.activity_list_item, parent, false);
            holder = new ItemViewHolder();
            holder.label = convertView.findViewById(android.R.id.text1);
            holder.icon = convertView.findViewById(android.R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        Channel channel = channels.get(position);
        holder.label.setText(channel.getName());
        // Glide loads the logo asynchronously. A new into on a recycled icon replaces that view's
        // earlier request.
        Glide.with(context).load(channel.getIco()).into(holder.icon);
        return convertView;
    }
}
