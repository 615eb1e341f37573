/*
 * Records microphone audio into an AMR narrow-band file in a Legend folder on external storage. At
 * most one MediaRecorder is held, in the static s_Recorder. startRecording stops any recorder
 * still held before it starts a new one, so it may be called repeatedly. stopRecording stops and
 * releases the held recorder, then clears the field.
 */
package game;

import android.media.MediaRecorder;

import java.io.File;

import tools.DLog;
import tools.ExceptionSystem;
import tools.FileUtils;

/**
 * 语音录制
 */
public class RecordUtils {
    private static final String TAG = "Legend";
    private static MediaRecorder s_Recorder = null;

    /**
     * 开始录音
     * @return 录音文件路径，失败时为空串
     */
    public static String startRecording() {
        // Releases an earlier recording first, so two recorders never hold the microphone at once.
        stopRecording();
        File folder = new File(FileUtils.getInstance().getSDPath() + "/Legend/");
        folder.mkdirs();
        // The millisecond timestamp gives recordings started in different milliseconds different
        // file names.
        String path = new File(folder, "record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            ExceptionSystem.processException(TAG, e);
            // The failed recorder is released and never stored, so s_Recorder stays null after the
            // stopRecording above.
            recorder.release();
            return "";
        }
        // Stored only after start succeeded, so stopRecording never acts on a recorder that was
        // not started.
        s_Recorder = recorder;
        DLog.i(TAG, "start recording:%s", path);
        return path;
    }

    /**
     * 停止录音
     */
    public static void stopRecording() {
        if (s_Recorder == null) {
            return;
        }
        try {
            // stop can throw, for example when no data was captured; the error is logged and
            // release still runs below.
            s_Recorder.stop();
        } catch (Exception e) {
            ExceptionSystem.processException(TAG, e);
        }
        s_Recorder.release();
        s_Recorder = null;
    }
}
