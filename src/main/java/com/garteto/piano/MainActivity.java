/*
 * Runs the main piano screen. It connects the piano view, a seek bar that scrolls the keyboard,
 * and buttons that open settings, the recording list, the score screen and a subscription page.
 * The record button starts and stops an AudioRecoderUtils recording after a runtime-permission
 * check, and the button blinks while recording. When onStop(String) delivers the saved file's
 * path, a rename dialog lets the user give the file a new name under PATH. Piano audio loading
 * shows a progress dialog that can't be cancelled, and both the banner and the back-key exit
 * prompt depend on whether the purchased product is valid.
 */
package com.garteto.piano;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mobstat.StatService;
import com.jakewharton.rxbinding2.view.RxView;
import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.base.BaseActivity;
import com.lafonapps.common.rate.AppRateButton;
import com.lafonapps.common.update.VersionAutoUpdater;
import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnGetWhiteBlackKey;
import com.garteto.piano.listener.OnLoadAudioListener;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.utils.FileUtils;
import com.garteto.piano.view.HintDialog;
import com.garteto.piano.view.PianoView;
import com.garteto.piano.view.RedTipImageButton;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for the piano view, the recorder, the seek bar and the rename
 * dialog's views, so all of their callbacks arrive on the main screen's methods.
 */
