/*
 * Lists the recordings in the PianoRecord folder on external storage, newest first, and lets the
 * user play, rename or delete them. initData scans the folder on a worker thread and hands the
 * lists to mHandler, which binds a fresh RecordingListAdapter; a rename or delete sends message 1
 * to scan again. The adapter calls back through playState and editClick, which store the row index
 * in mPosition. onPlay, the delete confirmation and the rename check all read fileList at that
 * index. mList feeds the rows and fileList holds names, dates and paths in the same order, so one
 * index means the same recording in both.
 */
package com.garteto.piano;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.ad.adapter.BannerViewAdapter;
import com.lafonapps.common.base.BaseActivity;
import com.garteto.piano.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements the adapter's callback interface so rows can report play toggles and edit taps here;
 * View.OnClickListener serves the back arrow and every dialog button through one switch on view
 * id.
 */
public class RecordingListActivity extends BaseActivity implements View.OnClickListener, RecordingListAdapter.playStateListener {

    private static final String TAG = "RecordingListActivity";
    /**
     * Folder that is scanned for recordings and is also the base for renamed paths, so a rename to
     * "a" targets PATH + "a" in this same folder.
     */
    static final String PATH = Environment.getExternalStorageDirectory() + "/PianoRecord/";

    ListView mListView;
    ImageView ivBack;
    ArrayList<PianoRecordingListBean> mList = new ArrayList<>();
    ArrayList<RecordFileBean> fileList = new ArrayList<>();
    RecordingListAdapter mRecordingListAdapter;
    private Handler mHandler;

    /**
     * Row last reported by the adapter; it stays -1 until the first playState or editClick, and
     * the play, rename and delete steps index fileList with it.
     */
    int mPosition = -1;
    /**
     * Null until the first play and again after releaseMediaPlay; each play builds a new instance.
     */
    MediaPlayer mMediaPlayer;

