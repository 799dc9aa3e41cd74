/*
 * Fills item_piano_score rows from a list of PianoScoreBean: song name, star rating, a lock icon
 * for VIP songs, and the labels of two buttons. Each button tap is sent, with the row position, to
 * the context, which is cast to playStateListener. Recycled row views keep their child views in a
 * ViewHolder stored as the view's tag.
 */
package com.garteto.piano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.piano.view.CustomRatingBar;

import java.util.ArrayList;

/**
 * Rows of the song list. The context must implement playStateListener; it gets the button taps.
 */
public class PianoScoreAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PianoScoreBean> mList;
    private playStateListener mListener;

    public PianoScoreAdapter(Context context, ArrayList<PianoScoreBean> list) {
        mContext = context;
        mList = list;
        // The cast throws ClassCastException at construction if the context does not implement
        // playStateListener.
        mListener = (playStateListener) context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to recycle. The holder in the tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_piano_score, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rbStar = (CustomRatingBar) convertView.findViewById(R.id.rb_star);
            holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.btnPlay = (Button) convertView.findViewById(R.id.btn_play);
            holder.btnPractice = (Button) convertView.findViewById(R.id.btn_practice);
            // Stars in the list only display the rating. Taps on them do nothing.
            holder.rbStar.setTouchAble(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PianoScoreBean bean = mList.get(position);
        holder.tvName.setText(bean.getName());
        holder.rbStar.setRating(bean.getStar());
        holder.ivLock.setVisibility(bean.isVIP() ? View.VISIBLE : View.GONE);
        holder.btnPlay.setText(bean.getPlayText());
        holder.btnPractice.setText(bean.getPracticeText());
        // 演奏：示范播放
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.playPractice(position);
            }
        });
        // 练习：是否解锁由Activity判断
        holder.btnPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.playClick(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        CustomRatingBar rbStar;
        ImageView ivLock;
        Button btnPlay;
        Button btnPractice;
    }

    public interface playStateListener {
        void playState(boolean isPlaying, int position);

        void playClick(int position);

        void playPractice(int position);
    }
}
