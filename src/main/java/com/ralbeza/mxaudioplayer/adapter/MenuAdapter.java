/*
 * Turns MenuData entries into menu rows of one icon and one title. getView inflates rowitem_menu
 * only for a new view, keeps its two child views in a ViewHolder stored as the view's tag, and
 * fills them from getItem for the position.
 */
package com.ralbeza.mxaudioplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeza.mxaudioplayer.MenuData;
import com.ralbeza.mxaudioplayer.R;

import java.util.ArrayList;

/**
 * Adapter for the drop-down menu list: one icon and one title per row. A view passed back in is
 * reused, so one view can measure every row.
 */
public class MenuAdapter extends ArrayAdapter<MenuData> {

    private Context _context;

    public MenuAdapter(Context context, ArrayList<MenuData> objects) {
        super(context, R.layout.rowitem_menu, objects);
        this._context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row layout params from
            // the parent without adding it; the list adds the returned view itself.
            convertView = LayoutInflater.from(_context).inflate(R.layout.rowitem_menu, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list handed to the super constructor, so the adapter keeps no copy of
        // its own.
        MenuData data = getItem(position);
        holder.icon.setImageResource(data.getImageId());
        holder.title.setText(data.getTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
