/*
 * Plays recorded programmes held by the system service "ixneno" and drives that playback from key
 * presses. onResume picks a disk, folder and record, taken from the launching intent or from
 * preferences saved by onPause, and openVideo then asks the service to play from a seek-bar
 * position. Service callbacks arrive on a binder thread and are forwarded as numbered messages to
 * onTuneResultHandler, which updates the views on the main thread. Seeking, switching records and
 * output changes all work the same way: set mRecord or mSeekPos, call stop(), and let the stop
 * notification (status 20) either reopen the file through openVideo or, once mTerminate is set,
 * finish the activity.
 */
package jp.ixneno.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ISaganoManager;
import android.app.ISaganoManagerCallback;
import android.app.SaganoRecordInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.DisplayManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

public class PlayerActivity extends Activity {
    private final String TAG = "PlayerActivity";

    // サービス情報
    private ISaganoManager mService = null;

    //リソース情報
    private boolean activityEnabled = false;

    //再生情報
    private boolean mSuspend = false;
    /**
     * Set by the next and previous paths so that an end-of-stream report of the stopped record is
     * consumed instead of advancing to another record; cleared when that report arrives or when
     * the stop notification reopens a file.
     */
    private boolean mSuspendCancel = false;
    /**
     * Becomes true once stopFile has issued its stop; from then on progress and end-of-stream
     * reports are ignored, and the stop notification finishes the activity instead of reopening a
     * file.
     */
    private boolean mTerminate = false;
    private boolean mUserTerminate = false;

    //状態情報
    private boolean showChannelInfo = false;

    //番組情報
    private SaganoRecordInfo[] records = null;

    //制御情報
    private GridLayout controlInfoLayout = null;
    /**
     * Shows the play or pause image; updateControlInfo and the restart message keep it in step
     * with pausing.
     */
    private ImageView controlIcon = null;
    private TextView controlChannel = null;
    private TextView controlChannelName = null;
    private TextView controlDate = null;
    private TextView controlStart = null;
    private TextView controlEnd = null;
    private TextView controlName = null;
    /**
     * openVideo sets its maximum from the file size; its progress is the position handed to play()
     * and saved in onPause, and status 9 reports overwrite it during playback.
     */
    private SeekBar seekBar = null;

    //メッセージ情報
    private LinearLayout errorLayout = null;
    private TextView errorText = null;
    private LinearLayout presentLayout = null;
    private TextView presentText = null;
    private LinearLayout captionLayout = null;
    private TextView captionText1 = null;
    private TextView captionText2 = null;

    //動画情報
    //音声
    private int audioNum = 1;
    /**
     * Selected audio track, cycled by switchAudio and reset to 0 whenever the service reports a
     * new audio count.
     */
    private int current_audio_index = 0;
    //字幕
    private int captionNum = 0;
    /**
     * Selected caption track, where -1 means captions off; switchJimaku cycles it and a smaller
     * reported caption count clamps it.
     */
    private int current_caption_index = -1;
    /**
     * Which caption line takes the next non-empty caption: 0 fills line one, 1 fills line two, 2
     * means both are full and text scrolls up; HideJimaku resets it to 0.
     */
    private int caption_pos_index = 0;
    /**
     * True while a blank caption waits for the delayed hide; a non-empty caption clears it so the
     * pending hide does nothing.
     */
    private boolean caption_hide_req = false;

    //パラメータ
    private int mHdd = 0;
    /**
     * Folder relative to the disk root; when its length is 0, openVideo joins the file name
     * straight onto the root path.
     */
    private String mFolder = "";
    private int mSortType = 0;
    /**
     * Record being played; null until onResume picks one, and set back to null when the file is
     * too short to play.
     */
    private SaganoRecordInfo mRecord = null;
    /**
     * Start position passed to play(), in seek-bar units; seek, previousFile, nextFile and the
     * output-change message set it before stopping, so the reopen resumes there.
     */
    private int mSeekPos = 0;

    /**
     * Local state of the pause toggle; it changes only in pause() and when the restart message
     * arrives.
     */
    private boolean pausing = false;
    /**
     * True from play() until the service reports a decoder restart; meanwhile pause and seek keys
     * are ignored and the delayed seek stop is skipped.
     */
    private boolean playerUsed = false;

    /**
     * When true, the stop notification launches the live preview activity before finishing.
     */
    private boolean backToLivePreview = false;
    /**
     * Sent as CURRENT_MESSAGE: 0 for the live key, 1 when recording is reported on both channels.
     */
    private int backToLivePreviewMessage = 0;

    /**
     * True from the first seek press (or an output change or position restart) until the next
     * decoder restart; progress and end-of-stream reports are ignored meanwhile so they cannot
     * overwrite the chosen position.
     */
    private boolean seeking = false;
    private long seekStartTime = 0;
    /**
     * Step of the last seek, recomputed on every press from the seek-bar maximum.
     */
    private int seekMulti = 1;
    /**
     * Number of seek presses in the current burst; a press less than 180 ms after the previous one
     * joins the burst.
     */
    private int seekCount = 1;

    //HDMI/DAC接続判別情報
    private int mConnectType = 0;

    /**
     * Carrier for every callback payload; each callback fills only the fields its message number
     * uses and leaves the rest at zero or null.
     */
    private class TuneResultParam {
        public int error_code = 0;
        public int param_value = 0;
        //video size
        public int video_width = 0;
        public int video_height = 0;
        public int video_aspectX = 0;
        public int video_aspectY = 0;
        //音声
        public int audio_num = 0;
        //字幕
        public int caption_num = 0;
        public String caption = null;
    }

