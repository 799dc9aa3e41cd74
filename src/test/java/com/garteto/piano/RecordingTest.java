/*
 * Robolectric tests for recording on MainActivity, the recordings list in RecordingListActivity,
 * and the FileUtils helpers behind them. The RxJava computation scheduler is replaced by a
 * TestScheduler, so Rx timers move only when a test calls clock.advanceTimeBy. setUp also empties
 * both recording directories, and tearDown restores the default schedulers. The helpers click a
 * view and drain the main looper, read the latest dialog, toast or drawable resource id, and
 * create files with fixed modification times. rows waits in real time for the list's adapter to be
 * replaced, then checks how many rows are laid out.
 */
package com.garteto.piano;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteto.piano.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w760dp-h400dp-land")
public class RecordingTest {
    /**
     * A new TestScheduler for each test, because JUnit creates a fresh instance per test method.
     */
    private final TestScheduler clock = new TestScheduler();
    private static final String DIR = RecordingListActivity.PATH;

    @Before
    public void setUp() {
        // The handler ignores the default scheduler it receives and always returns the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        for (String p : new String[]{MainActivity.PATH, DIR}) {
            File[] fs = new File(p).listFiles();
            // Only files directly inside each directory are deleted; listFiles gives null when the
            // directory does not exist, and the loop is then skipped.
            if (fs != null) for (File f : fs) f.delete();
        }
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void tap(int id) {
        // Looks the id up inside the latest dialog's window, for buttons that belong to a dialog
        // rather than the activity.
        tap(dialog().getWindow().getDecorView(), id);
    }

