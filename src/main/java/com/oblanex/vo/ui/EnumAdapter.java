/*
 * Supplies rows for a list or spinner of EnumSpinner items, showing each item's name in a row
 * inflated from the given layout. Recycled rows carry a Holder in their tag, so the title view is
 * looked up only once per row.
 */
package com.oblanex.vo.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Keys;

public class EnumAdapter extends ArrayAdapter<Keys.EnumSpinner> {
    private Context context;
    private int layoutResourceId;
    private Keys.EnumSpinner[] items;

    public EnumAdapter(Context context, int layoutResourceId, Keys.EnumSpinner[] items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public @NonNull
    View getView(int position, View row, @NonNull ViewGroup parent) {
        Holder holder;
        View recordRow = row;

        if (recordRow == null) {
            // The context is cast to Activity, so the constructor must receive an Activity or this
            // throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            recordRow = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.txtTitle = recordRow.findViewById(R.id.spinner_title);

            // Storing the holder in the tag lets a reused row skip findViewById on the next call.
            recordRow.setTag(holder);
        } else {
            holder = (Holder) recordRow.getTag();
        }

        // The position indexes the array passed to the constructor directly.
        Keys.EnumSpinner item = items[position];
        holder.txtTitle.setText(item.getName());

        return recordRow;
    }

    /**
     * Holds the row's title view for reuse.
     */
    static class Holder {
        TextView txtTitle;
    }
}
