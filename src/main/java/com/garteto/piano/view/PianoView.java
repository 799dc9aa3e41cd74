/*
 * Builds a Piano model each time the view's size changes, with its width split into 15 white keys,
 * and draws the whole 52-white-key keyboard scrolled by scrollX. On the first size change it
 * queues loading of all 88 key sounds into one SoundPool. Touches map to keys and play their
 * sounds. autoPlay chains one handler message per note. practice drops one note image per note
 * over PractiseActivity's drop area and shows a ScoreDialog when the last one lands. scroll and
 * showKey share the progress value, and stopAutoPlay clears both the handler and the animators, so
 * autoPlay and practice each call it first.
 */
package com.garteto.piano.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garteto.piano.Config;
import com.garteto.piano.PractiseActivity;
import com.garteto.piano.R;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoAutoPlayListener;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.listener.OnPianoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole keyboard, wider than the screen: 15 white keys show at a time and scroll(0..100)
 * moves along it. Key areas are in keyboard coordinates, before the scroll.
 */
public class PianoView extends View {

    /**
     * For example, a width of 1080 gives 72 px keys and a keyboard 52 × 72 = 3744 px wide.
     */
    private static final int VISIBLE_WHITE_KEYS = 15;
    // 练习时音符从顶部落到键盘上所用的时间
    private static final long DROP_TIME = 3000;
    /**
     * The longest time a key stays lit during auto play.
     */
    private static final long PRESS_TIME = 200;

    private Piano mPiano;
    private int mWhiteKeyWidth;
    private SoundPool mSoundPool;
    // 声音资源id对应SoundPool里的声音id
    private SparseIntArray mSoundIds = new SparseIntArray();
    /**
     * Read only when the SoundPool is created in loadAudio.
     */
    private int mMaxStream = 5;
    /**
     * Counts completed sound loads. It is set to -1 after a failure so that later completions are
     * ignored.
     */
    private int mLoadedCount;
    /**
     * Rebuilding the keyboard happens on every size change, but the sounds load only once.
     */
    private boolean mLoadStarted;
    /**
     * Carries the auto-play steps. stopAutoPlay empties it of every pending message.
     */
    private Handler mHandler = new Handler();
    /**
     * Maps a pointer id to the key that pointer pressed, so its up event releases that same key.
     */
    private SparseArray<PianoKey> mPointerKeys = new SparseArray<>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Animator> mAnimators = new ArrayList<>();
    /**
     * Filled by getAllImages and read in practice. Each image given to practice must come from the
     * latest getAllImages call, because an unknown image unboxes null.
     */
    private Map<ImageView, Long> mStartTimes = new HashMap<>();
    /**
     * Notes still falling. The score is shown when it reaches 0.
     */
    private int mPracticeCount;
    /**
     * Last progress passed to scroll. practice reports it again so the drop area lines up.
     */
    private int mProgress;

    private OnPianoListener mPianoListener;
    private OnGetWhiteBlackKey mOnGetWhiteBlackKey;
    private OnLoadAudioListener mLoadAudioListener;
    private OnAutoScrollListener mAutoScrollListener;
    private OnPianoAutoPlayListener mAutoPlayListener;
    private OnPianoItemListener mOnPianoItemListener;