    /**
     * Tracks which output is in use. mConnectType becomes 1 when the TV DAC is connected without
     * HDMI and 0 when HDMI is plugged; each change posts message 12, which restarts playback at
     * the current position.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            String action = intent.getAction();
            if (action.equals("android.intent.action.HDMISTATUS_CHANGED")) {
                Log.d(TAG, "ACTION_HDMISTATUS_CHANGED");
                int hdmiplug = intent.getIntExtra("hdmistatus", 0);
                Log.d(TAG, "hdmiplug = " + hdmiplug);
                // An HDMI status of 0 moves to type 1 only if the TV DAC reports a connection;
                // otherwise the type stays as it was.
                if (hdmiplug == 0) {
                    DisplayManager displayManager =
                        (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    int tvStatus = displayManager.getTvHotPlugStatus();
                    Log.d(TAG, "tv connect status = " + tvStatus);
                    if (tvStatus != 0) {
                        // Comparing before assigning means repeated broadcasts reporting the same
                        // state do not restart playback again.
                        if (mConnectType != 1) {
                            mConnectType = 1;
                            onTuneResultHandler.removeMessages(12);
                            Message update_msg = onTuneResultHandler.obtainMessage(12);
                            onTuneResultHandler.sendMessage(update_msg);
                        }
                    }
                } else {
                    // The switch back to HDMI is posted after 5000 ms, while the switch to the DAC
                    // is immediate; removeMessages first drops any update still pending, so only
                    // the latest change takes effect.
                    if (mConnectType != 0) {
                        mConnectType = 0;
                        onTuneResultHandler.removeMessages(12);
                        Message update_msg = onTuneResultHandler.obtainMessage(12);
                        onTuneResultHandler.sendMessageDelayed(update_msg, 5000);
                    }
                }
            } else if (action.equals("android.intent.action.TVDACSTATUS_CHANGED")) {
                Log.d(TAG, "ACTION_TVDACSTATUS_CHANGED");
                int tvdacplug = intent.getIntExtra("tvdacstatus", 0);
                Log.d(TAG, "tvdacplug = " + tvdacplug);
                // A DAC connection counts only while HDMI is unplugged; a DAC unplug event changes
                // nothing.
                if (tvdacplug != 0) {
                    DisplayManager displayManager =
                        (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    int hdmiStatus = displayManager.getHdmiHotPlugStatus();
                    Log.d(TAG, "hdmi connect status = " + hdmiStatus);
                    if (hdmiStatus == 0) {
                        if (mConnectType != 1) {
                            mConnectType = 1;
                            onTuneResultHandler.removeMessages(12);
                            Message update_msg = onTuneResultHandler.obtainMessage(12);
                            onTuneResultHandler.sendMessage(update_msg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Binder callback registered in onResume and removed in onPause. Its methods run on a binder
     * thread, so each packs its arguments into a TuneResultParam and posts it to
     * onTuneResultHandler rather than touching views.
     */
    class IxnenoCallback extends ISaganoManagerCallback.Stub {
        public void onTuneRestart() {
            Log.d(TAG, "onTuneResult");
            Message msg = onTuneResultHandler.obtainMessage(1);
            onTuneResultHandler.sendMessage(msg);
        }

        public void onTuneError(int error_code, int param_value) {
            Log.d(TAG, "onTuneMessage");
            TuneResultParam param = new TuneResultParam();
            param.error_code = error_code;
            param.param_value = param_value;
            Message msg = onTuneResultHandler.obtainMessage(2, param);
            onTuneResultHandler.sendMessage(msg);
        }

        /**
         * Signal levels are only logged.
         */
        public void onTuneSignalLevel(double current_level, double max_level) {
            Log.d(TAG, "onTuneSignalLevel");
        }

        public void onVideoSize(int width, int height, int aspectX, int aspectY) {
            Log.d(TAG, "onVideoSize");
            TuneResultParam param = new TuneResultParam();
            param.video_width = width;
            param.video_height = height;
            param.video_aspectX = aspectX;
            param.video_aspectY = aspectY;
            Message msg = onTuneResultHandler.obtainMessage(13, param);
            onTuneResultHandler.sendMessage(msg);
        }

        public void onAudioNum(int num) {
            Log.d(TAG, "onAudioNum");
            TuneResultParam param = new TuneResultParam();
            param.audio_num = num;
            Message msg = onTuneResultHandler.obtainMessage(4, param);
            onTuneResultHandler.sendMessage(msg);
        }

        public void onCaptionNum(int num) {
            Log.d(TAG, "onCaptionNum");
            TuneResultParam param = new TuneResultParam();
            param.caption_num = num;
            Message msg = onTuneResultHandler.obtainMessage(5, param);
            onTuneResultHandler.sendMessage(msg);
        }

        public void onCaption(String caption) {
            Log.d(TAG, "onCaption");
            TuneResultParam param = new TuneResultParam();
            param.caption = caption;
            Message msg = onTuneResultHandler.obtainMessage(6, param);
            onTuneResultHandler.sendMessage(msg);
        }
    }

