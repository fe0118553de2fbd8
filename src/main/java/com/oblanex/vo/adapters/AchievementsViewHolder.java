/*
 * Feeds a RecyclerView with one card per achievement from Challenges. The key list from
 * Challenges.getKeys() gives the order, and the challenges map gives the Achievement for each key.
 * Each bound card shows the achievement's own thumbnail once completed, or else the locked
 * thumbnail, plus its name and description. Taps on the card or its view-more text go to the
 * OnItemClick listener passed in. The item count comes from the map, so the key list must hold at
 * least that many keys, each naming an Achievement in the map.
 */
package com.oblanex.vo.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanex.library.achievements.Achievement;
import com.oblanex.library.achievements.Challenges;
import com.oblanex.vo.R;

import java.util.Map;

public class AchievementsViewHolder extends RecyclerView.Adapter<AchievementsViewHolder.ViewHolder> {
    public ImageView thumb;
    public TextView title;
    public TextView description;
    /**
     * Overwritten on every bind, so it refers to whichever holder was bound last, not to any
     * chosen row.
     */
    public ViewHolder holder;
    private OnItemClick listener;
    private Map<String, Object> achievements = Challenges.getChallenges();
    /**
     * Overwritten on every create, so it refers only to the most recently created holder.
     */
    private ViewHolder viewHolder;

    public AchievementsViewHolder(OnItemClick listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.achievement_layout, parent, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Position maps to a key, then the key maps to an Achievement; e.g. position 2 reads the
        // third key. A key missing from the map yields null, and the isCompleted() call below
        // would then throw.
        String key = (String) Challenges.getKeys().get(position);
        this.holder = holder;
        final Achievement achievement = (Achievement)achievements.get(key);
        holder.thumb.setImageResource(achievement.isCompleted() ? achievement.getThumb() : R.drawable.lockedthumb);
        holder.title.setText(achievement.getName());
        holder.description.setText(achievement.getDescription());
        holder.item = achievement;
        // Gives each row's thumbnail a distinct transition name, such as "3_image" for position 3,
        // so a shared-element transition can pair it with a matching view.
        ViewCompat.setTransitionName(holder.thumb, String.valueOf(position) + "_image");
        // Both listeners read getAdapterPosition() at tap time rather than the bound position, so
        // the reported position stays current after items move; it can be NO_POSITION while the
        // row is being removed.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(achievement, holder.getAdapterPosition(), holder);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(achievement, holder.getAdapterPosition(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView container;
        public TextView title;
        public TextView description;
        public ImageView thumb;
        public TextView viewMore;
        /**
         * Set during bind so code that receives the holder from a click can reach the bound
         * achievement.
         */
        public Achievement item;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.card_container);
            title = itemView.findViewById(R.id.achievement_title);
            description = itemView.findViewById(R.id.achievement_description);
            thumb = itemView.findViewById(R.id.challenge_thumb);
            viewMore = itemView.findViewById(R.id.view_more);
        }
    }
    public interface OnItemClick {
        void onItemClick(Achievement achievement, int position, ViewHolder holder);
    }
}
