/*
 * Base for preference screens that adjusts each row as the adapter binds it. Category rows have
 * their start padding removed throughout their view tree. Every other row shows or hides its icon
 * frame depending on whether the preference has an icon.
 */
package com.oblanex.vo.fragments;

import android.annotation.SuppressLint;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.oblanex.vo.R;
import com.takisoft.fix.support.v7.preference.PreferenceCategory;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

abstract public class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onBindViewHolder(final PreferenceViewHolder holder, final int position) {
                // The default binding runs first, so the padding and visibility changes below are
                // applied on top of it rather than being overwritten by it.
                super.onBindViewHolder(holder, position);

                // getItem is a restricted support-library API, which is why the lint suppression
                // is on this method.
                final Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory) {
                    setZeroPaddingToLayoutChildren(holder.itemView);
                } else {
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        // With no icon the frame is GONE and frees its width; with an icon it is
                        // shown.
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Walks the tree depth first and leaves non-ViewGroup views unchanged. A ViewGroup gets its
     * start padding set to 0 while keeping its top, end and bottom padding. The reset sits inside
     * the loop, so a group with no children keeps its padding, and a group with several children
     * is reset once per child with the same result.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setZeroPaddingToLayoutChildren(viewGroup.getChildAt(i));
            // Relative padding means the zeroed side follows layout direction: the left side in
            // LTR and the right side in RTL.
            viewGroup.setPaddingRelative(0, viewGroup.getPaddingTop(), viewGroup.getPaddingEnd(),
                    viewGroup.getPaddingBottom());
        }
    }
}
