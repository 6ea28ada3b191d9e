/*
 * Stand-in for the set-top box and its remote: installs the stand-in "ixneno" service over the
 * disk root that the box.root setting names, launches PlayerActivity under Robolectric and reads
 * lines from standard input; after each line it prints what the screen shows. Lines:
 *   85..90, 135, 136, 137, 140   a remote key, numbered as the player numbers them
 *   wait N                       N seconds pass
 *   hdmi 0|1, dac 0|1            an output is unplugged or plugged
 *   record N                     tuner N starts recording
 *   status CODE VALUE            the box reports a status
 *   ok                           the dialog's button
 *   home                         leave the player (pause, stop, destroy)
 *   start [HDD FOLDER ID]        launch it again, as a launcher does or as a recordings list does
 * Recording files are made here as sparse files of five seek units where missing.
 */
package jp.ixneno.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SaganoRecordInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.ixneno.player.PlayerActivity;
import jp.ixneno.player.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class Console {
    private SaganoService box;
    private ActivityController<PlayerActivity> player;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        // The box's own settings: Japanese, in Tokyo.
        Locale.setDefault(Locale.JAPAN);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        File root = new File(System.getProperty("box.root", "stubs/disk"));
        makeRecordings(root.toPath());
        box = SaganoService.install(root);
        start(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                command(words);
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(screen());
        }
    }

    private void command(String[] words) {
        switch (words[0]) {
            case "":
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
                break;
            case "hdmi":
                box.display.setHdmiHotPlugStatus(Integer.parseInt(words[1]));
                send("android.intent.action.HDMISTATUS_CHANGED", "hdmistatus", words[1]);
                break;
            case "dac":
                box.display.setTvHotPlugStatus(Integer.parseInt(words[1]));
                send("android.intent.action.TVDACSTATUS_CHANGED", "tvdacstatus", words[1]);
                break;
            case "record":
                box.record(Integer.parseInt(words[1]));
                break;
            case "status":
                box.report(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                break;
            case "ok":
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "home":
                leave();
                break;
            case "start":
                leave();
                start(words.length < 4 ? null : words);
                break;
            default:
                int key = Integer.parseInt(words[0]);
                player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /** Launches the player as a launcher does, or with a recording as a recordings list does. */
    private void start(String[] words) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (words != null) {
            int hdd = Integer.parseInt(words[1]);
            String folder = words[2].equals("\"\"") ? "" : words[2];
            for (SaganoRecordInfo record : box.getRecordList(hdd, folder, 0)) {
                if (record.getId() == Integer.parseInt(words[3])) {
                    intent.putExtra("HDD", hdd).putExtra("FOLDER", folder)
                            .putExtra("SORTTYPE", 0).putExtra("RECORD", record);
                }
            }
        }
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private void leave() {
        if (player != null) {
            player.pause().stop().destroy();
            player = null;
        }
    }

    private void send(String action, String extra, String value) {
        if (player != null) {
            player.get().sendBroadcast(new Intent(action).putExtra(extra, Integer.parseInt(value)));
        }
    }

    private String screen() {
        if (player == null) {
            return "[no player: start launches it]";
        }
        PlayerActivity a = player.get();
        StringBuilder s = new StringBuilder();
        if (shown(a, R.id.controlInfo)) {
            int icon = shadowOf(((ImageView) a.findViewById(R.id.controlIcon)).getDrawable())
                    .getCreatedFromResId();
            s.append("[info] ").append(icon == R.drawable.ic_media_pause ? "paused" : "playing");
            for (int id : new int[] {R.id.controlChannel, R.id.controlChannelName, R.id.controlDate,
                    R.id.controlStart, R.id.controlEnd, R.id.controlName}) {
                s.append(" | ").append(text(a, id));
            }
            s.append('\n');
        }
        SeekBar seekBar = a.findViewById(R.id.seekbar_delay_progress);
        s.append("[seek] ").append(seekBar.getProgress()).append('/').append(seekBar.getMax()).append('\n');
        if (shown(a, R.id.presentLanguage)) {
            s.append("[banner] ").append(text(a, R.id.presentLanguageText)).append('\n');
        }
        if (shown(a, R.id.errorLayout)) {
            s.append("[error] ").append(text(a, R.id.errorText)).append('\n');
        }
        if (shown(a, R.id.presentJimaku)) {
            s.append("[caption] ").append(text(a, R.id.presentJimakuText1)).append(" / ")
                    .append(text(a, R.id.presentJimakuText2)).append('\n');
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            s.append("[dialog] ").append(shadowOf(dialog).getMessage()).append('\n');
        }
        Intent started = shadowOf(a).getNextStartedActivity();
        if (started != null) {
            s.append("[started] ").append(started.getComponent().getClassName())
                    .append(" CURRENT_MESSAGE=").append(started.getIntExtra("CURRENT_MESSAGE", -1)).append('\n');
        }
        if (a.isFinishing()) {
            s.append("[finished]\n");
            leave();
        }
        return s.toString();
    }

    private static boolean shown(PlayerActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Makes each listed recording that is missing as a sparse file of five seek units. */
    static void makeRecordings(Path root) throws IOException {
        List<Path> lists;
        try (Stream<Path> files = Files.walk(root)) {
            lists = files.filter(p -> p.endsWith("records.tsv")).collect(Collectors.toList());
        }
        for (Path list : lists) {
            for (String[] row : SaganoService.rows(list.toFile())) {
                File file = list.resolveSibling(row[1]).toFile();
                if (!file.exists()) {
                    try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                        sparse.setLength(5 * SaganoService.SEEK_UNIT);
                    }
                }
            }
        }
    }
}
