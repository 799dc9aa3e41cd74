/*
 * Fills item_recording_list rows from PianoRecordingListBean items and makes sure at most one row
 * is in the playing state. A tap on a row's play icon flips that row, resets every other row
 * through setDefault, redraws the list, and tells the context, cast to playStateListener, the new
 * state and position. A tap on the more icon is passed on as editClick.
 */
package com.garteto.piano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecordingListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PianoRecordingListBean> mList;
    private playStateListener mListener;

    public RecordingListAdapter(Context context, ArrayList<PianoRecordingListBean> list) {
        mContext = context;
        mList = list;
        // The cast throws ClassCastException at construction if the context does not implement
        // this class's playStateListener.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no view can be reused. The ViewHolder in the tag keeps the child
        // views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recording_list, parent, false);
            holder = new ViewHolder();
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PianoRecordingListBean bean = mList.get(position);
        holder.ivPlay.setImageResource(bean.getPlayIcon());
        holder.tvName.setText(bean.getName());
        holder.tvDate.setText(bean.getDate());
        holder.ivMore.setImageResource(bean.getMoreIcon());

        // Listeners are set again on each bind, so they capture the bean and position the view
        // currently shows.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before setDefault clears every flag. For example, if row 2
                // is playing and is tapped, isPlaying becomes false, every row is reset and
                // playState(false, 2) is sent. If row 0 is tapped while row 2 plays, row 2 is
                // reset and row 0 gets the stop icon.
                boolean isPlaying = !bean.isPlaying();
                // Only one row plays at a time.
                setDefault();
                if (isPlaying) {
                    bean.setPlaying(true);
                    bean.setPlayIcon(R.drawable.four_icon_stop);
                }
                // Every row is redrawn, because another row's icon may have changed too.
                notifyDataSetChanged();
                mListener.playState(isPlaying, position);
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.editClick(position);
            }
        });
        return convertView;
    }

    /**
     * Puts every row back to stopped; the caller notifies.
     */
    public void setDefault() {
        // Only the shared beans are changed. Nothing shows until notifyDataSetChanged is called.
        for (PianoRecordingListBean bean : mList) {
            bean.setPlaying(false);
            bean.setPlayIcon(R.drawable.four_icon_play);
        }
    }

    static class ViewHolder {
        ImageView ivPlay;
        TextView tvName;
        TextView tvDate;
        ImageView ivMore;
    }

    public interface playStateListener {
        void playState(boolean isPlaying, int position);

        void editClick(int position);
    }
}