    /**
     * Fills the dialog's name field and confirms at once, so each call is one save or rename
     * attempt.
     */
    private static void type(String name) {
        ((EditText) dialog().findViewById(R.id.etDirName)).setText(name);
        tap(R.id.tvQueDing);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static int icon(View v) {
        // Gives the resource id the drawable was inflated from, so icons can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static File file(String dir, String name, long time) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so a name must be unique within
        // a test; the modification time sets the list's order and its date column.
        assertTrue(f.createNewFile() && f.setLastModified(time));
        return f;
    }

    private static ListView rows(RecordingListActivity a, Object old, int n) throws Exception {
        ListView lv = a.findViewById(R.id.lvListView);
        // Up to 200 rounds of a 20 ms real sleep plus a looper drain, about 4 s, until the adapter
        // is non-null and differs from old; passing null waits for the first adapter.
        for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter() == old); i++) {
            Thread.sleep(20);
            idle();
        }
        // 100 ms more of looper time lets the list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildCount counts laid-out row views only, which matches the item count while every
        // row fits on screen.
        assertEquals(n, lv.getChildCount());
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    // No permission only asks; then record, blink, stop, save under a typed name, clash refused
    @Test
    public void recordAndSave() throws Exception {
        // A file named "old" already exists so the later save can be refused for a clashing name.
        File old = file(MainActivity.PATH, "old", 1_000_000_000_000L);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View rec = a.findViewById(R.id.record_iv);
        rec.performClick();
        idle();
        // Without permissions, the click only shows a toast: the icon stays idle and the directory
        // still holds just the one file.
        assertEquals("请去权限管理中打开录音和读写手机储存权限", toast());
        assertEquals(R.drawable.icon_luyin, icon(rec));
        assertEquals(1, new File(MainActivity.PATH).list().length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The Rx clock is moved past 1.1 s before each click in this test.
        clock.advanceTimeBy(1100, TimeUnit.MILLISECONDS);
        rec.performClick();
        idle();
        assertEquals(R.drawable.icon_luyining, icon(rec));
        // Starting a recording creates exactly one .m4a file in the directory.
        File[] made = new File(MainActivity.PATH).listFiles((d, n) -> n.endsWith(".m4a"));
        assertEquals(1, made.length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the icon's alpha has dropped, which is the blink.
        assertTrue(rec.getAlpha() < 0.9f);
        clock.advanceTimeBy(1100, TimeUnit.MILLISECONDS);
        rec.performClick();
        idle();
        assertEquals(R.drawable.icon_luyin, icon(rec));
        // Stopping restores full opacity exactly, with no tolerance allowed.
        assertEquals(1f, rec.getAlpha(), 0f);
        assertEquals(280, dialog().getWindow().getDecorView().getWidth());
        // Saving under an existing name shows a toast, keeps the dialog open, and leaves both the
        // recording and the old file in place.
        type("old");
        assertEquals("文件已存在", toast());
        assertTrue(dialog().isShowing() && made[0].exists() && old.exists());
        // A new name moves the recording to a file named exactly "song", without an extension, and
        // removes the .m4a file.
        type("song");
        assertEquals("保存成功", toast());
        assertFalse(dialog().isShowing() || made[0].exists());
        assertTrue(new File(MainActivity.PATH, "song").isFile());
    }

    // List newest first with dates, play/stop, another play, cancel, rename, delete, back
    @Test
    public void recordingsList() throws Exception {
        long t = 1_700_000_000_000L;
        // The two files are one minute apart, so b.m4a is newer and must be listed first.
        File older = file(DIR, "a.m4a", t), newer = file(DIR, "b.m4a", t + 60_000);
        DataSource src = DataSource.toDataSource(newer.getPath());
        // Each file is registered with a 5000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(src, new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(older.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(m.getWindow().getDecorView(), R.id.music_iv);
        // The list activity is built from the intent MainActivity started, as the system would do.
        RecordingListActivity a = Robolectric.buildActivity(RecordingListActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ListView lv = rows(a, null, 2);
        assertEquals("b.m4a", text(lv, 0, R.id.tvName));
        // The expected date comes from stampToDate fed the millis as a decimal string, the same
        // conversion the rows use.
        assertEquals(RecordingListActivity.stampToDate("" + (t + 60_000)), text(lv, 0, R.id.tvDate));
        assertEquals("a.m4a", text(lv, 1, R.id.tvName));
        assertEquals(RecordingListActivity.stampToDate("" + t), text(lv, 1, R.id.tvDate));

        // A second tap on the same row's play button stops it, and the icon switches back from
        // stop to play.
        tap(lv.getChildAt(0), R.id.ivPlay);
        assertTrue(a.mMediaPlayer.isPlaying());
        assertEquals(src, shadowOf(a.mMediaPlayer).getDataSource());
        assertEquals(R.drawable.four_icon_stop, icon(lv.getChildAt(0).findViewById(R.id.ivPlay)));
        tap(lv.getChildAt(0), R.id.ivPlay);
        assertFalse(a.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.four_icon_play, icon(lv.getChildAt(0).findViewById(R.id.ivPlay)));
        MediaPlayer first = a.mMediaPlayer;
        // Playing another row ends the earlier player, which the shadow reports as State.END;
        // mMediaPlayer then refers to a new player.
        tap(lv.getChildAt(1), R.id.ivPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        tap(lv.getChildAt(0), R.id.ivMore);
        tap(R.id.tvQuXiao);
        assertFalse(dialog().isShowing());
        tap(lv.getChildAt(0), R.id.ivMore);
        tap(R.id.tvRename);
        // After a rename the list gets a new adapter, so rows waits for one that differs from the
        // current one.
        type("c.m4a");
        assertEquals("修改成功", toast());
        assertFalse(dialog().isShowing() || newer.exists());
        lv = rows(a, lv.getAdapter(), 2);
        assertEquals("c.m4a", text(lv, 0, R.id.tvName));

        tap(lv.getChildAt(1), R.id.ivMore);
        tap(R.id.tvDelete);
        // The adapter is captured before deleting, to show that the list is replaced rather than
        // changed in place.
        Adapter shown = lv.getAdapter();
        tap(R.id.tvSureQueDing);
        assertEquals("删除成功", toast());
        assertFalse(older.exists());
        // The old adapter still reports 2 items, and only the new one, awaited next, shows a
        // single row.
        assertEquals(2, shown.getCount());
        rows(a, shown, 1);
        tap(a.getWindow().getDecorView(), R.id.ivBack);
        assertTrue(a.isFinishing());
    }

    // The list's rename ignores an empty name and refuses a name another file has
    @Test
    public void listRenameRefused() throws Exception {
        File a1 = file(DIR, "a.m4a", 1_700_000_000_000L), b = file(DIR, "b.m4a", 1_700_000_060_000L);
        RecordingListActivity a = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        // Row 0 is b.m4a, the newer file.
        tap(rows(a, null, 2).getChildAt(0), R.id.ivMore);
        tap(R.id.tvRename);
        // Clearing earlier toasts lets the next assertion prove that an empty name shows none.
        ShadowToast.reset();
        type("");
        assertNull(toast());
        assertTrue(dialog().isShowing() && b.exists());
        // Renaming b.m4a to a.m4a clashes with the other file, so it is refused and both files
        // stay.
        type("a.m4a");
        assertEquals("文件已存在", toast());
        assertTrue(dialog().isShowing() && a1.exists() && b.exists());
    }

    // FileUtils: the list's date strings round-trip to the second; junk parses to -1
    @Test
    public void dateRoundTrip() {
        long x = 1_712_345_678_912L;
        // The date string drops the milliseconds, so 1_712_345_678_912 comes back as
        // 1_712_345_678_000; text in another format parses to -1.
        assertEquals(x / 1000 * 1000, FileUtils.string2Milliseconds(RecordingListActivity.stampToDate("" + x)));
        assertEquals(-1, FileUtils.string2Milliseconds("2024/01/02"));
    }

    // FileUtils: rename and delete fail on a missing source or an existing target
    @Test
    public void fileOpsFail() throws Exception {
        File a = file(DIR, "x", 1_000_000_000_000L), b = file(DIR, "y", 1_000_000_000_000L);
        // Renaming a missing source returns false and must not create the target.
        assertFalse(FileUtils.renameFile(DIR + "none", DIR + "z") || new File(DIR, "z").exists());
        // An existing target makes the rename fail, and both files remain.
        assertFalse(FileUtils.renameFile(a.getPath(), b.getPath()));
        assertTrue(a.exists() && b.exists());
        // deleteFile returns false both for a missing path and for the directory itself.
        assertFalse(FileUtils.deleteFile(DIR + "none") || FileUtils.deleteFile(DIR));
    }
}
