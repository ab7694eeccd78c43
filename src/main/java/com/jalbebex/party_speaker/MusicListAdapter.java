/*
 * Feeds a ListView one row per MusicData, showing a 1-based index, name, artist and length. The
 * row at MainActivity.play_id gets the primary color and an animated bar in place of the index.
 * Each row's views are cached in a Holder stored as the view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.jalbebex.party_speaker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

    private List<MusicData> list;

    public MusicListAdapter(List<MusicData> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, null);
            holder = new Holder();
            holder.musicIndex = convertView.findViewById(R.id.music_list_index);
            holder.musicName = convertView.findViewById(R.id.music_list_musicName);
            holder.musicAuthor = convertView.findViewById(R.id.music_list_author);
            holder.musicTime = convertView.findViewById(R.id.music_list_time);
            holder.playingBar = convertView.findViewById(R.id.music_item_log);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MusicData data = list.get(position);
        // Adding the empty string turns the number into text; position 0 shows "1". Passing the
        // int alone to setText would be read as a resource id.
        holder.musicIndex.setText(position + 1 + "");
        holder.musicName.setText(data.getMusicName());
        holder.musicAuthor.setText(data.getMusicArtist());
        holder.musicTime.setText(MusicData.showTime(data.getMusicDuration()));

        // Both branches set visibility and background, because a recycled row may carry the
        // playing look from another position.
        if (position == MainActivity.play_id) {
            holder.musicIndex.setVisibility(View.GONE);
            holder.playingBar.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.colorPrimary));
            // The bar animates only while the player is playing, so a paused current track keeps
            // its highlight with a still bar.
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                holder.playingBar.setPlayAnimation(true);
            } else {
                holder.playingBar.setPlayAnimation(false);
            }
        } else {
            holder.musicIndex.setVisibility(View.VISIBLE);
            holder.playingBar.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    private class Holder {
        private TextView musicIndex;
        private TextView musicName;
        private TextView musicAuthor;
        private TextView musicTime;
        private PlayingAnimationBar playingBar;
    }

}
