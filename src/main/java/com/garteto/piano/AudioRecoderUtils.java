/*
 * Records microphone audio to a new timestamped AAC .m4a file under PianoRecord on external
 * storage and reports progress to one listener. startRecord opens the file, starts MediaRecorder
 * and starts a self-repeating main-thread tick that reports loudness and elapsed time. stopRecord
 * and cancelRecord both go through release, which stops the tick, frees the recorder and closes
 * the file stream. stopRecord then hands the file path to the listener, and cancelRecord deletes
 * the file. mMediaRecorder being non-null is the only sign that a recording is running.
 */
package com.garteto.piano;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioRecoderUtils {

    private static final String TAG = "AudioRecoderUtils";
    /**
     * Built once when the class loads. Every recording goes straight into this folder.
     */
    private static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/PianoRecord/";
    // 刷新音量的间隔，毫秒
    private static final int SPACE = 100;

    /**
     * Path of the current recording. It is cleared to "" once stop or cancel has used it.
     */
    private String mFilePath;
    private MediaRecorder mMediaRecorder;
    // The recorder writes through this stream's descriptor, so the file exists even if nothing is written.
    private FileOutputStream mOutputStream;
    /**
     * Wall-clock start in ms. Both the tick's elapsed time and stopRecord's return value are
     * measured from it.
     */
    private long mStartTime;
    private OnAudioStatusUpdateListener mListener;
    /**
     * Bound to the main looper, so onUpdate is called on the main thread whichever thread started
     * recording.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        mListener = listener;
    }

    public void startRecord() {
        File dir = new File(FOLDER_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has one-second resolution. Two starts in the same second get the same path, and
        // the second FileOutputStream truncates the first file.
        mFilePath = FOLDER_PATH + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".m4a";
        try {
            mOutputStream = new FileOutputStream(mFilePath);
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output, prepare, start.
            // Calling them out of order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mOutputStream.getFD());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Set only after start succeeds, so elapsed times leave out setup time.
            mStartTime = System.currentTimeMillis();
            if (mListener != null) {
                mListener.onStartRecord();
            }
            // Gives the first reading at once. From then on updateMicStatus reposts itself every
            // SPACE ms.
            updateMicStatus();
        } catch (IOException | IllegalStateException e) {
            // A failed start is only logged. The listener gets no callback.
            Log.e(TAG, "startRecord: " + e.getMessage());
        }
    }

    /**
     * Stops the recording and reports the file through onStop; returns the recorded time in ms.
     */
    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0L;
        }
        // Measured before release, so the time taken to stop the recorder is not counted.
        long time = System.currentTimeMillis() - mStartTime;
        release();
        if (mListener != null) {
            mListener.onStop(mFilePath);
        }
        // Cleared only after onStop has received the path.
        mFilePath = "";
        return time;
    }

    /**
     * Stops the recording and deletes its file; does nothing when not recording.
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        release();
        // The file is deleted after release, when the recorder has stopped writing and its stream
        // is closed.
        new File(mFilePath).delete();
        mFilePath = "";
    }

    private void release() {
        // Removed first, so no tick runs against a recorder that is being torn down.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no data was recorded
            Log.e(TAG, "stop: " + e.getMessage());
        }
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        try {
            // Closed only after the recorder has stopped, because the recorder writes through this
            // stream's descriptor.
            mOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
        }
        mOutputStream = null;
    }

    // 更新音量，每 SPACE 毫秒一次
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call, from 0 to 32767. For
            // example, 1000 maps to 20·log10(1000) = 60 dB. Values of 1 or below stay at 0 so that
            // log10 never sees 0.
            double ratio = mMediaRecorder.getMaxAmplitude();
            double db = 0;
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            if (mListener != null) {
                mListener.onUpdate(db, System.currentTimeMillis() - mStartTime);
            }
            // Reposts itself only while a recorder exists, so the loop ends once release nulls it.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    public interface OnAudioStatusUpdateListener {
        void onStartRecord();

        void onUpdate(double db, long time);

        void onStop(String filePath);
    }
}