    public PianoView(Context context) {
        super(context);
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPianoListener(OnPianoListener pianoListener) {
        mPianoListener = pianoListener;
    }

    public void setOnGetWhiteBlackKey(OnGetWhiteBlackKey onGetWhiteBlackKey) {
        mOnGetWhiteBlackKey = onGetWhiteBlackKey;
    }

    public void setLoadAudioListener(OnLoadAudioListener loadAudioListener) {
        mLoadAudioListener = loadAudioListener;
    }

    public void setAutoScrollListener(OnAutoScrollListener autoScrollListener) {
        mAutoScrollListener = autoScrollListener;
    }

    public void setAutoPlayListener(OnPianoAutoPlayListener autoPlayListener) {
        mAutoPlayListener = autoPlayListener;
    }

    public void setOnPianoItemListener(OnPianoItemListener onPianoItemListener) {
        mOnPianoItemListener = onPianoItemListener;
    }

    /**
     * How many sounds play at once; takes effect when the sounds load.
     */
    public void setSoundPoolMaxStream(int maxStream) {
        mMaxStream = maxStream;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division drops the remainder. For example, 1000 / 15 = 66, which leaves 10 px
        // unused. A new Piano replaces all keys, their pressed states and their areas.
        mWhiteKeyWidth = w / VISIBLE_WHITE_KEYS;
        mPiano = new Piano(getContext(), mWhiteKeyWidth, h);
        if (mOnGetWhiteBlackKey != null) {
            mOnGetWhiteBlackKey.getWhiteBlackKey(mPiano.getWhitePianoKeys(), mPiano.getBlackPianoKeys());
        }
        if (mPianoListener != null) {
            mPianoListener.onPianoInitFinish();
        }
        // 第一次布局时屏幕已设好监听，再加载声音
        if (!mLoadStarted) {
            mLoadStarted = true;
            // Posting runs the load as a later main-thread message instead of inside
            // onSizeChanged.
            post(new Runnable() {
                @Override
                public void run() {
                    loadAudio();
                }
            });
        }
    }

    private void loadAudio() {
        if (mLoadAudioListener != null) {
            mLoadAudioListener.loadPianoAudioStart();
        }
        final List<PianoKey> keys = allKeys();
        try {
            mSoundPool = new SoundPool(mMaxStream, AudioManager.STREAM_MUSIC, 0);
            // Set before any load is queued, so no completion is missed.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (mLoadAudioListener == null || mLoadedCount < 0) {
                        return;
                    }
                    if (status != 0) {
                        mLoadedCount = -1;
                        mLoadAudioListener.loadPianoAudioError(new Exception("load sound failed: " + sampleId));
                        return;
                    }
                    mLoadedCount++;
                    // Progress is an integer percentage. For example, 44 of 88 loaded gives 44 ×
                    // 100 / 88 = 50. Without a listener, completions are not counted at all.
                    mLoadAudioListener.loadPianoAudioProgress(mLoadedCount * 100 / keys.size());
                    if (mLoadedCount == keys.size()) {
                        mLoadAudioListener.loadPianoAudioFinish();
                    }
                }
            });
            for (PianoKey key : keys) {
                // Resource ids map to SoundPool sample ids. press looks them up here.
                mSoundIds.put(key.getVoiceId(), mSoundPool.load(getContext(), key.getVoiceId(), 1));
            }
        } catch (Exception e) {
            mLoadedCount = -1;
            if (mLoadAudioListener != null) {
                mLoadAudioListener.loadPianoAudioError(e);
            }
        }
    }

    /**
     * Every key, the black ones first, as they lie over the white ones.
     */
    private List<PianoKey> allKeys() {
        List<PianoKey> keys = new ArrayList<>();
        for (PianoKey[] group : mPiano.getBlackPianoKeys()) {
            keys.addAll(Arrays.asList(group));
        }
        for (PianoKey[] group : mPiano.getWhitePianoKeys()) {
            keys.addAll(Arrays.asList(group));
        }
        return keys;
    }

    private PianoKey findKey(Piano.PianoKeyType type, int group, int position) {
        // There are nine groups for both white and black keys, so the white list's size bounds
        // either type. Black group 8 is empty, so any position there gives null.
        if (mPiano == null || group < 0 || group >= mPiano.getWhitePianoKeys().size()) {
            return null;
        }
        PianoKey[] keys = (type == Piano.PianoKeyType.WHITE ? mPiano.getWhitePianoKeys() : mPiano.getBlackPianoKeys()).get(group);
        return position >= 0 && position < keys.length ? keys[position] : null;
    }

    private PianoKey keyAt(float x, float y) {
        // The first match wins, and allKeys lists black keys first. With 72 px whites and 43 px
        // blacks, the black key at the 72 px boundary covers x 51..93 in the top 3/5 of the
        // height, so a touch at (60, 10) hits it and not the white key.
        for (PianoKey key : allKeys()) {
            if (key.getAreaOfKey()[0].contains((int) x, (int) y)) {
                return key;
            }
        }
        return null;
    }

    private void press(PianoKey key) {
        key.setPressed(true);
        // Until the sounds load, a press only lights the key. The play call uses full left and
        // right volume, priority 1, no loop and normal rate.
        if (mSoundPool != null) {
            mSoundPool.play(mSoundIds.get(key.getVoiceId()), 1, 1, 1, 0, 1);
        }
        invalidate();
    }

    private void release(PianoKey key) {
        key.setPressed(false);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the first layout means this view gets no more events of that
        // gesture.
        if (mPiano == null) {
            return false;
        }
        // The action index matters only for POINTER_DOWN and POINTER_UP. For DOWN and UP it is 0.
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Adding scrollX turns the view x into keyboard x. For example, at progress 50 on
                // a 3744 px keyboard in a 1080 px view, scrollX is 1332, so a touch at x 100 maps
                // to 1432, which lies on white key 19.
                PianoKey key = keyAt(event.getX(index) + getScrollX(), event.getY(index));
                if (key != null) {
                    mPointerKeys.put(pointerId, key);
                    press(key);
                    if (mPianoListener != null) {
                        // A touch passes no image view.
                        mPianoListener.onPianoClick(key.getType(), key.getVoice(), key.getGroup(), key.getPositionOfGroup(), null);
                    }
                    if (mOnPianoItemListener != null) {
                        mOnPianoItemListener.onPianoItemClick(key);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Moves are not tracked, so a finger that slides keeps its first key pressed until
                // it lifts.
                if (mPointerKeys.get(pointerId) != null) {
                    release(mPointerKeys.get(pointerId));
                    mPointerKeys.remove(pointerId);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < mPointerKeys.size(); i++) {
                    release(mPointerKeys.valueAt(i));
                }
                mPointerKeys.clear();
                break;
        }
        // Every event is consumed, including touches that hit no key.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPiano == null) {
            return;
        }
        mPaint.setTextSize(mWhiteKeyWidth / 3f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // White keys are drawn first, each filled and then outlined, so the black keys drawn
        // afterwards sit on top.
        for (PianoKey[] group : mPiano.getWhitePianoKeys()) {
            for (PianoKey key : group) {
                Rect r = key.getAreaOfKey()[0];
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(key.isPressed() ? Color.rgb(0x90, 0xCA, 0xF9) : Color.WHITE);
                canvas.drawRect(r, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.GRAY);
                canvas.drawRect(r, mPaint);
                // Only DO keys get a label, such as "C1" up to "C8". Group 0 has no DO, so it gets
                // no label.
                if (key.getVoice() == Piano.PianoVoice.DO) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText("C" + key.getGroup(), r.centerX(), r.bottom - mWhiteKeyWidth / 3f, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (PianoKey[] group : mPiano.getBlackPianoKeys()) {
            for (PianoKey key : group) {
                mPaint.setColor(key.isPressed() ? Color.rgb(0x15, 0x65, 0xC0) : Color.BLACK);
                canvas.drawRect(key.getAreaOfKey()[0], mPaint);
            }
        }
    }

    public int getPianoWidth() {
        return mWhiteKeyWidth * Piano.WHITE_KEY_COUNT;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    /**
     * Moves the keyboard: 0 shows its left end, 100 its right end.
     */
    public void scroll(int progress) {
        mProgress = progress;
        // For example, progress 50 with a 3744 px keyboard in a 1080 px view gives scrollTo(1332,
        // 0). Progress 0 shows the left end and 100 shows the right end.
        scrollTo((int) (progress / 100.0F * (getPianoWidth() - getLayoutWidth())), 0);
    }

    /**
     * Scrolls so that the key shows, when it is off screen, and reports the new progress.
     */
    private void showKey(PianoKey key) {
        Rect r = key.getAreaOfKey()[0];
        // Nothing moves when the whole keyboard fits or the key is already fully on screen.
        if (getPianoWidth() <= getLayoutWidth() || (r.left >= getScrollX() && r.right <= getScrollX() + getLayoutWidth())) {
            return;
        }
        // Centres the key. For example, a key spanning 1440..1512 gives (1476 − 540) × 100 / 2664
        // = 35, so scrollX is 932 and the key lands at 508..580. Keys near either end are clamped
        // to 0 or 100.
        int progress = (r.centerX() - getLayoutWidth() / 2) * 100 / (getPianoWidth() - getLayoutWidth());
        progress = Math.max(0, Math.min(100, progress));
        scroll(progress);
        if (mAutoScrollListener != null) {
            mAutoScrollListener.autoScrollListener(progress);
        }
    }

    /**
     * Plays the notes in turn: each key is pressed and sounded, then the next one follows after
     * the note's break time.
     */
    public void autoPlay(final List<AutoPlayEntity> list, Config.PlayMode mode) {
        // Cancels any earlier auto play or practice so their steps do not interleave with this
        // one.
        stopAutoPlay();
        if (mAutoPlayListener != null) {
            mAutoPlayListener.onPianoAutoPlayStart();
        }
        playNote(list, 0);
    }

    private void playNote(final List<AutoPlayEntity> list, final int index) {
        // Reaching the end of the list, or a null list, ends the run. A null list gives a start
        // callback followed at once by an end callback.
        if (list == null || index >= list.size()) {
            if (mAutoPlayListener != null) {
                mAutoPlayListener.onPianoAutoPlayEnd();
            }
            return;
        }
        final AutoPlayEntity entity = list.get(index);
        // Each note is its own handler message, so stopAutoPlay can stop playback between any two
        // notes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final PianoKey key = findKey(entity.getType(), entity.getGroup(), entity.getPosition());
                if (key != null) {
                    showKey(key);
                    press(key);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            release(key);
                        }
                    }, Math.min(PRESS_TIME, entity.getBreakTime()));
                }
                // Scheduled even when the key was not found, so an unknown note still keeps its
                // gap.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNote(list, index + 1);
                    }
                }, entity.getBreakTime());
            }
        });
    }

    public void stopAutoPlay() {
        // Passing null removes every callback and message on this handler, including pending key
        // releases.
        mHandler.removeCallbacksAndMessages(null);
        for (Animator animator : mAnimators) {
            // Listeners are removed before cancelling, because cancel triggers onAnimationEnd.
            // That would otherwise remove images, count notes down and could show the score
            // dialog.
            animator.removeAllListeners();
            animator.cancel();
        }
        mAnimators.clear();
    }

    /**
     * One note image per note, tagged with its key; each note's start time is kept for practice.
     */
    public List<ImageView> getAllImages(ArrayList<AutoPlayEntity> list) {
        // 练习界面在遍历这个列表时会删除击中的音符，所以用CopyOnWriteArrayList
        List<ImageView> images = new CopyOnWriteArrayList<>();
        // Only the latest call's start times are kept.
        mStartTimes.clear();
        // Start times are running sums of the breaks. For example, breaks of 500, 300 and 400 give
        // starts of 0, 500 and 800. A note with no key gets no image but still moves the time on.
        long startTime = 0;
        if (list == null) {
            return images;
        }
        for (AutoPlayEntity entity : list) {
            PianoKey key = findKey(entity.getType(), entity.getGroup(), entity.getPosition());
            if (key != null) {
                ImageView img = new ImageView(getContext());
                img.setImageResource(R.drawable.icon_note);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setTag(key);
                images.add(img);
                mStartTimes.put(img, startTime);
            }
            startTime += entity.getBreakTime();
        }
        return images;
    }

    /**
     * Drops the notes above their keys in the practice screen's drop area, one after another as
     * their break times space them; a note that reaches the keyboard unhit leaves the list. When
     * the last one is down, the score dialog shows.
     */
    public void practice(final List<ImageView> images) {
        stopAutoPlay();
        final RelativeLayout dropArea = PractiseActivity.rlDropArea;
        dropArea.removeAllViews();
        // As wide as the keyboard, so each note's left margin equals its key's left edge in
        // keyboard coordinates.
        dropArea.getLayoutParams().width = getPianoWidth();
        dropArea.requestLayout();
        // 落下区域布局好以后，再让它滚到键盘现在的位置
        dropArea.post(new Runnable() {
            @Override
            public void run() {
                if (mAutoScrollListener != null) {
                    mAutoScrollListener.autoScrollListener(mProgress);
                }
            }
        });
        // Taken before any animation removes images, so it stays the divisor for the score.
        final int total = images.size();
        mPracticeCount = total;
        if (mAutoPlayListener != null) {
            mAutoPlayListener.onPianoAutoPlayStart();
        }
        // An empty list goes straight to the score dialog with a score of 0.
        if (total == 0) {
            endPractice(0);
        }
        for (final ImageView img : images) {
            final PianoKey key = (PianoKey) img.getTag();
            Rect r = key.getAreaOfKey()[0];
            // Each note is two white-key widths tall and 4 px narrower than its key, inset 2 px on
            // each side.
            int height = mWhiteKeyWidth * 2;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(r.width() - 4, height);
            lp.leftMargin = r.left + 2;
            dropArea.addView(img, lp);
            img.setTranslationY(-height);
            // The note starts just above the area and falls linearly to its bottom over DROP_TIME.
            // The bottom is taken from the area's height at this moment.
            ObjectAnimator animator = ObjectAnimator.ofFloat(img, "translationY", -height, dropArea.getHeight());
            animator.setDuration(DROP_TIME);
            // The delay is the note's cumulative start time, so each note falls in the order and
            // spacing of the song.
            animator.setStartDelay(mStartTimes.get(img));
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Scrolls the keyboard to the note's key and reports the new progress, so the
                    // host can move the drop area with it.
                    showKey(key);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The practice screen may already have removed a hit note. Removing it again
                    // does nothing.
                    images.remove(img);
                    dropArea.removeView(img);
                    // Counts every landing, hit or not. For example, 8 hits in 10 notes gives 8 ×
                    // 100 / 10 = 80.
                    if (--mPracticeCount == 0) {
                        endPractice(PractiseActivity.score * 100f / total);
                    }
                }
            });
            mAnimators.add(animator);
            animator.start();
        }
    }

    private void endPractice(float score) {
        if (mAutoPlayListener != null) {
            mAutoPlayListener.onPianoAutoPlayEnd();
        }
        // The cast requires the view to live in an Activity, because the cancel button finishes
        // it.
        final Activity activity = (Activity) getContext();
        ScoreDialog dialog = new ScoreDialog(activity);
        dialog.setOnClickAgainListener(new ScoreDialog.OnClickAgainListener() {
            @Override
            public void onClickAgain(DialogInterface dia) {
                dia.dismiss();
                PractiseActivity.mInstance.mAutoPlayHandler.sendEmptyMessage(1);
            }
        });
        dialog.setOnClickCancelListener(new ScoreDialog.OnClickCancelListener() {
            @Override
            public void onClickCancel(DialogInterface dia) {
                dia.dismiss();
                activity.finish();
            }
        });
        dialog.show();
        dialog.setScore(score);
        // One star per 20 points, truncated. For example, 80 gives 4 and 79.9 gives 3.
        dialog.setStar((int) (score / 20));
    }
}
