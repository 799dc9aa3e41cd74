/*
 * Runs a practice round on a full-screen piano. PianoView turns the sheet from the intent into
 * note images, and pressing a note's key while its image sits between a guide line and the piano
 * scores a point. onResume calls initSheetList, which posts a delayed message. The handler then
 * runs autoPlay, which resets the score, gets the note images, starts practice and scrolls to the
 * first note. Key presses reach onPianoItemClick, which checks the first image for that key
 * against the hit zone. The seek bar and the auto-scroll callback both go through scroll, which
 * maps progress from 0 to 100 to a pixel offset in a HorizontalScrollView the user cannot drag.
 */
package com.garteto.piano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.base.BaseActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnAutoScrollListener;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoAutoPlayListener;
import com.garteto.piano.listener.OnPianoItemListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.view.PianoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PractiseActivity extends BaseActivity implements OnPianoListener, OnLoadAudioListener, SeekBar.OnSeekBarChangeListener, OnAutoScrollListener, OnGetWhiteBlackKey, View.OnClickListener, OnPianoAutoPlayListener, OnPianoItemListener {

    private static final String TAG = "PractiseActivity";
    private ImageView mBackIv;
    private MaterialDialog mDialog;
    private PianoKey mKey;
    /**
     * Visible piano width as a percentage of the whole keyboard. It is computed on the first click
     * and stays 0 until that computation succeeds.
     */
    private int scrollProgress = 0;
    public SeekBar seekBar;
    public PianoView pianoView;
    private View mLine;
    private ArrayList<AutoPlayEntity> mSheetList = null;
    private List<ImageView> imgs;
    public static PractiseActivity mInstance;
    /**
     * Hit count for the current round. autoPlay resets it and redBroken increments it, and each
     * change is also stored as a float under key "score" in the "score" preferences.
     */
    public static int score;

    private LinearLayout mContainerBannerView;

    SharedPreferences sp;

    /**
     * Handles message code 1, posted 2000 ms after initSheetList, by running autoPlay; any other
     * code is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler mAutoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    autoPlay();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practise);
        mInstance = this;
        initView();
        sp = this.getSharedPreferences("score",MODE_PRIVATE);
        pianoView = (PianoView) findViewById(R.id.pv);
        pianoView.setSoundPoolMaxStream(10);
        seekBar = (SeekBar) findViewById(R.id.sb);

        mBackIv = (ImageView) findViewById(R.id.iv_back);
        btnMusic = (Button) findViewById(R.id.iv_music);
        rlDropArea = (RelativeLayout) findViewById(R.id.rlDropArea);
        scrollView = (HorizontalScrollView) findViewById(R.id.sl);
        // Returning true consumes every touch, so the user cannot drag the scroll view; only
        // scroll() and onProgressChanged move it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        pianoView.setAutoScrollListener(this);
        pianoView.setOnGetWhiteBlackKey(this);
        pianoView.setOnPianoItemListener(this);
        pianoView.setAutoScrollListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        btnMusic.setOnClickListener(this);
        mBackIv.setOnClickListener(this);

        String fileName    = "little_star_.json";            // 文件名
        String jsonData    = getJson(fileName, this);          // 获取json数据

        Gson        gson   = new Gson();
        Sheet json = gson.fromJson(jsonData, Sheet.class);



    }


    private static final String CONFIG_FILE_NAME = "simple_little_star_config";
    private static final boolean USE_CONFIG_FILE = false;
    private static final long LITTER_STAR_BREAK_LONG_TIME = 1000;
    private static final long LITTER_STAR_BREAK_SHORT_TIME = 500;
    private int mPianoWidth;
    private HorizontalScrollView scrollView;
    private boolean isPlay = false;
    private Button btnMusic;
    public static RelativeLayout rlDropArea;
    /**
     * Starts a round. The score is reset in memory and in preferences before the note images are
     * built, so a round restarted by the handler never carries an old score over.
     */
    private void autoPlay() {
        score=0;
        sp.edit().putFloat("score",0).apply();
        mPianoWidth = pianoView.getLayoutWidth();

        // imgs is shared with onPianoItemClick and redBroken, which remove images from it once
        // they are scored.
        imgs = pianoView.getAllImages(mSheetList);

        pianoView.practice(imgs);
        float moveTo = 0;
        // With no images, moveTo stays 0 and the view scrolls to the left end.
        if (imgs != null && imgs.size() > 0){
        ImageView imageView = imgs.get(0);
        PianoKey pianoKey = (PianoKey) imageView.getTag();
        // The first image's tag must be a PianoKey; its first key area's horizontal centre becomes
        // the scroll target.
        moveTo = pianoKey.getAreaOfKey()[0].centerX();
        }
        // The target is a percentage of the piano width, for example a centre of 750 on a 3000 px
        // piano gives (750 / 3000) * 100 = 25. Changing the progress also fires onProgressChanged.
        seekBar.setProgress((int) (moveTo / pianoView.getPianoWidth() * 100));
        // Scrolls directly as well, which covers the case where the seek bar already held that
        // value and fired no change.
        pianoView.scroll((int) (moveTo / pianoView.getPianoWidth() * 100));

    }

    private void initView() {
        mLine = findViewById(R.id.line);

    }

    /**
     * Lines are appended with no separator, so the JSON comes back as one line. On IOException the
     * stack trace is printed and the method returns whatever was read before the failure.
     */
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs each time the window regains focus, not only the first time; it moves the piano
        // view but leaves the seek bar as it was.
        if (hasFocus) {
            pianoView.scroll(81);
        }
    }

    private void initSheetList() {
        // Unchecked cast of the intent extra. If the extra is absent, the list stays null and
        // every later onResume calls this again and posts another delayed start.
        mSheetList= (ArrayList<AutoPlayEntity>) getIntent().getSerializableExtra("sheet");

        mAutoPlayHandler.sendEmptyMessageDelayed(1,2000);
    }


    @Override
    public void onPianoInitFinish() {

    }

    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView imageView) {

    }


    @Override
    public void loadPianoAudioStart() {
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
        // The dialog is closed before the toast, so the error message is not shown behind a
        // blocking dialog.
        closeDialog();
        Toast.makeText(getApplicationContext(), "资源加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        Log.e("TAG", "progress:" + progress);
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        pianoView.scroll(progress);
        // The scroll call on the next line sets the scroll view's final position, replacing this
        // raw offset.
        scrollView.scrollTo(progress,0);
        scroll(progress);
    }

    public void scroll(int progress) {
        int mPosition = 0;

        // The 0 and 100 cases give the exact ends without float rounding. For example, with a 3000
        // px piano and a 1000 px layout, 100 maps to 2000 and 50 maps to 0.5 * 2000 = 1000.
        switch (progress) {
            case 0:
                mPosition = 0;
                break;
            case 100:
                mPosition = pianoView.getPianoWidth() - pianoView.getLayoutWidth();
                break;
            default:
                mPosition = (int) (progress / 100.0F * (pianoView.getPianoWidth() - pianoView.getLayoutWidth()));
                break;
        }
        scrollView.scrollTo(mPosition, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }




    @Override
    protected void onResume() {
        // Only the first resume starts the round; a later one leaves it running.
        if (mSheetList == null) initSheetList();
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Computed on the first click only, with integer division: for example 1000 * 100 / 3000 =
        // 33. If the piano width is still 0, the ArithmeticException is swallowed and the next
        // click tries again.
        if (scrollProgress == 0) {
            try {
                scrollProgress = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
            } catch (Exception e) {
            }
        }

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void blueBroken(ImageView img) {
        img.setImageResource(R.drawable.broken_blue);
        AnimationDrawable adLeft = (AnimationDrawable) img.getDrawable();
        adLeft.start();
        imgs.remove(img);
    }

    /**
     * Swaps in the red break animation and removes the image from imgs, so the same note cannot
     * score twice.
     */
    private void redBroken(ImageView img) {
        img.setImageResource(R.drawable.broken_red);
        AnimationDrawable adLeft = (AnimationDrawable) img.getDrawable();
        adLeft.start();
        // The point counts only if the animation is running after start(); the stored float
        // mirrors the static int.
        if(adLeft.isRunning()){
            score = score+1;
            sp.edit().putFloat("score",score).apply();
            Log.d("score", "redBroken: " + score);
        }

        imgs.remove(img);

    }
    private float convertDpToPixel(float dp) {
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
    @Override
    public void onPianoAutoPlayStart() {
        // Turns off click handling on the piano view while auto-play runs.
        pianoView.setClickable(false);
        pianoView.setOnClickListener(null);
        Toast.makeText(this, "onPianoAutoPlayStart", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPianoAutoPlayEnd() {
        Toast.makeText(this, "onPianoAutoPlayEnd", Toast.LENGTH_SHORT).show();
        isPlay = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        if (pianoView != null) {
            pianoView.stopAutoPlay();
        }
        mAutoPlayHandler.removeCallbacksAndMessages(null);
        closeDialog();
        // Both static fields refer to this activity or its views, so both are cleared, but only
        // while mInstance still points at this instance.
        if (mInstance == this) {
            mInstance = null;
            rlDropArea = null;
        }
        super.onDestroy();
    }


    /**
     * 自动播放或弹奏时的滚动监听
     * @param progress
     */
    @Override
    public void autoScrollListener(int progress) {
        // Auto-scroll from PianoView moves only the scroll view; the seek bar is not updated.
        scroll(progress);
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
    public void onPianoItemClick(PianoKey pianoKey) {

        // Once an image for the pressed key has been checked, isRemove stops later images for that
        // key from being examined.
        boolean isRemove=false;

        if (imgs != null && imgs.size() > 0){
            for (ImageView img : imgs){
                if(!isRemove) {

                    PianoKey key = (PianoKey) img.getTag();
                    // Keys match on group and position in group, not on object identity.
                    if (pianoKey.getGroup() == key.getGroup() && pianoKey.getPositionOfGroup() == key.getPositionOfGroup()) {
                        // Hit window in pixels: Y from 90 px above the guide line's top down to
                        // the piano view's top. For example, with the line top at 600 and the
                        // piano top at 700, Y = 650 scores and Y = 500 does not. A miss still ends
                        // the search and leaves the image in imgs.
                        if (mLine.getTop() - 90 <= img.getY() && img.getY() <= (pianoView.getTop())) {
                            redBroken(img);

                            Log.d("abc", "onPianoItemClick: "+img.getHeight());
                        }
                        isRemove = true;

                    }
                }
            }
        }
        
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
        // The container is looked up once and cached; unlike PlayActivity, it is never hidden here
        // before it is returned.
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }
}