public class MainActivity extends BaseActivity implements OnPianoListener, OnGetWhiteBlackKey, View.OnClickListener,OnLoadAudioListener, AudioRecoderUtils.OnAudioStatusUpdateListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private RelativeLayout mLlTop;
    private ImageView mIvList;
    private ImageView mIvMusic;
    private SeekBar mSb;
    private ImageView mIvRecord;
    private PianoView mPv;
    RedTipImageButton mIvSet;
    private AppRateButton mIvRate;
    /**
     * Created with the activity and handed this activity as its status listener in initView, so
     * its callbacks can reach onStop and onUpdate.
     */
    AudioRecoderUtils recoderUtils = new AudioRecoderUtils();
    /**
     * The trailing slash lets PATH plus a bare file name form a full path, for example PATH +
     * "a.amr" points to PianoRecord/a.amr on external storage.
     */
    static final String PATH = Environment.getExternalStorageDirectory() + "/PianoRecord/";
    /**
     * Flipped after each start or stop, so it tells the record handler which of the two actions
     * the next tap performs.
     */
    boolean isRecording = false;
    RxPermissions rxPermissions;
    ObjectAnimator animator;
    /**
     * Shared flag for the rename check in onClick; it is set when a name clash is found and reset
     * just before returning, so it is false again at the start of the next confirm.
     */
    boolean isExist = false;
    /**
     * Path of the last finished recording, set in onStop and used as the source of the rename.
     */
    String recordFilePath = "";
    private MaterialDialog mDialog;
    private HintDialog hintDialog;
    private LinearLayout mContainerBannerView;
    private Dialog dialogRename;
    private EditText etDirName;
    private TextView tvCancel;
    private TextView tvQueDing;
    private ImageView mIvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the no-title feature request and the fullscreen flags must be applied before
        // setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before setListener, because setListener needs rxPermissions, which
        // initView creates.
        VersionAutoUpdater.autoUpdateOnce(this);
        initView();
        setListener();
    }


    /**
     * The three permission-guarded buttons request audio recording and storage access first, and
     * they continue only if every permission is granted; otherwise openSetting is shown.
     */
    private void setListener() {
        // throttleFirst passes only the first tap in each one-second window, so a double tap opens
        // the settings screen once.
        RxView.clicks(mIvSet).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        RxView.clicks(mIvMusic).compose(rxPermissions.ensure(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startActivity(new Intent(MainActivity.this, RecordingListActivity.class));
                } else {
                    openSetting();
                }
            }
        });
        // Throttling matters here because each accepted tap toggles recording, and two quick taps
        // would otherwise start and then stop it at once.
        RxView.clicks(mIvRecord).throttleFirst(1, TimeUnit.SECONDS)
                .compose(rxPermissions.ensure(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.d(TAG, "accept: a=" + aBoolean);
                        if (aBoolean) {
                            // Start path: switch the icon, start the recorder, flip the flag and
                            // begin blinking. The stop path only stops the recorder, and the
                            // blinking is ended later in onStop.
                            if (!isRecording) {
                                mIvRecord.setImageResource(R.drawable.icon_luyining);
                                recoderUtils.startRecord();
                                isRecording = !isRecording;
                                RecordAnimator();
                            } else {
                                mIvRecord.setImageResource(R.drawable.icon_luyin);
                                recoderUtils.stopRecord();
                                isRecording = !isRecording;
                            }
                        } else {
                            openSetting();
                        }
                    }
                });
        RxView.clicks(mIvList).compose(rxPermissions.ensure(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startActivity(new Intent(MainActivity.this, PianoScoreActivity.class));
                } else {
                    openSetting();
                }
            }
        });
    }

    /**
     * Called whenever a permission request in setListener is denied.
     */
    private void openSetting() {
        if ("xiaomi".equalsIgnoreCase("xiaomi")) {
            Toast.makeText(this, "请去权限管理中打开录音和读写手机储存权限", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("开启权限")
                    .setMessage("请开启必要权限，否则应用无法正常使用")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package URI opens this app's own details page in system
                            // settings, where the user can grant the permissions.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    private void initView() {
        // RxPermissions is bound to this activity, and setListener uses it to build its
        // permission-checking streams.
        rxPermissions = new RxPermissions(this);
        recoderUtils.setOnAudioStatusUpdateListener(this);
        // 初始化好评button
        mIvRate = (AppRateButton) findViewById(R.id.rate_iv);
        mIvRate.setAttachedActivity(this);
        mIvSet = (RedTipImageButton) findViewById(R.id.set_iv);
        mIvList = (ImageView) findViewById(R.id.list_iv);
        // These plain listeners are set before setListener runs; the RxView streams then install
        // their own click listeners on the same views, so taps on these buttons are handled by
        // those streams.
        mIvList.setOnClickListener(this);
        mIvMusic = (ImageView) findViewById(R.id.music_iv);
        mIvMusic.setOnClickListener(this);
        mSb = (SeekBar) findViewById(R.id.sb);
        mSb.setOnSeekBarChangeListener(this);
        mIvRecord = (ImageView) findViewById(R.id.record_iv);
        mIvRecord.setOnClickListener(this);
        mLlTop = (RelativeLayout) findViewById(R.id.llTop);

        findViewById(R.id.subScription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SubscriptionActivity.class);
                startActivity(intent);
            }
        });
        initPianoView();

    }

    /**
     * Registers this activity for piano clicks, key layout, and audio loading progress, which
     * drives the loading dialog.
     */
    private void initPianoView() {
        mPv = (PianoView) findViewById(R.id.pv);
        mPv.setOnClickListener(this);
        mPv.setPianoListener(this);
        mPv.setOnGetWhiteBlackKey(this);
        mPv.setLoadAudioListener(this);
    }

    private void RecordAnimator() {
        // Fades the record button from fully visible to transparent over one second and repeats
        // this without end until CancelAnimator stops it.
        animator = ObjectAnimator.ofFloat(mIvRecord, "alpha", 1f, 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onPianoInitFinish() {

    }

    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int positionOfGroup, ImageView imageView) {

    }

    @Override
    protected void onDestroy() {

        // Order of cleanup: stop the blink, close both dialogs, discard any recording in progress,
        // and stop the piano's auto play before the base class tears down.
        CancelAnimator();
        closeRenameDialog();
        closeDialog();

        if (recoderUtils != null) {
            recoderUtils.cancelRecord();
        }

        if (mPv != null) {
            mPv.stopAutoPlay();
        }
        super.onDestroy();
    }

    /**
     * Resets alpha to 1 so the record button is not left partly faded when the blink stops
     * mid-cycle; it does nothing if no animation is running.
     */
    private void CancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            mIvRecord.setAlpha(1f);
        }
    }

    @Override
    public void getWhiteBlackKey(ArrayList<PianoKey[]> whitePianoKeys, ArrayList<PianoKey[]> blackPianoKeys) {

    }

    /**
     * Uses the horizontal physical density; for example, 10 dp at xdpi 320 gives 10 × (320 / 160)
     * = 20 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    private int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The inverse of dpToPx; 20 px at xdpi 320 gives 20 × (160 / 320) = 10 dp.
        int dp = Math.round(px * (DisplayMetrics.DENSITY_DEFAULT / displayMetrics.xdpi));
        return dp;
    }

    public File[] getFiles(String path) {
        File dir = new File(path);
        // listFiles returns null when the path is not a readable directory, so callers must handle
        // null.
        File files[] = dir.listFiles();
        return files;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the rename dialog's views, which showRenameDialog registers with
        // this activity.
        switch (v.getId()) {
            case R.id.etDirName:
                etDirName.setFocusable(true);
                etDirName.requestFocus();
                etDirName.setSelectAllOnFocus(true);
                // Puts the cursor at the end of the current text.
                etDirName.setSelection(etDirName.getText().length());
                break;
            case R.id.tvCancel:
                closeRenameDialog();
                break;
            case R.id.tvQueDing:
                String newName = etDirName.getText().toString();
                String newPath = PATH + newName;
                // A new name that produces the recording's current path counts as already
                // existing. Otherwise every file in PATH is compared by absolute path, and the
                // loop stops at the first match.
                if (!recordFilePath.equals(newPath)) {
                    List<File> files = FileUtils.listFilesInDir(new File(PATH));
                    if (files != null) {
                        for (int i = 0; i < files.size(); i++) {
                            String filePath = files.get(i).getAbsolutePath();
                            if (newPath.equals(filePath)) {
                                isExist = true;
                                Toast.makeText(MainActivity.this, "文件已存在", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                } else {
                    isExist = true;
                    Toast.makeText(MainActivity.this, "文件已存在", Toast.LENGTH_SHORT).show();
                }
                // On a clash the dialog stays open so the user can enter another name, and the
                // flag is cleared for the next attempt.
                if (isExist) {
                    isExist = false;
                    return;
                }
                // The dialog closes only on a successful rename; on failure it stays open with an
                // error toast.
                boolean b = FileUtils.renameFile(recordFilePath, PATH + newName);
                if (b) {
                    closeRenameDialog();
                    Toast.makeText(MainActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onStartRecord() {
        // Posts to the UI thread because the recorder may report from a background thread; the
        // posted task currently does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onUpdate(double db, long time) {

    }

    private void showRenameDialog(){
        // A new dialog and new views are built on every call, so etDirName always refers to the
        // field in the dialog shown most recently.
        dialogRename = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflateRename = LayoutInflater.from(this).inflate(R.layout.dir_rename, null);
        etDirName = (EditText) inflateRename.findViewById(R.id.etDirName);
        tvCancel = (TextView) inflateRename.findViewById(R.id.tvCancel);
        tvQueDing = (TextView) inflateRename.findViewById(R.id.tvQueDing);

        etDirName.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvQueDing.setOnClickListener(this);

        dialogRename.setContentView(inflateRename);
        Window dialogWindow = dialogRename.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With centre gravity, y moves the dialog 20 pixels away from the exact centre.
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        // Touching outside does not dismiss it, so the user has to confirm or cancel.
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.show();
    }

    private void closeRenameDialog(){
        if (dialogRename != null && dialogRename.isShowing()) {
            dialogRename.dismiss();
        }
    }

    /**
     * Receives the finished recording's path, ends the blink started when recording began, and
     * asks for a name.
     */
    @Override
    public void onStop(String filePath) {
        Log.d(TAG, "onStop: filePath=" + filePath);
        recordFilePath = filePath;
        CancelAnimator();
        showRenameDialog();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("jwl", "onProgressChanged: " + progress);
        if (mPv != null) {
            // The seek bar's progress value is passed directly to the piano view as its scroll
            // position.
            mPv.scroll(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container is only known after getBannerViewContainer has run. It is made invisible
        // rather than removed, so it keeps its space in the layout.
        if (mContainerBannerView != null) {
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                mContainerBannerView.setVisibility(View.INVISIBLE);
            } else {
                mContainerBannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void closeDialog() {
        // The seek bar position is re-applied to the piano view only when a loading dialog was
        // actually showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mPv.scroll(mSb.getProgress());
        }
    }

    @Override
    public void loadPianoAudioStart() {
        // An indeterminate progress dialog that can't be cancelled holds the screen until loading
        // finishes or fails, and either outcome closes it through closeDialog.
        mDialog = new MaterialDialog.Builder(this)
                .content("正在加载资源")
                .progress(true, 0)
                .cancelable(false).show();
    }

    @Override
    public void loadPianoAudioFinish() {
        closeDialog();
    }

    @Override
    public void loadPianoAudioError(Exception e) {
        closeDialog();
    }

    @Override
    public void loadPianoAudioProgress(int progress) {

    }


    /**
     * Hides the banner area when an ad fails to load, keeping its space in the layout.
     */
    @Override
    public void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode) {
        super.onAdFailedToLoad(adapter, errorCode);
        if (mContainerBannerView != null) {
            mContainerBannerView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Finds the container the first time it is needed and caches it. For a valid purchase the
     * container is returned with visibility GONE, so no banner space is shown.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        //内购成功，隐藏横幅
        if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            if (mContainerBannerView == null) {
                mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
            }
            return mContainerBannerView;
        } else {
            if (mContainerBannerView == null) {
                mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
                mContainerBannerView.setVisibility(View.GONE);
                return mContainerBannerView;
            } else {
                mContainerBannerView.setVisibility(View.GONE);
                return mContainerBannerView;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. nextInt(2) yields 0 or 1, so for users without a valid
        // product about half of back presses show the prompt and the rest finish at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Random random = new Random();
            int i = random.nextInt(2);
            Log.i("caonima", "i: " + i);
            if (!AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MainActivity.this)) {
                if (i == 1){
                    hintDialog = new HintDialog(this);
                    hintDialog.setYesOnclickListener(new HintDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // Each prompt button logs a Baidu Mobile Stats event before it acts.
                            StatService.onEvent(MainActivity.this, "主界面-退出时弹窗-好，去挑战按钮", "mainactivitybackgochallenge", 1);
                            Intent intent = new Intent(MainActivity.this, PianoScoreActivity.class);
                            startActivity(intent);
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.setNoOnclickListener(new HintDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            StatService.onEvent(MainActivity.this, "主界面-退出时弹窗-下次再说按钮", "mainactivitybacknexttimesay", 1);
                            finish();
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }else {
                    finish();
                }
            }else {
                finish();
            }
        }
        // Returns false for every key, including back after it has been handled.
        return false;
    }
}
