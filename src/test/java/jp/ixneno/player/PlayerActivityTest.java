/*
 * Drives PlayerActivity under Robolectric against a SaganoService that is installed afresh before
 * each test, over disks and recordings that folder() writes into a temporary root. A test launches
 * the player with start(), presses remote keys with key(), or makes the box report, record or
 * change outputs. It then moves the main looper's clock with pass() and reads views, dialogs and
 * started activities. The box advances playback one seek unit per second on that same looper, so
 * progress after a pass counts the ticks that have run.
 */
package jp.ixneno.player;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import jp.ixneno.box.SaganoService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

/** Runs the player as the box starts it, over disks that each test makes with sparse files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class PlayerActivityTest {
    /** 2026-12-01 19:00 in Tokyo, in minutes since the epoch. */
    private static final int START = 29935320;

    /**
     * Each test gets its own empty root, so a disk exists only where the test makes an hddN folder
     * under it.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private SaganoService box;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void installBox() {
        // A new box per test, so its recording flags, caption choice and playback position start
        // empty each time; it also becomes the display service that sendHdmi sets.
        box = SaganoService.install(root.getRoot());
    }

    /**
     * Makes a folder of a disk: recording i (from 1) is ri.ts on channel 10+i, titled Ti, an hour
     * after the one before, `units` seek units long, with two audio tracks and the caption tracks
     * given.
     */
    private File folder(int hdd, String folder, int units, int... captionTracks) throws IOException {
        // Folder "" is the disk folder itself, as the box reads it; mkdirs also makes the hddN
        // folder.
        File dir = new File(root.getRoot(), "hdd" + hdd + "/" + folder);
        dir.mkdirs();
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= captionTracks.length; i++) {
            int start = START + 60 * (i - 1);
            // Example: i = 2 writes the row 2, r2.ts, 12, CH2, START+60, START+90, T2, 2 audio
            // tracks, then captionTracks[1], nine fields in the order the box parses them.
            list.append(i + "\tr" + i + ".ts\t" + (10 + i) + "\tCH" + i + "\t" + start + "\t"
                    + (start + 30) + "\tT" + i + "\t2\t" + captionTracks[i - 1] + "\n");
            try (RandomAccessFile file = new RandomAccessFile(new File(dir, "r" + i + ".ts"), "rw")) {
                // setLength sizes the file to exactly `units` seek units without writing data; the
                // box takes units - 1 as the last position, so 5 units give a bar maximum of 4.
                file.setLength(units * SaganoService.SEEK_UNIT);
            }
        }
        // records.tsv is rewritten whole, so a later call on the same folder replaces the list
        // while earlier .ts files remain.
        Files.write(new File(dir, "records.tsv").toPath(), list.toString().getBytes(UTF_8));
        return dir;
    }

    /** Starts the player as a launcher does, without extras. */
    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Starts the player as a recordings list does, handing over the recording at index of disk 0's
     * top folder with the disk and folder given.
     */
    private void start(int hdd, String folder, int index) {
        // SORTTYPE 0 makes the box sort by start time, and folder() spaces starts an hour apart,
        // so index i is recording i+1, titled Ti.
        start(new Intent().putExtra("HDD", hdd).putExtra("FOLDER", folder).putExtra("SORTTYPE", 0)
                .putExtra("RECORD", box.getRecordList(0, "", 0)[index]));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views can be read at once.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
    }

    private void key(int code) {
        // Only the key-down event is sent; idle() then runs what it posted that is already due,
        // without moving the clock.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(int millis) {
        // The box's tick is posted a second after play, so pass(1500) after a fresh play lets
        // exactly one tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int progress() {
        return ((SeekBar) player.findViewById(R.id.seekbar_delay_progress)).getProgress();
    }

    private int icon() {
        // Names the icon by the drawable resource it was made from; the tests expect
        // ic_media_pause while paused and ic_gallery_play while playing.
        return shadowOf(((ImageView) player.findViewById(R.id.controlIcon)).getDrawable())
                .getCreatedFromResId();
    }

    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void sendHdmi(int hdmi, int tv) {
        // Both plug states are set on the display service before the broadcast, so whatever the
        // player reads from it on receipt already matches.
        box.display.setHdmiHotPlugStatus(hdmi);
        box.display.setTvHotPlugStatus(tv);
        player.sendBroadcast(new Intent("android.intent.action.HDMISTATUS_CHANGED").putExtra("hdmistatus", hdmi));
        idle();
    }

    @Test
    public void playsRecordingHandedOverByList() throws IOException {
        folder(0, "", 5, 0, 0);
        // Index 1 is r2: channel 12, CH2, an hour after START, so 20:00 to 20:30 in Tokyo.
        start(0, "", 1);
        assertTrue(shown(R.id.controlInfo));
        assertEquals("012", text(R.id.controlChannel));
        assertEquals("CH2", text(R.id.controlChannelName));
        assertEquals("12月 1日 (火)", text(R.id.controlDate));
        assertEquals("20:00", text(R.id.controlStart));
        assertEquals("20:30", text(R.id.controlEnd));
        assertEquals("T2", text(R.id.controlName));
        assertEquals(4, ((SeekBar) player.findViewById(R.id.seekbar_delay_progress)).getMax());
        assertEquals(0, progress());
        pass(1500);
        assertEquals(1, progress());
    }

    @Test
    public void resumesWhereLastLeftElseFirstRecordingOfDiskZero() throws IOException {
        folder(0, "", 5, 0, 0, 0);
        start();
        assertEquals("T1", text(R.id.controlName));
        // 87, Android's next-track key, plays T2, and 2.5 s of ticks leave it at unit 2 before the
        // player is destroyed.
        key(87);
        pass(2500);
        controller.pause().stop().destroy();
        start();
        assertEquals("T2", text(R.id.controlName));
        assertEquals(2, progress());
    }

    @Test
    public void diskWithoutSpaceFallsBackToTheOther() throws IOException {
        // Only disk 1 exists, so the box reports -1 free space for disk 0.
        folder(1, "", 5, 0);
        start();
        assertEquals("T1", text(R.id.controlName));
        controller.pause().stop().destroy();
        new File(root.getRoot(), "hdd1").renameTo(new File(root.getRoot(), "hdd0"));
        // After the rename only disk 0 exists; the intent still names disk 1, and the handed
        // recording is expected to play from disk 0.
        start(1, "", 0);
        assertEquals("T1", text(R.id.controlName));
    }

    @Test
    public void dialogsWhenNoDiskFolderOrRecordingAndOkFinishes() throws IOException {
        start();
        assertEquals(player.getString(R.string.not_hdd_message), dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();

        // An empty disk 0 gives the no-file message; below, a handed folder that does not exist
        // gives the no-folder message.
        root.newFolder("hdd0");
        start();
        assertEquals(player.getString(R.string.not_file_message), dialog());
        controller.pause().stop().destroy();

        folder(0, "", 5, 0);
        start(0, "gone", 0);
        assertEquals(player.getString(R.string.not_folder_message), dialog());
        controller.pause().stop().destroy();

        // Without the box the player finishes in onCreate, after which Android runs no more of
        // its lifecycle.
        ShadowServiceManager.setServiceAvailability("ixneno", false);
        assertTrue(Robolectric.buildActivity(PlayerActivity.class).create().get().isFinishing());
    }

    @Test
    public void fileUnderOneSeekUnitFinishes() throws IOException {
        // Zero units make a zero-length file; the player is expected to finish during setup,
        // before any time passes.
        folder(0, "", 0, 0);
        start();
        assertTrue(player.isFinishing());
    }

    @Test
    public void progressMovesAndEndOfStreamPlaysNextWrappingToFirst() throws IOException {
        // Two units give a last position of 1: tick 1 at 1 s, end of stream (status 10, value 0)
        // at 2 s and T2 plays; its end near 4 s wraps back to T1.
        folder(0, "", 2, 0, 0);
        start();
        pass(1500);
        assertEquals(1, progress());
        pass(1000);
        assertEquals("T2", text(R.id.controlName));
        pass(2000);
        assertEquals("T1", text(R.id.controlName));
        assertFalse(shown(R.id.errorLayout));
        // Status 10 with value 1 is what the box sends when play finds no row or cannot read the
        // file.
        box.report(10, 1);
        idle();
        assertEquals(player.getString(R.string.not_read_file_message), dialog());
    }

    @Test
    public void pauseKeyTogglesBoxPauseAndIcon() throws IOException {
        folder(0, "", 5, 0);
        start();
        // The box stops ticking while paused, so progress stays 0; after the second press its next
        // tick gives 1.
        key(85);
        assertEquals(R.drawable.ic_media_pause, icon());
        pass(2500);
        assertEquals(0, progress());
        key(85);
        assertEquals(R.drawable.ic_gallery_play, icon());
        pass(1500);
        assertEquals(1, progress());
    }

    @Test
    public void pauseAndSeekKeysIgnoredWhileStarting() throws IOException {
        folder(0, "", 5, 0);
        // resume() leaves the box's restart report queued: the player is still starting.
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent()).create().start().resume();
        player = controller.get();
        // Pause (85) and seek forward (90) arrive before idle delivers the restart report; the
        // playing icon and a bar still at 0 show both were dropped.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 85));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 90));
        idle();
        assertEquals(R.drawable.ic_gallery_play, icon());
        assertEquals(0, progress());
        pass(1500);
        assertEquals(1, progress());
    }

    @Test
    public void stopKeyStopsThenFinishes() throws IOException {
        folder(0, "", 5, 0);
        start();
        key(90);
        key(86);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Runs whatever is still posted after destroy; the test fails only if that throws.
        pass(1000);
    }

    @Test
    public void nextAndPreviousWrapAround() throws IOException {
        folder(0, "", 5, 0, 0, 0);
        start();
        // At unit 0, previous (88) goes back a recording, wrapping from T1 to T3; next (87) wraps
        // from T3 to T1.
        key(88);
        assertEquals("T3", text(R.id.controlName));
        key(87);
        assertEquals("T1", text(R.id.controlName));
        key(87);
        assertEquals("T2", text(R.id.controlName));
        // T2's five units end at its fifth tick and next plays T3.
        pass(5500);
        assertEquals("T3", text(R.id.controlName));
    }

    @Test
    public void previousPastZeroRestartsAndSingleRecordingStops() throws IOException {
        folder(0, "", 5, 0, 0);
        start();
        pass(1500);
        // Past unit 0, previous restarts T1 at 0 instead of moving back.
        key(88);
        assertEquals("T1", text(R.id.controlName));
        assertEquals(0, progress());
        pass(1000);
        assertEquals(1, progress());
        controller.pause().stop().destroy();

        // With one recording listed, previous or next has nowhere to go and the player finishes.
        folder(0, "", 5, 0);
        start();
        key(88);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        start();
        key(87);
        assertTrue(player.isFinishing());
    }

    @Test
    public void seekMovesBarAndBoxReopensThereAfterLastPress() throws IOException {
        folder(0, "", 5, 0);
        start();
        // Each seek press moves the bar one unit at once: 1, 2, then back to 1.
        key(90);
        key(90);
        assertEquals(2, progress());
        pass(700);
        key(89);
        assertEquals(1, progress());
        // The bar holds at 1 for 1.5 s and reaches 2 by 2.5 s, so the box starts again at unit 1
        // within 1.5 s of the last press.
        pass(1500);
        assertEquals(1, progress());
        pass(1000);
        assertEquals(2, progress());
    }

    @Test
    public void seekStepGrowsAfterFortyQuickPressesAndClampsAtBothEnds() throws Exception {
        folder(0, "", 3011, 0);
        start();
        Thread.sleep(200); // the burst starts 180 ms or more after onResume
        for (int i = 0; i < 40; i++) {
            key(90);
        }
        // The first 40 presses step 3 units each (40 × 3 = 120); the 41st steps 30, to 150.
        assertEquals(120, progress());
        key(90);
        assertEquals(150, progress());
        // Steps of 30 pass 3010 after 96 presses (150 + 96 × 30 = 3030), so the bar stops at the
        // end.
        for (int i = 0; i < 102; i++) {
            key(90);
        }
        assertEquals(3010, progress());
        // Covering 3010 in 101 presses needs steps of at least 30, so the grown step holds
        // backwards too and the last presses clamp at 0.
        for (int i = 0; i < 101; i++) {
            key(89);
        }
        assertEquals(0, progress());
        pass(2500);
        assertEquals(1, progress());
    }

    @Test
    public void infoKeyPinsAndUnpinsPanel() throws IOException {
        folder(0, "", 20, 0);
        start();
        // Info (135) pins the panel past 7 s; a second press hides it at once.
        key(135);
        pass(7000);
        assertTrue(shown(R.id.controlInfo));
        key(135);
        assertFalse(shown(R.id.controlInfo));
        // Another key, here pause, shows the panel unpinned: up 5.5 s later, gone by 6.5 s.
        key(85);
        pass(5500);
        assertTrue(shown(R.id.controlInfo));
        pass(1000);
        assertFalse(shown(R.id.controlInfo));
    }

    @Test
    public void audioKeyCyclesTracksWithBanner() throws IOException {
        folder(0, "", 5, 0);
        start();
        // Every recording has two audio tracks, so 136 goes to track 2 and then wraps to 1; the
        // banner lasts between 1.8 and 2.2 s.
        key(136);
        assertEquals(player.getString(R.string.pre_info_onsei2), text(R.id.presentLanguageText));
        key(136);
        assertEquals(player.getString(R.string.pre_info_onsei1), text(R.id.presentLanguageText));
        pass(1800);
        assertTrue(shown(R.id.presentLanguage));
        pass(400);
        assertFalse(shown(R.id.presentLanguage));
    }

    @Test
    public void captionKeyCyclesAndCaptionsRollThenBlankHides() throws IOException {
        File dir = folder(0, "", 10, 2);
        // Units 1 to 4 carry captions A, B, C and a blank.
        Files.write(new File(dir, "r1.ts.captions").toPath(), "1\tA\n2\tB\n3\tC\n4\t\n".getBytes(UTF_8));
        start();
        key(137);
        assertEquals(player.getString(R.string.pre_info_jimaku1), text(R.id.presentLanguageText));
        pass(2500);
        // After ticks 1 and 2 the lines read A over B; tick 3 rolls them to B over C.
        assertEquals("A", text(R.id.presentJimakuText1));
        assertEquals("B", text(R.id.presentJimakuText2));
        pass(1000);
        assertEquals("B", text(R.id.presentJimakuText1));
        assertEquals("C", text(R.id.presentJimakuText2));
        // The blank comes with tick 4; the captions are still up at 7.5 s and gone by 8.5 s.
        pass(4000);
        assertTrue(shown(R.id.presentJimaku));
        pass(1000);
        assertFalse(shown(R.id.presentJimaku));
        key(137);
        assertEquals(player.getString(R.string.pre_info_jimaku2), text(R.id.presentLanguageText));
        key(137);
        // A press past the last track turns captions off and shows no banner.
        assertFalse(shown(R.id.presentLanguage));
    }

    @Test
    public void smallerCaptionCountClampsChoice() throws IOException {
        folder(0, "", 5, 2, 1);
        start();
        key(137);
        key(137);
        // Track 2 is chosen on T1; T2 has one track, so the choice is held at track 1 and the next
        // press passes it to off, with no banner.
        key(87);
        key(137);
        assertFalse(shown(R.id.presentLanguage));
    }

    @Test
    public void liveKeyStopsAndOpensLivePreview() throws IOException {
        folder(0, "", 5, 0);
        start();
        // Live (140) opens the live preview with CURRENT_MESSAGE 0 and finishes the player.
        key(140);
        Intent live = shadowOf(player).getNextStartedActivity();
        assertEquals("jp.ixneno.livepreview.LivePreviewActivity", live.getComponent().getClassName());
        assertEquals(0, live.getIntExtra("CURRENT_MESSAGE", -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void bothTunersRecordingOpensLivePreview() throws IOException {
        folder(0, "", 5, 0);
        start();
        box.record(0);
        idle();
        assertNull(shadowOf(player).getNextStartedActivity());
        // One recording tuner is not enough; with tuner 1 recording as well, the preview opens
        // with CURRENT_MESSAGE 1.
        box.record(1);
        idle();
        assertEquals(1, shadowOf(player).getNextStartedActivity().getIntExtra("CURRENT_MESSAGE", -1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void outputChangeRestartsAtOnceForDacAndAfterFiveSecondsForHdmi() throws IOException {
        folder(0, "", 20, 0);
        start();
        pass(1500);
        key(85);
        box.display.setHdmiHotPlugStatus(0);
        box.display.setTvHotPlugStatus(1);
        // Paused at unit 1, a DAC event restarts at once from unit 1: the icon turns to playing
        // and one tick later the bar shows 2.
        player.sendBroadcast(new Intent("android.intent.action.TVDACSTATUS_CHANGED").putExtra("tvdacstatus", 1));
        idle();
        assertEquals(R.drawable.ic_gallery_play, icon());
        pass(1000);
        assertEquals(2, progress());
        key(85);
        // An HDMI event waits: still paused after 4.5 s, restarted by 5.5 s.
        sendHdmi(1, 1);
        pass(4500);
        assertEquals(R.drawable.ic_media_pause, icon());
        pass(1000);
        assertEquals(R.drawable.ic_gallery_play, icon());
    }

    @Test
    public void hdmiUnplugRestartsOnlyWithDacAndOnlyOnce() throws IOException {
        folder(0, "", 20, 0);
        start();
        key(85);
        // With the DAC out, unplugging HDMI does not restart; with it in, it does, but the same
        // status sent again does not restart a second time.
        sendHdmi(0, 0);
        assertEquals(R.drawable.ic_media_pause, icon());
        sendHdmi(0, 1);
        assertEquals(R.drawable.ic_gallery_play, icon());
        key(85);
        sendHdmi(0, 1);
        assertEquals(R.drawable.ic_media_pause, icon());
    }

    @Test
    public void otherStatusShowsErrorBannerForTwoSeconds() throws IOException {
        folder(0, "", 20, 0);
        start();
        // Status 7 shows the warning banner, up at 1.8 s and gone by 2.2 s.
        box.report(7, 0);
        idle();
        assertTrue(shown(R.id.errorLayout));
        assertEquals(player.getString(R.string.warning_title), text(R.id.errorText));
        pass(1800);
        assertTrue(shown(R.id.errorLayout));
        pass(400);
        assertFalse(shown(R.id.errorLayout));
    }
}