    /**
     * Main-thread dispatcher keyed by msg.what: 1 decoder restart, 2 status or error, 4 and 5
     * track counts, 6 caption text, 7 to 10 hide timers, 12 output change, 13 video size. It is
     * created during activity construction, so it binds to the main looper.
     */
    final Handler onTuneResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Enter onTuneResultHandler - handleMessage what = " + msg.what);

            if (msg.what == 1) { // TS_RESTART (CHANNEL_PREVIEW)
                Log.d(TAG, "LivePreview - RESTART DECORDER");

                // The error banner is cleared even while suspended.
                hideErrorMessage();

                // After release() has set mSuspend, a restart report leaves the pause and seek
                // flags unchanged.
                if (mSuspend) {
                    Log.d(TAG, "mSuspend = true");
                    return;
                }
                // A restart means playback is running again, so the pause icon is reset and
                // clearing seeking and playerUsed re-enables the pause and seek keys.
                if (pausing) {
                    controlIcon.setImageResource(R.drawable.ic_gallery_play);
                    pausing = false;
                }
                seeking = false;
                playerUsed = false;
            } else if (msg.what == 2) { // TS_ERR

                TuneResultParam param = (TuneResultParam) msg.obj;
                Log.d(TAG, "param = " + param.error_code);
                // Status 4 returns to live preview only when the service reports recording on both
                // channel 0 and channel 1; the stop issued here comes back as status 20, which
                // opens the preview and finishes.
                if (param.error_code == 4) {
                    try {
                        if (mService.isRecording(0) && mService.isRecording(1)) { // ２チャンネル
                                                                                  // 録画中
                            Log.d(TAG, "2 Channel Recording Start");
                            backToLivePreview = true;
                            backToLivePreviewMessage = 1;
                            stopFile();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (param.error_code == 9) { // Video Status
                    if (seeking) { // Seek Now!
                        return;
                    }
                    if (mTerminate) { // Player Terminate Now!
                        return;
                    }
                    Log.d(TAG, "param.param_value = " + param.param_value);
                    seekBar.setProgress(param.param_value);
                } else if (param.error_code == 10) { // EOS
                    if (seeking) { // Seek Now!
                        return;
                    }
                    if (mTerminate) { // Player Terminate Now!
                        return;
                    }
                    Log.d(TAG, "param.param_value = " + param.param_value);
                    // End of stream: a non-zero value shows the read-error dialog, which finishes
                    // on OK; a pending mSuspendCancel is consumed without advancing; otherwise the
                    // next record plays, wrapping to the first.
                    if (param.param_value != 0) {
                        Log.d(TAG, "Read File Error");
                        ShowMessage(R.string.not_read_file_message);
                    } else if (mSuspendCancel) {
                        Log.d(TAG, "mSuspendCancel = true");
                        mSuspendCancel = false;
                    } else {
                        Log.d(TAG, "Next Record");
                        nextFile();
                    }
                } else if (param.error_code == 20) {
                    Log.d(TAG, "+++ Stop Live +++");
                    if (mTerminate) {
                        if (backToLivePreview) {
                            backLivePreview();
                        }
                        finish();
                        return;
                    } else {
                        mSuspendCancel = false;
                        openVideo();
                    }
                } else {
                    showErrorMessage(param.error_code);
                }
            } else if (msg.what == 13) { // ChangeVideoSize
                Log.d(TAG, "+++ Change Video Size +++");
            } else if (msg.what == 4) { // AudioNum
                Log.d(TAG, "+++ Change Audio Num +++");
                TuneResultParam param = (TuneResultParam) msg.obj;

                audioNum = param.audio_num;
                Log.d(TAG, "Receive : audioNum = " + audioNum);

                // A new audio count resets the local selection to the first track.
                current_audio_index = 0;
            } else if (msg.what == 5) { // CaptionNum
                Log.d(TAG, "+++ Change Caption Num +++");
                TuneResultParam param = (TuneResultParam) msg.obj;

                captionNum = param.caption_num;
                Log.d(TAG, "Receive : captionNum = " + captionNum);

                // If captions are on and the selected track no longer exists, the index is clamped
                // to the last track and re-sent. Example: index 2 with a new count of 2 becomes 1;
                // a count of 0 gives -1, which turns captions off.
                if (current_caption_index != -1) {
                    if (captionNum < current_caption_index + 1) {
                        current_caption_index = captionNum - 1;
                        try {
                            mService.selectCaption(current_caption_index);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.what == 6) { // Caption
                Log.d(TAG, "+++ Recieve Caption +++");
                TuneResultParam param = (TuneResultParam) msg.obj;

                // Blank captions, after trimming, do not clear the lines at once: they start a
                // 4000 ms timer that hides both lines unless a non-empty caption arrives first.
                String caption = param.caption.trim();

                if (caption.length() == 0) {
                    caption_hide_req = true;
                    onTuneResultHandler.removeMessages(7);
                    Message hide_msg = onTuneResultHandler.obtainMessage(7);
                    onTuneResultHandler.sendMessageDelayed(hide_msg, 4000);
                    return;
                }

                caption_hide_req = false;
                captionLayout.setVisibility(View.VISIBLE);
                // Captions roll through two lines. Example: A goes to line one, B to line two,
                // then C moves B up to line one and puts C on line two, with the index staying at
                // 2.
                switch (caption_pos_index) {
                    case 0:
                        captionText1.setVisibility(View.VISIBLE);
                        captionText1.setText(caption);
                        caption_pos_index = 1;
                        break;
                    case 1:
                        captionText2.setVisibility(View.VISIBLE);
                        captionText2.setText(caption);
                        caption_pos_index = 2;
                        break;
                    case 2:
                        captionText1.setText(captionText2.getText());
                        captionText2.setText(caption);
                        break;
                }
            } else if (msg.what == 7) { // Hide Caption
                Log.d(TAG, "+++ Hide Caption +++");

                if (caption_hide_req) {
                    HideJimaku();
                }
            } else if (msg.what == 8) { // Hide presentLayout
                Log.d(TAG, "+++ Hide Audio / Caption Message +++");

                presentLayout.setVisibility(View.GONE);
            } else if (msg.what == 9) { // Hide errorLayout
                Log.d(TAG, "+++ Hide Message +++");
                errorLayout.setVisibility(View.GONE);
            } else if (msg.what == 10) { // Hide controlInfoLayout
                Log.d(TAG, "+++ Hide Channel Message +++");
                // The timed hide is skipped while the user has pinned the panel with the info key.
                if (!showChannelInfo) {
                    controlInfoLayout.setVisibility(View.GONE);
                }
            } else if (msg.what == 12) { // HDMI Update
                Log.d(TAG, "+++ HDMI Update +++");

                // Ignored once playback has been released in onPause.
                if (mSuspend) {
                    Log.d(TAG, "mSuspend = true");
                    return;
                }

                // Restarts playback on the new output: seeking blocks progress updates, stop()
                // brings status 20, and the current seek-bar progress becomes the reopen position.
                try {
                    seeking = true;
                    mUserTerminate = true;
                    mService.stop();
                    mSeekPos = seekBar.getProgress();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "Exit onTuneResultHandler - handleMessage what = " + msg.what);
        }
    };

    /**
     * One callback instance, so the same object is unregistered in onPause.
     */
    private IxnenoCallback cb = new IxnenoCallback();

    /**
     * Connects to the service and binds the views. Without the service it finishes before
     * setContentView, so the rest of the lifecycle does not run. Intent extras name the disk,
     * folder, sort order and an optional record; without RECORD, onResume falls back to saved
     * preferences.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.v(TAG, "onCreate");
        super.onCreate(icicle);

        activityEnabled = false;

        IBinder binder = ServiceManager.getService("ixneno");
        if (binder == null) {
            Log.d(TAG, "binder = null");
            finish();
            return;
        }
        mService = ISaganoManager.Stub.asInterface(binder);
        if (mService == null) {
            Log.d(TAG, "mService = null");
            finish();
            return;
        }

        mHdd = getIntent().getIntExtra("HDD", 0);
        mFolder = getIntent().getStringExtra("FOLDER");
        mSortType = getIntent().getIntExtra("SORTTYPE", 0);
        Log.d(TAG, "mHdd      = " + mHdd);
        Log.d(TAG, "mFolder   = " + mFolder);
        Log.d(TAG, "mSortType = " + mSortType);

        // mSeekPos starts at 0 for a record supplied by the intent; a saved position applies only
        // when the record comes from preferences.
        mRecord = getIntent().getParcelableExtra("RECORD");
        mSeekPos = 0;

        setContentView(R.layout.player);

        controlInfoLayout = findViewById(R.id.controlInfo);
        controlIcon = findViewById(R.id.controlIcon);
        controlChannel = findViewById(R.id.controlChannel);
        controlChannelName = findViewById(R.id.controlChannelName);
        controlDate = findViewById(R.id.controlDate);
        controlStart = findViewById(R.id.controlStart);
        controlEnd = findViewById(R.id.controlEnd);
        controlName = findViewById(R.id.controlName);

        seekBar = findViewById(R.id.seekbar_delay_progress);

        errorLayout = findViewById(R.id.errorLayout);
        errorText = findViewById(R.id.errorText);

        presentLayout = findViewById(R.id.presentLanguage);
        presentText = findViewById(R.id.presentLanguageText);

        captionLayout = findViewById(R.id.presentJimaku);
        captionText1 = findViewById(R.id.presentJimakuText1);
        captionText2 = findViewById(R.id.presentJimakuText2);
    }

    /**
     * Prepares and starts playback each time the activity comes to the front: registers the
     * receiver and callback, resets the overlays, resolves disk, folder and record, then shows the
     * info panel and calls openVideo. A missing disk, folder or file shows a dialog whose OK
     * finishes the activity; a remote error just returns.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

        int hdmiStatus = displayManager.getHdmiHotPlugStatus();
        int tvStatus = displayManager.getTvHotPlugStatus();
        // Type 1 needs the TV DAC status to be exactly 1 while HDMI reads 0; every other
        // combination counts as type 0.
        mConnectType = 0;
        if ((tvStatus == 1) && (hdmiStatus == 0)) {
            mConnectType = 1;
        }

        // Both broadcasts share one receiver object, which onPause unregisters with a single call.
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.HDMISTATUS_CHANGED"));
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.TVDACSTATUS_CHANGED"));

        try {
            mService.registerCallback(cb);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        controlInfoLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        presentLayout.setVisibility(View.GONE);
        captionLayout.setVisibility(View.GONE);
        captionText1.setVisibility(View.GONE);
        captionText2.setVisibility(View.GONE);

        // openVideo refuses to play until this is true; onPause clears it again.
        activityEnabled = true;
        backToLivePreview = false;
        backToLivePreviewMessage = 0;
        seekStartTime = System.currentTimeMillis();

        int id = 0;
        // Only when mRecord is still null are disk, folder, sort order, record id and position
        // read from the preferences written by onPause.
        if (mRecord == null) {
            Log.d(TAG, "Search Last Record Info");

            SharedPreferences pref = getSharedPreferences("player_record_info", MODE_PRIVATE);
            mHdd = pref.getInt("HDD", 0);
            mFolder = pref.getString("FOLDER", "");
            mSortType = pref.getInt("SORTTYPE", 0);
            id = pref.getInt("RECORD_ID", 0);
            mSeekPos = pref.getInt("SEEK_POS", 0);
        }
        Log.d(TAG, "mHdd      = " + mHdd);
        Log.d(TAG, "mFolder   = " + mFolder);
        Log.d(TAG, "mSortType = " + mSortType);
        Log.d(TAG, "RecordId  = " + id);
        Log.d(TAG, "mSeekPos  = " + mSeekPos);

        // A free-space result of -1 marks the disk as unusable: the other disk (0 or 1) is tried
        // once, and if it also returns -1 an error dialog ends the activity.
        try {
            int hdd_ret = mService.getFreeSpace(mHdd);
            if (hdd_ret == -1) {
                if (mHdd == 0) {
                    mHdd = 1;
                } else {
                    mHdd = 0;
                }

                hdd_ret = mService.getFreeSpace(mHdd);
                if (hdd_ret == -1) {
                    ShowMessage(R.string.not_hdd_message);
                    return;
                }
            }

            boolean findFolder = false;
            String[] folderList = mService.getFolderList(mHdd);
            for (int i = 0; i < folderList.length; i++) {
                if (folderList[i].equals(mFolder)) {
                    findFolder = true;
                    break;
                }
            }
            if (findFolder == false) {
                ShowMessage(R.string.not_folder_message);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        // The fresh list is searched for id and a match replaces mRecord. If mRecord is still null
        // and the list is not empty, the first record plays from position 0; a null or empty list
        // leaves mRecord null and shows the no-file dialog.
        try {
            records = mService.getRecordList(mHdd, mFolder, mSortType);
            if (records != null) {
                for (int i = 0; i < records.length; i++) {
                    if (id == records[i].getId()) {
                        mRecord = records[i];
                        break;
                    }
                }
                if ((mRecord == null) && (records.length >= 1)) {
                    mRecord = records[0];
                    mSeekPos = 0;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        if (mRecord == null) {
            Log.d(TAG, "Not Play Record Info");
            ShowMessage(R.string.not_file_message);
            return;
        } else {
            updateControlInfo();
        }

        openVideo();
    }

    /**
     * Stops playback, detaches the receiver and callback, and stores disk, folder, sort order,
     * record id and seek-bar position so a later resume without a RECORD extra continues from
     * there.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        unregisterReceiver(mReceiver);
        hideErrorMessage();

        // release() sets mSuspend before stop(), so restart and output-change messages that arrive
        // afterwards are ignored.
        release();

        if (mService != null) {
            try {
                mService.unregisterCallback(cb);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (mRecord != null) {
            SharedPreferences pref = getSharedPreferences("player_record_info", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            Log.d(TAG, "mHdd      = " + mHdd);
            Log.d(TAG, "mFolder   = " + mFolder);
            Log.d(TAG, "mSortType = " + mSortType);
            editor.putInt("HDD", mHdd);
            editor.putString("FOLDER", mFolder);
            editor.putInt("SORTTYPE", mSortType);
            int id = mRecord.getId();
            Log.d(TAG, "RecordId = " + id);
            editor.putInt("RECORD_ID", id);
            // The seek-bar progress is saved rather than mSeekPos, because status 9 reports keep
            // the bar current during playback.
            mSeekPos = seekBar.getProgress();
            Log.d(TAG, "mSeekPos = " + mSeekPos);
            editor.putInt("SEEK_POS", mSeekPos);
            editor.commit();
        }

        activityEnabled = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        setSeekHandler.removeMessages(0);
        mService = null;
        super.onDestroy();
    }

    /**
     * Starts mRecord at mSeekPos: derives the seek-bar range from the file size, then calls
     * play(); any exception, remote or not, finishes the activity. Called from onResume and after
     * every stop notification that is not a termination.
     */
    private void openVideo() {
        Log.d(TAG, "openVideo");

        if (mService == null) {
            Log.d(TAG, "mService = null");
            return;
        }
        if (mRecord == null) {
            Log.d(TAG, "mRecord = null");
            return;
        }
        if (activityEnabled == false) {
            Log.d(TAG, "activityEnabled = false");
            return;
        }

        mSuspend = false;

        try {
            String strFilePath = mService.getHddPath(mHdd);
            // Builds root/filename or root/folder/filename from the disk path the service reports.
            if (mFolder.length() == 0) {
                strFilePath = strFilePath + "/" + mRecord.getFilename();
            } else {
                strFilePath = strFilePath + "/" + mFolder + "/" + mRecord.getFilename();
            }
            File file = new File(strFilePath);
            // Integer division of the file length by 10467840, minus one, gives the seek-bar
            // maximum. Example: 52339200 bytes gives 5 - 1 = 4; any file shorter than 10467840
            // bytes, including a missing file whose length reads 0, gives a negative value and
            // finishes.
            int sec = (int) (file.length() / 10467840) - 1;
            Log.d(TAG, "File Size = " + sec);
            Log.d(TAG, "mSeekPos  = " + mSeekPos);
            if (sec < 0) {
                mRecord = null;
                finish();
                return;
            }
            // The position is set after setMax, so SeekBar clamps it to the new range.
            seekBar.setMax(sec);
            seekBar.setProgress(mSeekPos);
            mUserTerminate = false;
            // playerUsed stays true until the service reports a restart, blocking pause and seek
            // keys while the player starts.
            playerUsed = true;
            mService.play(mHdd, mFolder, mRecord.getId(), mRecord.getFilename(), mSeekPos);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Stops the service and sets mSuspend, so restart and output-change messages are ignored until
     * openVideo clears it.
     */
    private void release() {
        Log.d(TAG, "release");

        if (mService != null) {
            mSuspend = true;
            try {
                mUserTerminate = true;
                mService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps keys to playback actions while the service is available. Handled keys return true, so
     * the default handling does not run for them; BACK is consumed the same way. Unlisted keys go
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");

        if (mService == null) {
            return super.onKeyDown(keyCode, event);
        }

        Log.d(TAG, "keyCode = " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 戻るキー
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // ポーズキー
                pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // ストップキー
                stopFile();
                break;
            // With no list or a single record there is nothing to switch to, so next and previous
            // end playback instead. Next sets mSuspendCancel first, so the following end-of-stream
            // report does not advance a second time.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // 次へキー
                if (records == null) {
                    stopFile();
                    break;
                }
                if (records.length == 1) {
                    stopFile();
                    break;
                }
                mSuspendCancel = true;
                Log.d(TAG, "Set mSuspendCancel = " + mSuspendCancel);
                nextFile();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // 前へキー
                if (records == null) {
                    stopFile();
                    break;
                }
                if (records.length == 1) {
                    stopFile();
                    break;
                }
                previousFile();
                break;
            // Rewind and fast forward move one step per press, and only after the decoder has
            // restarted.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // 巻き戻しキー
                if (!playerUsed) {
                    seek(-1);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // 早送りキー
                if (!playerUsed) {
                    seek(1);
                }
                break;
            case KeyEvent.KEYCODE_F5:
                // 情報表示キー
                switchControlInfo();
                break;
            case KeyEvent.KEYCODE_F6:
                // 音声切替キー
                switchAudio();
                break;
            case KeyEvent.KEYCODE_F7:
                // 字幕キー
                switchJimaku();
                break;
            // The live key stops with message code 0; the resulting status 20 opens live preview
            // and finishes.
            case KeyEvent.KEYCODE_F10:
                // ライブキー
                backToLivePreview = true;
                backToLivePreviewMessage = 0;
                stopFile();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Cycles the audio track and always shows the track banner for 2000 ms, restarting the timer
     * on repeated presses; with one or no track only the banner appears. Example: with audioNum 2
     * the index runs 0, 1, 0.
     */
    private void switchAudio() {
        Log.d(TAG, "switchAudio");

        Log.d(TAG, "audioNum = " + audioNum);

        if (audioNum > 1) {
            current_audio_index++;
            if (current_audio_index == audioNum) {
                current_audio_index = 0;
            }
            Log.d(TAG, "current_audio_index = " + current_audio_index);

            try {
                mService.selectAudio(current_audio_index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Banner text exists for indexes 0 and 1 only; other indexes keep the text the banner last
        // had.
        switch (current_audio_index) {
            case 0:
                presentText.setText(R.string.pre_info_onsei1);
                break;
            case 1:
                presentText.setText(R.string.pre_info_onsei2);
                break;
        }
        presentLayout.setVisibility(View.VISIBLE);
        onTuneResultHandler.removeMessages(8);
        Message hide_msg = onTuneResultHandler.obtainMessage(8);
        onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
    }

    /**
     * Cycles captions through off and each available track. Example: with captionNum 2 the index
     * runs -1, 0, 1, -1. Turning captions off hides the caption lines and banner at once; with no
     * captions only the banner is hidden.
     */
    private void switchJimaku() {
        if (captionNum > 0) {
            current_caption_index++;

            if (current_caption_index == captionNum) {
                current_caption_index = -1;
            }

            try {
                mService.selectCaption(current_caption_index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Banner labels cover indexes 0 to 3.
            if (current_caption_index != -1) {
                switch (current_caption_index) {
                    case 0:
                        presentText.setText(R.string.pre_info_jimaku1);
                        break;
                    case 1:
                        presentText.setText(R.string.pre_info_jimaku2);
                        break;
                    case 2:
                        presentText.setText(R.string.pre_info_jimaku3);
                        break;
                    case 3:
                        presentText.setText(R.string.pre_info_jimaku4);
                        break;
                }
                presentLayout.setVisibility(View.VISIBLE);
                onTuneResultHandler.removeMessages(8);
                Message hide_msg = onTuneResultHandler.obtainMessage(8);
                onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
            } else {
                HideJimaku();
                presentLayout.setVisibility(View.GONE);
            }
        } else {
            presentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both caption lines and resets caption_pos_index, so the next caption starts on line
     * one again.
     */
    private void HideJimaku() {
        captionLayout.setVisibility(View.GONE);
        captionText1.setVisibility(View.GONE);
        captionText2.setVisibility(View.GONE);
        captionText1.setText("");
        captionText2.setText("");
        caption_pos_index = 0;
    }

    /**
     * Info key toggle; while pinned, the 6000 ms auto-hide of message 10 is skipped.
     */
    private void switchControlInfo() {
        if (showChannelInfo == false) {
            controlInfoLayout.setVisibility(View.VISIBLE);
            showChannelInfo = true;
        } else {
            controlInfoLayout.setVisibility(View.GONE);
            showChannelInfo = false;
        }
    }

    /**
     * Refreshes the info panel from mRecord, which must be non-null. The channel number is
     * zero-padded to three digits, e.g. 7 becomes "007". Unless pinned, the panel appears and a
     * 6000 ms hide is rescheduled.
     */
    private void updateControlInfo() {
        Log.d(TAG, "updateControlInfo");
        if (pausing) {
            controlIcon.setImageResource(R.drawable.ic_media_pause);
        } else {
            controlIcon.setImageResource(R.drawable.ic_gallery_play);
        }
        controlChannel.setText(String.format("%03d", mRecord.getChannelNo()));
        controlChannelName.setText(mRecord.getChannelName());
        controlDate.setText(DateFormatUtil.formatDate(mRecord.getStartTime()));
        controlStart.setText(DateFormatUtil.formatTime(mRecord.getStartTime()));
        controlEnd.setText(DateFormatUtil.formatTime(mRecord.getEndTime()));
        controlName.setText(mRecord.getTitle());
        if (showChannelInfo == false) {
            controlInfoLayout.setVisibility(View.VISIBLE);
            onTuneResultHandler.removeMessages(10);
            Message hide_msg = onTuneResultHandler.obtainMessage(10);
            onTuneResultHandler.sendMessageDelayed(hide_msg, 6000);
        }
    }

    /**
     * Shows the error banner for 2000 ms, restarting the hide timer on each call.
     */
    private void showErrorMessage(int errorCode) {
        errorLayout.setVisibility(View.VISIBLE);
        onTuneResultHandler.removeMessages(9);
        Message hide_msg = onTuneResultHandler.obtainMessage(9);
        onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
    }

    private void hideErrorMessage() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Pause key. The same service call is made in both states; only the local pausing flag and the
     * icon tell them apart. Ignored while the player is starting or a seek is under way.
     */
    private void pause() {
        Log.d(TAG, "pause");
        if (playerUsed) {
            Log.d(TAG, "playerUsed = true");
            Log.d(TAG, "pause exit");
            return;
        }
        if (seeking) {
            Log.d(TAG, "seeking = true");
            Log.d(TAG, "pause exit");
            return;
        }
        try {
            if (pausing) {
                Log.d(TAG, "pause = true");
                mService.pause();
                pausing = false;
            } else {
                Log.d(TAG, "pause = false");
                mService.pause();
                pausing = true;
            }
            updateControlInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the seek-bar position and schedules a restart there. After 40 presses in one burst the
     * step grows from a thousandth to a hundredth of the range. Example: max 3000 gives steps of
     * 3, then 30; max 500 gives 1, then 10, because of the minimums.
     */
    private void seek(int dir) {
        Log.d(TAG, "seek");

        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "currentTime   = " + currentTime);
        Log.d(TAG, "seekStartTime = " + seekStartTime);
        if ((currentTime - seekStartTime) >= 180) {
            seekCount = 1;
        } else {
            seekCount++;
        }
        seekStartTime = currentTime;

        int seekPos = seekBar.getProgress();
        int seekMax = seekBar.getMax();
        Log.d(TAG, "seekPos = " + seekPos);
        Log.d(TAG, "seekMax = " + seekMax);

        // Forward at the end does nothing, but backward at 0 still restarts playback from 0.
        if ((dir > 0) && (seekPos == seekMax)) {
            Log.d(TAG, "seekPos == seekMax");
            return;
        }

        if (seekCount > 40) {
            seekMulti = seekMax / 100;
            if (10 > seekMulti) {
                seekMulti = 10;
            }
        } else {
            seekMulti = seekMax / 1000;
            if (1 > seekMulti) {
                seekMulti = 1;
            }
        }

        // dir is +1 or -1 from the key handler; the result is clamped to 0..seekMax.
        seekPos += (seekMulti * dir);
        Log.d(TAG, "Next seekPos = " + seekPos);

        if (seekPos < 0) {
            seekPos = 0;
        } else if (seekMax < seekPos) {
            seekPos = seekMax;
        }

        Log.d(TAG, "Set seekPos = " + seekPos);
        mSeekPos = seekPos;
        seekBar.setProgress(mSeekPos);
        try {
            // Only the first press of a seek pauses the service; later presses just move the bar,
            // and seeking stays set until the next decoder restart.
            if (seeking == false) {
                Log.d(TAG, "+++ Pause for Seek +++");
                seeking = true;
                mService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // 800 ms debounce: each press cancels the pending stop, so it fires 800 ms after the last
        // press, and status 20 then reopens at mSeekPos.
        setSeekHandler.removeMessages(0);
        Message msg = setSeekHandler.obtainMessage(0);
        setSeekHandler.sendMessageDelayed(msg, 800);

        // Also shows the info panel with the same 6000 ms auto-hide that updateControlInfo uses.
        if (showChannelInfo == false) {
            controlInfoLayout.setVisibility(View.VISIBLE);
            onTuneResultHandler.removeMessages(10);
            Message hide_msg = onTuneResultHandler.obtainMessage(10);
            onTuneResultHandler.sendMessageDelayed(hide_msg, 6000);
        }
    }

    /**
     * Previous key with at least two records. At position 0 it switches to the previous record,
     * wrapping from the first to the last; anywhere else it restarts the current record from 0.
     * Either change takes effect through stop() and status 20.
     */
    private void previousFile() {
        Log.d(TAG, "previousFile");

        int seekPos = seekBar.getProgress();
        Log.d(TAG, "seekPos = " + seekPos);
        // Example: with records A, B, C and A playing at position 0, C comes next.
        if (seekPos <= 0) {
            Log.d(TAG, "Prev File");

            int prevIndex = -1;
            for (int i = 0; i < records.length; i++) {
                if (mRecord.getId() == records[i].getId()) {
                    if (i == 0) {
                        prevIndex = records.length - 1;
                    } else {
                        prevIndex = i - 1;
                    }
                    break;
                }
            }

            Log.d(TAG, "=== Now Record Info ===");
            Log.d(TAG, "RecordId = " + mRecord.getId());
            Log.d(TAG, "FileName = " + mRecord.getFilename());

            mRecord = records[prevIndex];

            Log.d(TAG, "=== Prev Record Info ===");
            Log.d(TAG, "RecordId = " + mRecord.getId());
            Log.d(TAG, "FileName = " + mRecord.getFilename());

            // Caption lines, banners and position are reset before the stop, so the reopened file
            // starts at 0 with no overlays showing.
            HideJimaku();
            presentLayout.setVisibility(View.GONE);
            hideErrorMessage();
            mSeekPos = 0;
            seekBar.setProgress(0);

            try {
                mUserTerminate = true;
                mService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
                finish();
                return;
            }

            updateControlInfo();

            // Set after the stop, so an end-of-stream report before the reopen is consumed rather
            // than advancing again.
            mSuspendCancel = true;
            Log.d(TAG, "Set mSuspendCancel = " + mSuspendCancel);
        } else {
            Log.d(TAG, "Seek Pos = " + seekPos);
            // When a seek is already under way no extra stop is sent; its reopen uses mSeekPos,
            // now 0.
            try {
                mSeekPos = 0;
                seekBar.setProgress(0);
                if (seeking == false) {
                    seeking = true;
                    mUserTerminate = true;
                    mService.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances mRecord to the following record, wrapping from the last to the first, and stops so
     * that status 20 opens it at 0. Used by the next key and by end-of-stream. Example: with three
     * records, index 2 moves to index 0.
     */
    private void nextFile() {
        Log.d(TAG, "Enter nextFile");

        int nextIndex = -1;
        // mRecord is located by id, so the list must still contain it.
        for (int i = 0; i < records.length; i++) {
            if (mRecord.getId() == records[i].getId()) {
                if (i == records.length - 1) {
                    nextIndex = 0;
                } else {
                    nextIndex = i + 1;
                }
                break;
            }
        }

        Log.d(TAG, "=== Now Record Info ===");
        Log.d(TAG, "RecordId = " + mRecord.getId());
        Log.d(TAG, "FileName = " + mRecord.getFilename());

        mRecord = records[nextIndex];

        Log.d(TAG, "=== Next Record Info ===");
        Log.d(TAG, "RecordId = " + mRecord.getId());
        Log.d(TAG, "FileName = " + mRecord.getFilename());

        HideJimaku();
        presentLayout.setVisibility(View.GONE);
        hideErrorMessage();
        mSeekPos = 0;
        seekBar.setProgress(0);

        try {
            mUserTerminate = true;
            mService.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // The info panel shows the new record before its playback starts.
        updateControlInfo();

        Log.d(TAG, "Exit nextFile");
    }

    /**
     * Ends playback for good: mTerminate makes the following status 20 finish the activity, and
     * repeated calls do nothing. If stop() fails, the activity finishes at once.
     */
    private void stopFile() {
        Log.d(TAG, "Enter stopFile");

        if (mTerminate) {
            Log.d(TAG, "Already Terminate");
            return;
        }
        try {
            mTerminate = true;
            mUserTerminate = true;
            mService.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
            finish();
            return;
        }

        Log.d(TAG, "Exit stopFile");
    }

    /**
     * Starts the live preview activity by explicit class name, passing backToLivePreviewMessage as
     * CURRENT_MESSAGE.
     */
    private void backLivePreview() {
        Log.d(TAG, "backLivePreview");

        Intent mIntent = new Intent();
        mIntent.setClassName("jp.ixneno.livepreview", "jp.ixneno.livepreview.LivePreviewActivity");
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.putExtra("CURRENT_MESSAGE", backToLivePreviewMessage);
        startActivity(mIntent);
    }

    /**
     * Debounced end of a seek, posted by seek() 800 ms after the last press; the stop it sends
     * returns as status 20, which reopens the record at mSeekPos.
     */
    final Handler setSeekHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "setSeekHandler - handleMessage");

            // While playerUsed is set no stop is sent, so this message does not apply the chosen
            // position.
            if (playerUsed) {
                Log.d(TAG, "playerUsed = true");
                Log.d(TAG, "seek exit");
            } else {
                try {
                    mUserTerminate = true;
                    mService.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Error dialog whose OK button finishes the activity; used when no disk, folder or file can be
     * played, and on read errors.
     */
    private void ShowMessage(int resId) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_title))
                .setMessage(getString(resId))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayerActivity.this.finish();
                    }
                }).show();
    }
}
