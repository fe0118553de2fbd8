/*
 * Lists Vegetable objects in a RecyclerView, showing each one's long description in the
 * vegetable_name row layout. The constructor keeps the list by reference, so that list's contents
 * and order decide what is shown. A tap on a row's layout hands that row's Vegetable to the
 * OnVegetableClick listener, if one was given.
 */
package com.oblanex.vo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblanex.vo.R;
import com.oblanex.vo.helpers.Vegetable;

import java.util.ArrayList;

public class MultipleVegetableAdapter extends RecyclerView.Adapter<MultipleVegetableAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Vegetable> vegetables;
    private OnVegetableClick listener;

    public MultipleVegetableAdapter(Context context, ArrayList<Vegetable> vegetables, OnVegetableClick listener) {
        this.context = context;
        this.vegetables = vegetables;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vegetable_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The vegetable is captured per bind, so a rebind replaces the row's click listener with
        // one that reports the new item.
        final Vegetable vegetable = vegetables.get(position);
        holder.name.setText(vegetable.getLong_description());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and taps are then ignored.
                if(listener != null){
                    listener.onClick(vegetable);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        return vegetables != null ? vegetables.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ConstraintLayout parentLayout;

        public ViewHolder(@NonNull  View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            parentLayout = itemView.findViewById(R.id.veggie_name_layout);
        }
    }

    public interface OnVegetableClick {
        void onClick(Vegetable v);
    }
}
