/*
 * Dialog that shows a rounded score and a read-only star rating, and records play progress in
 * SharedPreferences. Its views are only looked up in onCreate, so setScore and setStar work only
 * after the dialog has been created or shown. setScore marks the piece as passed on a score of 100
 * and, when the current piece is the furthest unlocked one, unlocks the next by incrementing
 * "position". setStar keeps the best rating per piece under "star" plus the current position. The
 * again and cancel buttons only forward to optional listeners and leave dismissal to them.
 */
package com.garteto.piano.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garteto.piano.R;
import com.garteto.piano.utils.SharedPreferencesUtils;

import java.text.DecimalFormat;

public class ScoreDialog extends Dialog implements View.OnClickListener {

    private CustomRatingBar mRbScore;
    private TextView mScoreTv;

    private OnClickAgainListener onClickAgainListener;
    private OnClickCancelListener onClickCancelListener;
    private TextView mAgainTv;
    private TextView mCancelTv;

    public ScoreDialog(Context context) {
        super(context, R.style.ScoreDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_dialog_layout);
        // Touching outside does not close the dialog, so it can only be closed through its buttons
        // or their listeners.
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initEvent() {

    }
    /**
     * Both values are reloaded from preferences on every setScore and setStar call, so they only
     * hold the last values read.
     */
    private int position;
    private int currentPosition;
    private void initView() {
        mRbScore = findViewById(R.id.score_rb);
        mScoreTv = findViewById(R.id.tv_score);

        mAgainTv = findViewById(R.id.tv_again);

        mAgainTv.setOnClickListener(this);
        mCancelTv = findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(this);

        // The stars are display-only; the rating comes solely from setStar.
        mRbScore.setTouchAble(false);
    }
    /**
     * Example: with score 100, position 2 and currentPosition 2, position becomes 3 and is saved.
     * With currentPosition 1, replaying an earlier piece leaves position at 2.
     */
    public void setScore(float score) {
        position = (Integer) SharedPreferencesUtils.get(getContext(),"position",0);

        // The "0" pattern drops the fraction with half-even rounding. The unlock test below uses
        // the raw float, so 99.6 displays as "100" but does not count as passed.
        DecimalFormat df = new DecimalFormat("0");
        mScoreTv.setText(df.format(score));

        //拿到已解锁的曲目位置
        position = (Integer) SharedPreferencesUtils.get(getContext(),"position",0);
        Log.i("qunimei", "position: " + position);
        //拿到当前歌曲的position标记
        currentPosition = (Integer) SharedPreferencesUtils.get(getContext(), "currentPosition", 0);
        Log.i("qunimei", "currentPosition: " + currentPosition);

        // This is an exact float comparison, so only a score of precisely 100 sets isSucceed to
        // true.
        if (score == 100) {
            //为 true 说明本曲过了
            SharedPreferencesUtils.put(getContext(), "isSucceed", true);
            //如果当前曲目是选择到的曲目，那么，过了之后，解锁下面的一首曲目
            if (currentPosition == position) {
                position++;
                //存入下一首曲目的 position
                SharedPreferencesUtils.put(getContext(),"position",position);
            }
        } else {
            //为 false 说明本曲没过
            SharedPreferencesUtils.put(getContext(), "isSucceed", false);
        }

    }
    /**
     * Whatever the passed flag says, the stored star for the current piece is replaced when the
     * new value is not lower. Example: stored 2.5 and new 3 saves 3; stored 4 and new 2 keeps 4. A
     * missing key reads as 0f, so the first rating of a piece is always saved.
     */
    public void setStar(float star) {
        mRbScore.setRating(star);
        //拿到已解锁的曲目位置
        position = (Integer) SharedPreferencesUtils.get(getContext(),"position",0);
        //拿到当前歌曲的position标记
        currentPosition = (Integer) SharedPreferencesUtils.get(getContext(), "currentPosition", 0);
        //判断这首曲目是否已经过了
        boolean succeed = (boolean) SharedPreferencesUtils.get(getContext(), "isSucceed", false);
        if (succeed) {
            //当前曲目是第一首曲
            if (currentPosition == 0) {
                //已存储的星级
                float storedStar = (float) SharedPreferencesUtils.get(getContext(), "star" + (currentPosition), 0f);
                // The negated greater-than also rewrites on a tie, such as stored 3 and new 3.
                if(!(storedStar>star)){
                    //存储新星级
                    SharedPreferencesUtils.put(getContext(), "star" + (currentPosition), star);
                }
            } else {
                //不是第一首曲目
                float storedStar = (float) SharedPreferencesUtils.get(getContext(), "star" + (currentPosition), 0f);
                // As for the first song, the stored star is kept when it is higher.
                if (!(storedStar>star)) {
                    //存储新星级
                    SharedPreferencesUtils.put(getContext(), "star" + (currentPosition), star);
                }
            }
        } else {
            // Pieces that were not passed still keep their best rating, using the same comparison
            // as the passed case.
            float storedStar = (float) SharedPreferencesUtils.get(getContext(), "star" + currentPosition, 0f);
            if (!(storedStar>star)){
                SharedPreferencesUtils.put(getContext(), "star" + (currentPosition), star);
            }

        }
    }


    /**
     * Neither button dismisses the dialog here; each listener receives this dialog as a
     * DialogInterface so it can close it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_again:
                if (onClickAgainListener != null) {
                    onClickAgainListener.onClickAgain(this);
                }
                break;
            case R.id.tv_cancel:
                if (onClickCancelListener != null) {
                    onClickCancelListener.onClickCancel(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept per button, and each call replaces the previous one. Passing null
     * makes the again button do nothing.
     */
    public void setOnClickAgainListener(OnClickAgainListener onClickAgainListener) {
        this.onClickAgainListener = onClickAgainListener;
    }

    public interface OnClickAgainListener {
        void onClickAgain(DialogInterface dia);
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    public interface OnClickCancelListener {
        void onClickCancel(DialogInterface dia);
    }
}
