/*
 * Turns a list of home items into grid cells. setData replaces the adapter's whole contents, and
 * getView then fills one cell per position with an icon and the item's label. An AppModel gets its
 * own icon, and any other item gets the fixed collection image.
 */
package com.taltazo.myorganizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltazo.myorganizer.model.AppModel;
import com.taltazo.myorganizer.model.ItemModel;

import java.util.Collection;

/**
 * Adapter for the home grid. Each cell shows the item's icon above its label; a collection gets
 * the collection image.
 */
public class AdapterAppList extends ArrayAdapter<ItemModel> {
    private final LayoutInflater mInflater;

    public AdapterAppList(Context context) {
        super(context, R.layout.item_app);
        mInflater = LayoutInflater.from(context);
    }

    public void setData(Collection<? extends ItemModel> data) {
        // Clearing first means a null argument leaves the grid empty instead of keeping the
        // previous items.
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid passes one. Inflating with attachToRoot false
        // leaves attaching the cell to the grid itself.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_app, parent, false);
        }

        ItemModel item = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        // Any item that is not an AppModel gets the collection image, so a new ItemModel subtype
        // would show that image too.
        if (item instanceof AppModel) {
            icon.setImageDrawable(((AppModel) item).getIcon(getContext()));
        } else {
            icon.setImageResource(R.drawable.ic_collection);
        }
        ((TextView) view.findViewById(R.id.item_label)).setText(item.getLabel());
        return view;
    }
}
