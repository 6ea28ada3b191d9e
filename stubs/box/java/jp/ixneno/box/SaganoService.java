/*
 * Stand-in for the set-top box: its "ixneno" service, run in the player's process under
 * Robolectric. Disk N is the folder hddN under a root folder; each folder's records.tsv lists its
 * recordings, a line each: id, file name, channel number, channel name, start, end (minutes since
 * the epoch), title, audio tracks, caption tracks. Playback is a clock on the main looper that
 * moves one seek unit a second and reports as the box would; a report is delivered later, as the
 * box's one-way binder calls are, to the callbacks registered both when it is made and when it
 * arrives. Each call is logged.
 */
package jp.ixneno.box;

import android.app.ISaganoManager;
import android.app.ISaganoManagerCallback;
import android.app.SaganoRecordInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.DisplayManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaganoService extends ISaganoManager.Stub {
    /** Bytes of one seek-bar step, played in one second. */
    public static final long SEEK_UNIT = 10467840;

    public final DisplayManager display = new DisplayManager();
    private final File root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ISaganoManagerCallback> callbacks = new ArrayList<>();
    private final boolean[] recording = new boolean[2];
    private Map<Integer, String> captions = new HashMap<>();
    private int captionTrack = -1;
    private int position;
    private int lastPosition;
    private boolean playing;
    private boolean paused;
    private final Runnable tick = this::tick;

    public SaganoService(File root) {
        this.root = root;
    }

    /** Makes this box the one the player finds: the "ixneno" service and the display service. */
    public static SaganoService install(File root) {
        SaganoService box = new SaganoService(root);
        ShadowServiceManager.addBinderService("ixneno", ISaganoManager.class, box);
        ShadowContextImpl context =
                Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        context.setSystemService(Context.DISPLAY_SERVICE, box.display);
        return box;
    }

    private File disk(int hdd) {
        return new File(root, "hdd" + hdd);
    }

    private File folder(int hdd, String folder) {
        return folder.isEmpty() ? disk(hdd) : new File(disk(hdd), folder);
    }

    private List<String[]> rows(int hdd, String folder) {
        return rows(new File(folder(hdd, folder), "records.tsv"));
    }

    /** The rows of a records.tsv, split at its tabs; none when it is missing. */
    static List<String[]> rows(File list) {
        List<String[]> rows = new ArrayList<>();
        if (!list.isFile()) {
            return rows;
        }
        try {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static void log(String call) {
        System.out.println("box: " + call);
    }

    @Override
    public int getFreeSpace(int hdd) {
        log("getFreeSpace(" + hdd + ")");
        File disk = disk(hdd);
        return disk.isDirectory() ? (int) (disk.getUsableSpace() / (1024 * 1024)) : -1;
    }

    @Override
    public String[] getFolderList(int hdd) {
        log("getFolderList(" + hdd + ")");
        List<String> folders = new ArrayList<>();
        folders.add("");
        File[] files = disk(hdd).listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                folders.add(file.getName());
            }
        }
        folders.sort(null);
        return folders.toArray(new String[0]);
    }

    @Override
    public SaganoRecordInfo[] getRecordList(int hdd, String folder, int sortType) {
        log("getRecordList(" + hdd + ", \"" + folder + "\", " + sortType + ")");
        SaganoRecordInfo[] records = rows(hdd, folder).stream()
                .map(r -> new SaganoRecordInfo(Integer.parseInt(r[0]), r[1], Integer.parseInt(r[2]),
                        r[3], Integer.parseInt(r[4]), Integer.parseInt(r[5]), r[6]))
                .toArray(SaganoRecordInfo[]::new);
        Arrays.sort(records, sortType == 0
                ? Comparator.comparingInt(SaganoRecordInfo::getStartTime)
                : Comparator.comparing(SaganoRecordInfo::getTitle));
        return records;
    }

    @Override
    public String getHddPath(int hdd) {
        log("getHddPath(" + hdd + ")");
        return disk(hdd).getAbsolutePath();
    }

    @Override
    public void play(int hdd, String folder, int id, String filename, int pos) {
        log("play(" + hdd + ", \"" + folder + "\", " + id + ", " + filename + ", " + pos + ")");
        halt();
        File file = new File(folder(hdd, folder), filename);
        String[] row = null;
        for (String[] r : rows(hdd, folder)) {
            if (Integer.parseInt(r[0]) == id) {
                row = r;
            }
        }
        if (row == null || !file.canRead()) {
            report(10, 1);
            return;
        }
        captions = new HashMap<>();
        File captionFile = new File(file.getPath() + ".captions");
        try {
            if (captionFile.isFile()) {
                for (String line : Files.readAllLines(captionFile.toPath(), StandardCharsets.UTF_8)) {
                    String[] caption = line.split("\t", 2);
                    captions.put(Integer.parseInt(caption[0]), caption.length > 1 ? caption[1] : "");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        position = pos;
        lastPosition = (int) (file.length() / SEEK_UNIT) - 1;
        playing = true;
        paused = false;
        int audioNum = Integer.parseInt(row[7]);
        int captionNum = Integer.parseInt(row[8]);
        deliver(cb -> {
            cb.onTuneRestart();
            cb.onVideoSize(1920, 1080, 16, 9);
            cb.onAudioNum(audioNum);
            cb.onCaptionNum(captionNum);
        });
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        position++;
        if (position > lastPosition) {
            playing = false;
            report(10, 0);
            return;
        }
        report(9, position);
        String caption = captions.get(position);
        if (captionTrack != -1 && caption != null) {
            deliver(cb -> cb.onCaption(caption));
        }
        handler.postDelayed(tick, 1000);
    }

    private void halt() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void stop() {
        log("stop()");
        halt();
        report(20, 0);
    }

    @Override
    public void pause() {
        log("pause()");
        paused = !paused;
        handler.removeCallbacks(tick);
        if (playing && !paused) {
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    public void selectAudio(int index) {
        log("selectAudio(" + index + ")");
    }

    @Override
    public void selectCaption(int index) {
        log("selectCaption(" + index + ")");
        captionTrack = index;
    }

    @Override
    public boolean isRecording(int tuner) {
        log("isRecording(" + tuner + ")");
        return recording[tuner];
    }

    /** A tuner starts recording, as a timer on the box would start it. */
    public void record(int tuner) {
        recording[tuner] = true;
        report(4, tuner);
    }

    @Override
    public void registerCallback(ISaganoManagerCallback cb) {
        log("registerCallback()");
        callbacks.add(cb);
    }

    @Override
    public void unregisterCallback(ISaganoManagerCallback cb) {
        log("unregisterCallback()");
        callbacks.remove(cb);
    }

    /** Reports a status, as the box's decoder does. */
    public void report(int code, int value) {
        deliver(cb -> cb.onTuneError(code, value));
    }

    private interface Report {
        void to(ISaganoManagerCallback cb) throws RemoteException;
    }

    /** Delivers a report to the callbacks registered now that are still registered then. */
    private void deliver(Report report) {
        List<ISaganoManagerCallback> targets = new ArrayList<>(callbacks);
        handler.post(() -> {
            for (ISaganoManagerCallback cb : targets) {
                if (!callbacks.contains(cb)) {
                    continue;
                }
                try {
                    report.to(cb);
                } catch (RemoteException e) {
                    callbacks.remove(cb);
                }
            }
        });
    }
}
