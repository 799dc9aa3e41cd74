/*
 * Shows a full-screen piano that plays back a sheet passed in through the intent. onCreate wires
 * the seek bar, the back button and the PianoView listeners. It then reads the "sheet" extra and
 * posts a delayed message; the handler for that message starts auto-play and lines the piano's
 * scroll up with the seek bar. PianoView reports audio loading through callbacks that open and
 * close a blocking progress dialog, and the seek bar drives the piano's scroll position. onDestroy
 * stops playback, drops pending messages and clears the static instance.
 */
package com.garteto.piano;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.base.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.view.PianoView;

import java.util.ArrayList;

public class PlayActivity extends BaseActivity implements OnPianoListener, OnGetWhiteBlackKey, View.OnClickListener, OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, OnAutoScrollListener {

    private PianoView mPv;
    private ImageView mIvBack;
    private SeekBar mSb;
    public static PlayActivity mInstance;
    private Button mIvMusic;
    private MaterialDialog mDialog;
    private ArrayList<AutoPlayEntity> mSheetList;
    private LinearLayout mContainerBannerView;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity, the main thread. Only message code 1 is handled; any other code
     * is ignored.
     */
    private Handler mAutoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
               // Runs one second after initSheetList posts message 1. The sheet list is null if
               // the intent carried no "sheet" extra.
               mPv.autoPlay(mSheetList, Config.PlayMode.play);
                    // Applies the seek bar's current progress again after playback starts, so the
                    // visible part of the keyboard matches the slider.
                    mPv.  scroll(mSb.getProgress());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this stays ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        mInstance = this;
        initView();
        initSheetList();
    }

    private void initSheetList() {
        // Unchecked cast: the extra must be an ArrayList of AutoPlayEntity or this throws
        // ClassCastException. An absent extra gives null.
        mSheetList = (ArrayList<AutoPlayEntity>) getIntent().getSerializableExtra("sheet");

    // mAutoPlayHandler handles message 1 after 1000 ms; onDestroy removes it if the activity
    // finishes first.
    mAutoPlayHandler.sendEmptyMessageDelayed(1,1000);
}


    private void initView() {
        mSb = (SeekBar) findViewById(R.id.sb);
        mSb.setOnSeekBarChangeListener(this);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mIvMusic = (Button) findViewById(R.id.iv_music);
        mIvMusic.setOnClickListener(this);
        initPianoView();
    }

    private void initPianoView() {
        mPv = (PianoView) findViewById(R.id.pv);
        mPv.setOnClickListener(this);
        mPv.setPianoListener(this);
        mPv.setOnGetWhiteBlackKey(this);
        mPv.setLoadAudioListener(this);
        mPv.setAutoScrollListener(this);
        // Lines the piano's first scroll up with the seek bar's starting progress before the user
        // touches it.
        mPv.scroll(mSb.getProgress());
    }



    /**
     * Does nothing when no dialog has been created or it is already hidden, so the load callbacks
     * and onDestroy can all call it.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    @Override
    public void onPianoInitFinish() {

    }

    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView img) {

    }






    @Override
    protected void onDestroy() {
        closeDialog();
        if (mPv != null) {
            mPv.stopAutoPlay();
        }
        // A null token removes every pending message and callback, which cancels an auto-play
        // start that has not run yet.
        mAutoPlayHandler.removeCallbacksAndMessages(null);
        // Guarded so that destroying an older instance does not clear a newer PlayActivity that
        // has already replaced mInstance.
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys, ArrayList<PianoKey[]> blackPianoKeys) {

    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = Math.round(px * (DisplayMetrics.DENSITY_DEFAULT / displayMetrics.xdpi));
        return dp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_back:

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Passes every progress change straight to the piano view, whether the user or code moved
        // the slider.
        mPv.scroll(progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void loadPianoAudioStart() {
        // A non-cancelable, indeterminate dialog blocks input while audio loads; the finish and
        // error callbacks both close it through closeDialog.
        mDialog = new MaterialDialog.Builder(this)
                .content("正在加载资源")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void loadPianoAudioFinish() {
        closeDialog();
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        // On failure the user gets a short toast, and the dialog is closed so the screen is not
        // left blocked.
        Toast.makeText(getApplicationContext(), "初始化失败", Toast.LENGTH_SHORT).show();
        closeDialog();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {

    }




    /**
     * 自动播放或弹奏时的滚动监听
     * @param progress
     */
    @Override
    public void autoScrollListener(int progress) {
        Log.d("abc", "autoScrollListener: " + progress);


    }
    /**
     * Hides the banner area after a failed ad load, so the empty container takes no space.
     */
    @Override
    public void onAdFailedToLoad(BannerViewAdapter banner, int errorCode) {
        super.onAdFailedToLoad(banner, errorCode);
        if (mContainerBannerView != null) {
            mContainerBannerView.setVisibility(View.GONE);
        }
    }
    @Override
    protected ViewGroup getBannerViewContainer() {
        LinearLayout bannerViewContainer = null;
        // If the product is not marked valid, the banner container is returned visible. Otherwise
        // it is hidden with GONE and still returned.
        if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            if (mContainerBannerView == null) {
                mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
            }
            bannerViewContainer = mContainerBannerView;
        } else {
            if (mContainerBannerView == null) {
                mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
                mContainerBannerView.setVisibility(View.GONE);
                bannerViewContainer = mContainerBannerView;
            } else {
                mContainerBannerView.setVisibility(View.GONE);
                bannerViewContainer = mContainerBannerView;
            }
        }
        // Both branches look the container up once and cache it, so the base class always receives
        // the same LinearLayout.
        return bannerViewContainer;
    }
}