    TextView tvRename, tvDelete, tvQuXiao;
    private Dialog dialogEdit;
    private Dialog dialogRename, dialogDelete;
    private EditText etDirName;
    private TextView tvCancel, tvQueDing;
    private TextView tvSureCancel, tvSureQueDing;
    /**
     * Set by the rename check when the typed name is taken, and cleared before that branch is
     * left, so it is false between clicks.
     */
    boolean isExist = false;
    private LinearLayout mContainerBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen features are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_list);

        // Views come first because setAdapter uses mListView, and the handler comes next because
        // the scan's worker posts to mHandler.
        initView();
        initHandler();
        initData();
    }

    private void setListener() {
        // prepareAsync returns at once, so playback starts here when preparation finishes.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When a recording ends, the adapter is reset with setDefault and redrawn, so the
                // list stops showing that row as playing.
                if (mRecordingListAdapter != null) {
                    mRecordingListAdapter.setDefault();
                    mRecordingListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initHandler() {
        // Created on the main thread from onCreate, so messages run there and can touch views. 0
        // brings the rescanned lists, which take the old ones' place as the adapter is bound; 1
        // asks for a rescan after a rename or delete.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The worker packs both lists into one array in the order mList, then
                        // fileList.
                        Object[] lists = (Object[]) msg.obj;
                        mList = (ArrayList<PianoRecordingListBean>) lists[0];
                        fileList = (ArrayList<RecordFileBean>) lists[1];
                        setAdapter();
                        break;

                    case 1:
                        // Starts a new scan; its result comes back later as message 0.
                        initData();
                }
            }
        };
    }

    // 获取时间
    @SuppressLint("SimpleDateFormat")
    public static String stampToDate(String s) {
        String res;
        // Formats a millisecond count, given as decimal text, in the device's default time zone;
        // text that is not a number makes the Long constructor throw NumberFormatException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }


    public void onPlay() {

        try {
            // Plays the file at mPosition with a new player, once the one before is released. A
            // failing data source logs the IOException and puts the rows back to stopped.
            releaseMediaPlay();
            mMediaPlayer = new MediaPlayer();
            // The path comes from the current fileList at mPosition, the row the adapter last
            // reported.
            mMediaPlayer.setDataSource(fileList.get(mPosition).getFilePath());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            setListener();
        } catch (IOException e) {
            e.printStackTrace();
            mRecordingListAdapter.setDefault();
            mRecordingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops and resets the player without releasing it, so the instance stays but holds no source;
     * the next onPlay releases it before building a new one.
     */
    public void stopMediaPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
        }
    }

    /**
     * Frees the player and nulls the field, so the null checks here, in stopMediaPlay and in later
     * plays skip it.
     */
    public void releaseMediaPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void initData() {
        // The worker fills new lists of its own, so the bound adapter and the click handlers keep
        // the old ones until message 0 hands these over.
        final ArrayList<PianoRecordingListBean> mList = new ArrayList<>();
        final ArrayList<RecordFileBean> fileList = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty result leaves both lists empty, and the empty lists are still
                // posted so the list view is bound.
                List<File> files = FileUtils.listFilesInDir(new File(PATH));
                if (files != null && files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        // Each file's name, formatted modification time and full path become one
                        // RecordFileBean; the time text is also the sort key below.
                        String date = stampToDate(String.valueOf(files.get(i).lastModified()));
                        if(date != null && date.length() > 0){
                            fileList.add(new RecordFileBean(files.get(i).getName(), date, files.get(i).getPath()));
                        }
                    }

                    if (fileList != null && fileList.size() > 0) {
                        Collections.sort(fileList, new Comparator<RecordFileBean>() {
                            @Override
                            public int compare(RecordFileBean file1, RecordFileBean file2) {
                                // The result starts at 1, so a pair where either date text is
                                // empty puts file1 after file2.
                                int i = 1;
                                if (file1.getFileDate().length() > 0 && file2.getFileDate().length() > 0) {
                                    // Subtracting file1 from file2 gives descending order: if
                                    // file2 converts to 2000 and file1 to 1000, l is 1000, signum
                                    // gives 1, and file2 sorts first. Using signum also keeps the
                                    // long difference from being cut down to an int.
                                    long l = FileUtils.string2Milliseconds(file2.getFileDate()) - FileUtils.string2Milliseconds(file1.getFileDate());
                                    i = Long.signum(l);
                                }
                                return i;
                            }
                        });
                    }
                }

                if (fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        // Each row starts with the play and more icons and marked as not playing,
                        // in the same order as the sorted fileList.
                        mList.add(new PianoRecordingListBean(R.drawable.four_icon_play, R.drawable.three_icon_more, fileList.get(i).getFileName(),
                                fileList.get(i).getFileDate(), false));
                    }
                }
                // Posts the lists to the main thread, where the handler swaps the fields and binds
                // the adapter again.
                mHandler.obtainMessage(0, new Object[]{mList, fileList}).sendToTarget();
            }
        }).start();
    }

    private void setAdapter() {
        mListView.setDivider(new ColorDrawable(Color.BLACK));
        mListView.setDividerHeight(1);
        // A new adapter is built over the freshly posted mList each time, so every row shows as
        // not playing after each scan.
        mRecordingListAdapter = new RecordingListAdapter(this, mList);
        mListView.setAdapter(mRecordingListAdapter);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lvListView);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
            // 点击重命名
            case R.id.tvRename:
                // The edit sheet closes before the next dialog opens, so only one of them is up at
                // a time.
                closeEditDialog();
                showRenameDialog();
                break;

            // 点击删除
            case R.id.tvDelete:
                closeEditDialog();
                deleteDialog();
                break;

            // 点击取消
            case R.id.tvQuXiao:
                closeEditDialog();
                break;

            // 点击弹出框的取消
            case R.id.tvSureCancel:
                closeDeleteDialog();
                break;

            // 点击确定删除
            case R.id.tvSureQueDing:
                // Deletes the file behind the row chosen in editClick. On success a toast reports
                // it and message 1 starts a new scan; on failure the list stays as it is.
                boolean b = FileUtils.deleteFile(fileList.get(mPosition).getFilePath());
                closeDeleteDialog();
                if (b == true) {
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                }
                break;

            // 重命名点击取消
            case R.id.tvCancel:
                closeRenameDialog();
                break;

            // 重命名点击确定
            case R.id.tvQueDing:
                // An empty entry does nothing and leaves the dialog open; the new path keeps the
                // file inside PATH.
                String newName = etDirName.getText().toString();
                String newPath = PATH + newName;
                if (newName != null && newName.length() > 0) {
                    // Typing the current name counts as taken, and so does any name that matches
                    // another listed file; both cases show the "file exists" toast.
                    if (newName.equals(fileList.get(mPosition).getFileName())) {
                        isExist = true;
                        Toast.makeText(this, "文件已存在", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (newName.equals(fileList.get(i).getFileName())) {
                                isExist = true;
                                Toast.makeText(this, "文件已存在", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }

                    // This break leaves the switch, so no rename is tried and the dialog stays
                    // open for another name.
                    if (isExist) {
                        isExist = false;
                        break;
                    }

                    // On success the dialog closes and message 1 starts a new scan, which sorts
                    // the renamed file into place again; on failure the dialog stays open.
                    boolean a = FileUtils.renameFile(fileList.get(mPosition).getFilePath(), newPath);
                    if (a == true) {
                        closeRenameDialog();
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void playState(boolean isPlaying, int currentPosition) {
        // Any sound that is playing is stopped first, so switching rows never overlaps two
        // recordings; a false flag only stops playback.
        mPosition = currentPosition;

        stopMediaPlay();
        if (isPlaying) {
            onPlay();
        }
    }

    @Override
    public void editClick(int currentPosition) {
        // Records the row for a later rename or delete, then opens the action sheet.
        mPosition = currentPosition;
        showEdit();
    }

    public void showEdit() {
        // A new dialog is built for each tap, and its three buttons route to onClick by id.
        dialogEdit = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View inflate = inflater.inflate(R.layout.delete_dialog_bottom, null);

        tvRename = (TextView) inflate.findViewById(R.id.tvRename);
        tvDelete = (TextView) inflate.findViewById(R.id.tvDelete);
        tvQuXiao = (TextView) inflate.findViewById(R.id.tvQuXiao);

        tvRename.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvQuXiao.setOnClickListener(this);

        dialogEdit.setContentView(inflate);
        Window dialogWindow = dialogEdit.getWindow();
        //noinspection ConstantConditions
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Shifts the centered dialog by 20 pixels along y.
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        // Only the sheet's own buttons close it.
        dialogEdit.setCanceledOnTouchOutside(false);
        dialogEdit.show();
    }

    private void showRenameDialog() {
        // Built fresh each time, so tvQueDing reads the text typed into this dialog's own
        // etDirName.
        dialogRename = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View inflate = inflater.inflate(R.layout.dir_rename, null);

        etDirName = (EditText) inflate.findViewById(R.id.etDirName);
        tvCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        tvQueDing = (TextView) inflate.findViewById(R.id.tvQueDing);

        etDirName.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvQueDing.setOnClickListener(this);

        dialogRename.setContentView(inflate);
        Window dialogWindow = dialogRename.getWindow();
        //noinspection ConstantConditions
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.show();
    }

    private void closeRenameDialog() {
        if (dialogRename != null && dialogRename.isShowing()) {
            dialogRename.dismiss();
        }
    }

    public void closeDeleteDialog() {
        if (dialogDelete != null && dialogDelete.isShowing()) {
            dialogDelete.dismiss();
        }
    }

    private void closeEditDialog() {
        if (dialogEdit != null && dialogEdit.isShowing()) {
            dialogEdit.dismiss();
        }
    }

    private void deleteDialog() {
        // Confirmation for the delete; unlike the other two dialogs, it leaves touch-outside
        // behavior as the dialog style sets it.
        dialogDelete = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View inflate = inflater.inflate(R.layout.delete_sure_dialog_center, null);
        tvSureCancel = (TextView) inflate.findViewById(R.id.tvSureCancel);
        tvSureQueDing = (TextView) inflate.findViewById(R.id.tvSureQueDing);

        tvSureCancel.setOnClickListener(this);
        tvSureQueDing.setOnClickListener(this);

        dialogDelete.setContentView(inflate);
        Window dialogWindow = dialogDelete.getWindow();
        //noinspection ConstantConditions
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        dialogDelete.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and drops the handler messages already queued, so a pending scan
        // result or scan request is not handled once the screen ends; open dialogs are dismissed
        // before the window goes.
        releaseMediaPlay();
        mHandler.removeCallbacksAndMessages(null);
        closeEditDialog();
        closeRenameDialog();
        closeDeleteDialog();
        super.onDestroy();
    }

    @Override
    public void onAdFailedToLoad(BannerViewAdapter adapter, int errorCode) {
        super.onAdFailedToLoad(adapter, errorCode);
        Log.d(TAG, "onAdFailedToLoad: erroeCode=" + errorCode);
        if (mContainerBannerView != null) {
            Log.d(TAG, "onAdFailedToLoad: ");
            mContainerBannerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached; onResume and onAdFailedToLoad act on the container only after
        // this has run.
        if (mContainerBannerView == null) {
            mContainerBannerView = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return mContainerBannerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContainerBannerView != null) {
            // When the product check reports valid, the banner container is removed from the
            // layout; otherwise it is shown.
            if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
                mContainerBannerView.setVisibility(View.GONE);
            } else {
                mContainerBannerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
