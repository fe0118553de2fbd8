/*
 * Shows vegetable names in a RecyclerView, with a search filter and first letters for a
 * fast-scroll index. allNames keeps the full list, while filteredNames is what binding, counting
 * and clicks read. The two start as the same list, and the Filter swaps filteredNames and
 * refreshes the view. Section letters are built once, in the constructor, from the full list.
 */
package com.oblanex.vo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblanex.vo.R;
import com.oblanex.vo.helpers.VegetableName;

import java.util.ArrayList;
import java.util.List;

public class VegetableListAdapter extends RecyclerView.Adapter<VegetableListAdapter.ViewHolder> implements Filterable, SectionIndexer {
    private Context context;
    private ArrayList<VegetableName> allNames;
    private ArrayList<VegetableName> filteredNames;
    private OnVegetableClicked listener;

    /**
     * Holds one upper-cased first letter per name, in list order, with duplicates kept; e.g.
     * Apple, avocado, Bean give A, A, B.
     */
    List<String> sectionsLetters = new ArrayList<String>();
    String[] sections;

    public VegetableListAdapter(Context context, ArrayList<VegetableName> allObjects, OnVegetableClicked listener) {
        this.context = context;
        this.listener = listener;
        this.allNames = allObjects;
        this.filteredNames = allObjects;
        // Needs a non-null list and no empty name, since charAt(0) throws on an empty string.
        for(VegetableName name : allObjects) {
            String letter = ""+name.getName().charAt(0);
            sectionsLetters.add(letter.toUpperCase());
        }
        sections = new String[sectionsLetters.size()];
        sectionsLetters.toArray(sections);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vegetable_name, parent, false);
        return new VegetableListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final VegetableName name = filteredNames.get(position);

        holder.name.setText(name.getName());
    }

    @Override
    public int getItemCount() {
        return filteredNames != null ? filteredNames.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);

            // The click handler is set once per holder and looks up the item at tap time, so it
            // follows filtering and rebinding. NO_POSITION is skipped because a holder without a
            // position has no item to report.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(VegetableListAdapter.this.filteredNames.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                String filterString = charSequence.toString();
                ArrayList<VegetableName> result;
                // An empty query restores the full list object itself, not a copy.
                if (filterString.isEmpty()) {
                    result = allNames;
                } else {
                    ArrayList<VegetableName> filtered = new ArrayList<>();
                    for (VegetableName name : allNames) {
                        if(name.getName().toLowerCase().contains(filterString.toLowerCase()))
                            filtered.add(name);
                    }
                    result = filtered;
                }
                // publishResults, on the UI thread, makes this list the shown list.
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList of names in
                // values.
                filteredNames = (ArrayList<VegetableName>) filterResults.values;
                VegetableListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Sections come from the full list and are not rebuilt after filtering.
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With one section per name, the section index and the position are the same number; this
        // matches only the unfiltered list.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    public interface OnVegetableClicked {
        void onClick(VegetableName name);
    }
}
