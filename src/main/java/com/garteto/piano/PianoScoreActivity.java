/*
 * Shows a list of nineteen songs that the user can open for practice or play, each row backed by a
 * note list parsed from a JSON asset. onCreate covers the screen with a blocking progress dialog,
 * wires the views, and builds the rows from stored star values and unlock progress. The sheets are
 * then parsed on a worker thread into mList, whose index i lines up with row i of mPianoList. Row
 * taps arrive through the adapter callbacks playClick and playPractice, which start another
 * activity with that song's notes as the "sheet" extra. onResume rebuilds the rows and sets the
 * banner and lock state from the purchase check.
 */
package com.garteto.piano;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.base.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.PianoView;

import java.util.ArrayList;

public class PianoScoreActivity extends BaseActivity implements View.OnClickListener, PianoScoreAdapter.playStateListener, OnPianoListener, OnGetWhiteBlackKey, OnLoadAudioListener {

    private static final String TAG = "PianoScoreActivity";
    ListView mListView;
    ImageView ivBack;
    PianoScoreAdapter mScoreAdapter;
    /**
     * Rows shown by the adapter, one per song in the same order as the asset array in initSheet.
     * onResume clears and refills it, and the adapter is given this same list object.
     */
    ArrayList<PianoScoreBean> mPianoList = new ArrayList<>();
    /**
     * Parsed note lists, one per asset file. Index i must match row i of mPianoList because
     * playClick and playPractice read both with the same position.
     */
    ArrayList<ArrayList<AutoPlayEntity>> mList = new ArrayList<>();
    /**
     * Scratch state for initSheet. Each loop iteration replaces both, and the list reference is
     * then kept inside mList.
     */
    private ArrayList<AutoPlayEntity> mSheetList = null;
    Sheet sheet;
    MediaPlayer mediaPlayer;
    /**
     * Stored unlock progress read from the "position" preference, defaulting to 0. In the
     * unpurchased branch of initData it decides which rows get the final constructor flag.
     */
    int position;
    public PianoView pv;
    /**
     * Set in onCreate to the most recent instance, cleared when that one is destroyed.
     */
    public static PianoScoreActivity mInstance;
    /**
     * Non-cancelable progress dialog created in initDialog and dismissed by closeDialog after
     * parsing ends or when the activity is destroyed.
     */
    private Dialog mDialog;
    /**
     * Banner container, looked up lazily by getBannerViewContainer. onResume and onAdFailedToLoad
     * only act on it once it is non-null.
     */
    private LinearLayout mContainerBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano_score);
        mInstance = this;
        // The dialog is shown before the worker starts, so the worker's closeDialog call has a
        // dialog to dismiss. Because it cannot be cancelled, it keeps the list covered while the
        // sheets are parsed.
        initDialog();
        // initView must run before initData, since setAdapter needs mListView and skips adapter
        // setup entirely when it is null.
        initView();
        initData();
        // Parsing all nineteen files happens off the main thread, and mList fills up in the
        // background while the dialog is showing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSheet();
                closeDialog();
            }
        }).start();
    }

    /**
     * The null and isShowing checks make repeated calls do nothing. It is called once from the
     * worker and again from onDestroy.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * progress(true, 0) gives an indeterminate spinner, so no progress value is ever updated.
     */
    private void initDialog() {
        mDialog = new MaterialDialog.Builder(this)
                .content("正在加载资源")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Turns each asset file into a list of AutoPlayEntity, one per pianosheet entry. Every entry
     * is typed WHITE and copies that entry's group, position and breakX. The array order defines
     * the song order and must match the row order in initData.
     */
    private void initSheet() {
        String[] jsonSheet = {
                "little_star.json",
                "fen_shua_jiang.json",
                "sheng_ri_ge.json",
                "xiao_mao_lv.json",
                "bai_long_ma.json",
                "huan_le_song.json",
                "chong_er_fei.json",
                "die_lian.json",
                "chu_xue.json",
                "zai_jian.json",
                "ai_mei.json",
                "qing_ting_wo.json",
                "song_bie.json",
                "yu_jian.json",
                "tong_hua.json",
                "xiao_jiu_wo.json",
                "bu_bu_gao.json",
                "the_support_of_love.json",
                "ye_de_gang_qin_qu_five.json"
        };
        for (int i = 0; i < jsonSheet.length; i++) {
            // Each file gets its own fresh list and sheet, so songs never share note entries.
            mSheetList = new ArrayList<>();
            sheet = null;
            // A null or empty result leaves sheet null, so this file produces an empty list.
            String json = PractiseActivity.getJson(jsonSheet[i], PianoScoreActivity.this);
            if (json != null && json.length() > 0) {
                Gson gson = new Gson();
                sheet = gson.fromJson(json, Sheet.class);
            }
            // A sheet with a missing or empty pianosheet also produces an empty list rather than
            // being skipped.
            if (sheet != null && sheet.getPianosheet() != null) {
                if (sheet.getPianosheet().size() > 0) {
                    for (int j = 0; j < sheet.getPianosheet().size(); j++) {
                        mSheetList.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE,
                                sheet.
                                        getPianosheet().
                                        get(j).
                                        getGroup(), sheet.
                                getPianosheet().
                                get(j).
                                getPosition(), sheet.
                                getPianosheet().
                                get(j).
                                getBreakX()));
                    }
                }
            }
            // The list is added even when empty, so indices stay aligned with the rows. For
            // example, if file 2 fails to parse, mList.get(2) is an empty list and the song at row
            // 3 is still at index 3.
            mList.add(mSheetList);
        }
    }

    /**
     * Builds one row per song with its stored star value, read from the "starN" preference where N
     * is the row index, defaulting to 0f. When the purchase check passes, every row gets false for
     * the final flag. Otherwise, row i gets position < i.
     */
    private void initData() {
        if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小星星", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star0", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "粉刷匠", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star1", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "生日歌", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star2", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小毛驴", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star3", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "白龙马", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star4", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "欢乐颂", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star5", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "虫儿飞", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star6", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "蝶恋", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star7", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "初雪", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star8", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "再见", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star9", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "暧昧", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star10", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "倾听我", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star11", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "送别", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star12", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "遇见", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star13", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "童话", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star14", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小酒窝", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star15", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "步步高", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star16", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "爱的供养", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star17", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "夜的钢琴曲5", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star18", Float.valueOf(0)), "演奏", "练习", false, false));
        } else {
            // For example, if position is 3, rows 0 through 3 get false and rows 4 through 18 get
            // true. Row 0 is always false in both branches.
            position = (int) SharedPreferencesUtils.get(PianoScoreActivity.this, "position", 0);
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小星星", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star0", Float.valueOf(0)), "演奏", "练习", false, false));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "粉刷匠", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star1", Float.valueOf(0)), "演奏", "练习", false, position < 1));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "生日歌", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star2", Float.valueOf(0)), "演奏", "练习", false, position < 2));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小毛驴", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star3", Float.valueOf(0)), "演奏", "练习", false, position < 3));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "白龙马", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star4", Float.valueOf(0)), "演奏", "练习", false, position < 4));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "欢乐颂", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star5", Float.valueOf(0)), "演奏", "练习", false, position < 5));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "虫儿飞", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star6", Float.valueOf(0)), "演奏", "练习", false, position < 6));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "蝶恋", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star7", Float.valueOf(0)), "演奏", "练习", false, position < 7));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "初雪", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star8", Float.valueOf(0)), "演奏", "练习", false, position < 8));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "再见", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star9", Float.valueOf(0)), "演奏", "练习", false, position < 9));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "暧昧", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star10", Float.valueOf(0)), "演奏", "练习", false, position < 10));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "倾听我", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star11", Float.valueOf(0)), "演奏", "练习", false, position < 11));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "送别", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star12", Float.valueOf(0)), "演奏", "练习", false, position < 12));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "遇见", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star13", Float.valueOf(0)), "演奏", "练习", false, position < 13));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "童话", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star14", Float.valueOf(0)), "演奏", "练习", false, position < 14));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "小酒窝", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star15", Float.valueOf(0)), "演奏", "练习", false, position < 15));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "步步高", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star16", Float.valueOf(0)), "演奏", "练习", false, position < 16));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "爱的供养", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star17", Float.valueOf(0)), "演奏", "练习", false, position < 17));
            mPianoList.add(new PianoScoreBean(R.drawable.four_icon_play, "夜的钢琴曲5", "", (Float) SharedPreferencesUtils.get(PianoScoreActivity.this, "star18", Float.valueOf(0)), "演奏", "练习", false, position < 18));
        }
        // The adapter is rebuilt on every call, so each onResume replaces it with a new one over
        // the refilled list.
        setAdapter();
    }

    /**
     * Sets a one-pixel black divider and attaches a fresh adapter. When the list is empty, no
     * adapter is set and any earlier adapter stays in place.
     */
    private void setAdapter() {
        if (mListView != null) {
            mListView.setDivider(new ColorDrawable(Color.BLACK));
            mListView.setDividerHeight(1);
            if (mPianoList.size() > 0) {
                mScoreAdapter = new PianoScoreAdapter(PianoScoreActivity.this, mPianoList);
                mListView.setAdapter(mScoreAdapter);
            }
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lvListView);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        pv = (PianoView) findViewById(R.id.pv);
        // pv is registered as a click target, but onClick only handles ivBack, so clicks on pv
        // have no effect here. The three PianoView listeners below are empty as well.
        pv.setOnClickListener(this);
        pv.setPianoListener(this);
        pv.setOnGetWhiteBlackKey(this);
        pv.setLoadAudioListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * Required by the adapter's listener interface, but it does nothing here.
     */
    @Override
    public void playState(boolean isPlaying, int mCurrentPosition) {

    }

    /**
     * Saves the tapped row as "currentPosition", then chooses the next screen. A row with the flag
     * clear opens PractiseActivity. A flagged row opens PractiseActivity only if the purchase
     * check passes, and otherwise opens DialogActivity without any sheet.
     */
    @Override
    public void playClick(int currentPosition) {
        Log.i("goujiba", "playPractice");
        position = (int) SharedPreferencesUtils.get(this, "position", 0);
        SharedPreferencesUtils.put(this, "currentPosition", currentPosition);
        PianoScoreBean model = mPianoList.get(currentPosition);
        if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            SharedPreferencesUtils.put(this, "position", position);
        }
        if (model.isVIP()) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(PianoScoreActivity.this)) {
                Intent intent = new Intent(this, PractiseActivity.class);
                // The sheet extra is attached only once mList has entries. It is looked up by the
                // same index as the row, relying on the shared ordering.
                if (mList.size() > 0) {
                    intent.putExtra("sheet", mList.get(currentPosition));
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DialogActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, PractiseActivity.class);
            if (mList.size() > 0) {
                intent.putExtra("sheet", mList.get(currentPosition));
            }
            startActivity(intent);
        }
    }

    @Override
    public void playPractice(int currentPosition) {
        Log.i("goujiba", "playPractice");
        Intent intent = new Intent(this, PlayActivity.class);
        if (mList.size() > 0) {
            intent.putExtra("sheet", mList.get(currentPosition));
        }
        startActivity(intent);
    }

    /**
     * This and the following listener methods are required by the interfaces the class implements,
     * and none of them has a body here.
     */
    @Override
    public void onPianoInitFinish() {
    }


    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView imageView) {

    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> mWhitegroupKeys, ArrayList<PianoKey[]> mBlackgroupKeys) {

    }

    @Override
    public void loadPianoAudioStart() {

    }

    @Override
    public void loadPianoAudioFinish() {

    }

    @Override
    public void loadPianoAudioError(Exception e) {

    }

    @Override
    public void loadPianoAudioProgress(int progressOfAll) {

    }

    @Override
    protected void onStop() {
        // Stops any automatic playback on the keyboard view before the activity leaves the screen,
        // ahead of the superclass teardown.
        if (pv != null) {
            pv.stopAutoPlay();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (pv != null) {
            pv.stopAutoPlay();
        }
        // Dismisses the dialog here as well, in case the activity is destroyed before the worker
        // thread reaches its own closeDialog call.
        closeDialog();
        // The identity check keeps a newer instance from being cleared if it has already replaced
        // this one in mInstance.
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    // ---------- AD ---------- //
    @Override
    public void onAdFailedToLoad(BannerViewAdapter bannerView, int errorCode) {
        // INVISIBLE rather than GONE, so the container keeps its layout space after a failed ad
        // load.
        super.onAdFailedToLoad(bannerView, errorCode);
        if (mContainerBannerView != null) {
            mContainerBannerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached, so later calls and onResume reuse the same container.
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt from the stored unlocks and stars, which a practice round may have changed.
        mPianoList.clear();
        // Besides refilling mPianoList, this also installs a new adapter through setAdapter, so
        // mScoreAdapter below refers to that new adapter.
        initData();

        // Everything in this block, including the row-flag reset and adapter refresh, runs only
        // after getBannerViewContainer has looked up the container.
        if (mContainerBannerView != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                mContainerBannerView.setVisibility(View.GONE);
                // When the purchase check passes, every row's flag is cleared and the adapter is
                // told to redraw. A purchase made while this screen was stopped therefore shows on
                // return.
                for (PianoScoreBean bean : mPianoList) {
                    bean.setVIP(false);
                }
                mScoreAdapter.notifyDataSetChanged();
            } else {
                // When the purchase check fails, the banner is shown again, and the rows keep the
                // flags that initData derived from the stored progress.
                mContainerBannerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
