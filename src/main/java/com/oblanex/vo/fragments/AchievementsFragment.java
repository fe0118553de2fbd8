/*
 * Lists achievements in a RecyclerView and forwards item taps to a listener set from outside.
 * newInstance stores the context directly on the fragment. The list rows come from an
 * AchievementsViewHolder used as the adapter. updateChallenges swaps one achievement into the
 * shared Challenges map and refreshes its row.
 */
package com.oblanex.vo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.achievements.Challenges;
import com.oblanex.vo.R;
import com.oblanex.vo.adapters.AchievementsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AchievementsFragment extends Fragment
{

    private List<Achievement> challenges = new ArrayList<>();
    private Context context;
    private RecyclerView recyclerView;
    private AchievementsViewHolder viewHolder;

    private boolean showDetails = false;
    private String achievementName;

    public static AchievementsFragment newInstance(Context context) {

        AchievementsFragment myFragment = new AchievementsFragment();
        myFragment.setContext(context);

        return myFragment;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_achievements, container, false);

        // The adapter is created here, so updateChallenges must not be called before onCreateView
        // has run.
        viewHolder = new AchievementsViewHolder(new AchievementsViewHolder.OnItemClick() {

            @Override
            public void onItemClick(Achievement data, int position, AchievementsViewHolder.ViewHolder view) {
                // Taps are dropped while no listener has been set.
                if(listener != null) {
                    listener.onClick(data, view);
                }
            }
        });

        recyclerView = (RecyclerView)rootView.findViewById(R.id.achievements_recycler);
        recyclerView.setHasFixedSize(true);
        // The layout manager uses getContext(), the context of the attached fragment, not the
        // stored field.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(viewHolder);

        return rootView;
    }

    public void updateChallenges(Achievement a) {
        // The row position is the key's index in Challenges.getKeys(), so that list's order must
        // match the adapter's rows. A key not in it gives -1.
        int position = Challenges.getKeys().indexOf(a.getLogKey());
        // The map entry is replaced before notifying, so the rebound row reads the new
        // achievement.
        Challenges.getChallenges().put(a.getLogKey(), a);
        viewHolder.notifyItemChanged(position);
    }

    /**
     * The listener is read on every tap, so it can be set or replaced at any point after creation.
     */
    public OnAchievementClicked listener;

    public interface OnAchievementClicked {
        public void onClick(Achievement data, AchievementsViewHolder.ViewHolder view);
    }

    public void setListener(OnAchievementClicked listener) {
        this.listener = listener;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setAchievement(String achievement) {
        this.achievementName = achievement;
    }
}
