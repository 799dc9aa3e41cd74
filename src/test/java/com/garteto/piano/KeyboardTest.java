/*
 * Robolectric tests that drive the piano view through real activities. open builds and resumes an
 * activity, captures the key arrays the view reports and marks a start time. load fakes the
 * SoundPool finishing its loads, and touch sends multi-pointer events at a key's rectangle. sp,
 * reached through the view's private pool field, tells which raw sound resources were played.
 * Main-looper time only moves when idle advances it, so the timing assertions measure virtual
 * uptime.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.listener.OnPianoListener;
import com.garteto.piano.view.PianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w760dp-h400dp-land")
public class KeyboardTest {
    private PianoView pv;
    private SeekBar sb;
    private long t0;
    /**
     * Filled by the callback set in open, so white.get(g)[i] is key i of group g.
     */
    private List<PianoKey[]> white, black;
    private final List<String> heard = new ArrayList<>();

    /**
     * The key callback is set before start, so it is already in place at start; t0 is taken before
     * create, so the delays that when measures include startup.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        t0 = SystemClock.uptimeMillis();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        pv = c.get().findViewById(R.id.pv);
        sb = c.get().findViewById(R.id.sb);
        pv.setOnGetWhiteBlackKey((w, b) -> { white = w; black = b; });
        c.start().postCreate(null).resume().visible();
        idle(0);
        return c.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls in 5ms steps, up to 500 times (2.5s of virtual time), until the sound for this index
     * has played. It then requires the key to still be pressed and returns the elapsed time since
     * open.
     */
    private long when(int key, PianoKey k) {
        for (int i = 0; i < 500 && !sp().wasResourcePlayed(raw(key)); i++) idle(5);
        assertTrue(k.isPressed());
        return SystemClock.uptimeMillis() - t0;
    }

    /**
     * Sound index i maps to the raw resource keyNN with zero padding, e.g. 3 gives key03 and 87
     * gives key87.
     */
    private static int raw(int i) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(String.format("key%02d", i), "raw", "com.garteto.piano");
    }

    private ShadowSoundPool sp() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(pv, "mSoundPool"));
    }

    /**
     * Reports sounds 0 to n-1 as loaded or failed, then drains the looper so the view's load
     * callbacks run.
     */
    private void load(int n, boolean ok) {
        for (int i = 0; i < n; i++) sp().notifyResourceLoaded(raw(i), ok);
        idle(0);
    }

    /**
     * Pointer i gets id i and is placed at the horizontal centre of the key's first area, shifted
     * into view coordinates by the current scroll, 5px above that area's bottom edge.
     */
    private void touch(int action, PianoKey... keys) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[keys.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Rect r = keys[i].getAreaOfKey()[0];
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = r.centerX() - pv.getScrollX();
            pc[i].y = r.bottom - 5;
        }
        pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, keys.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * True while the most recent dialog, the loading dialog in these tests, is still up.
     */
    private boolean loading() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    // Touching keys on the main screen sounds and presses them; the seek bar scrolls.
    @Test
    public void playOnMainScreen() {
        open(MainActivity.class, null);
        load(88, true);
        pv.setPianoListener(new OnPianoListener() {
            public void onPianoInitFinish() {}
            public void onPianoClick(Piano.PianoKeyType t, Piano.PianoVoice v, int g, int p, ImageView i) { heard.add(t + "" + g + p); }
        });
        pv.setOnPianoItemListener(k -> heard.add("item" + k.getGroup() + k.getPositionOfGroup()));
        // The range is how much wider the piano is than its viewport. Progress maps linearly and
        // truncates, e.g. progress 37 with range 600 gives scroll 222.
        int range = pv.getPianoWidth() - pv.getLayoutWidth();
        assertTrue(range > 0);
        for (int p : new int[]{0, 37, 100, 50}) {
            sb.setProgress(p);
            assertEquals((int) (p / 100f * range), pv.getScrollX());
        }
        PianoKey c4 = white.get(4)[0], e4 = white.get(4)[2], cis4 = black.get(4)[0];
        touch(MotionEvent.ACTION_DOWN, c4);
        assertTrue(sp().wasResourcePlayed(raw(39)) && c4.isPressed());
        // The click listener logs type, group and position joined together, so key 0 of white
        // group 4 logs WHITE40, and the item listener's entry follows it.
        assertEquals(Arrays.asList("WHITE40", "item40"), heard);
        touch(MotionEvent.ACTION_UP, c4);
        assertFalse(c4.isPressed());
        touch(MotionEvent.ACTION_DOWN, cis4);
        assertTrue(sp().wasResourcePlayed(raw(40)) && cis4.isPressed());
        assertFalse(c4.isPressed() || white.get(4)[1].isPressed());
        // Pointer index 1 is packed into the action, so a second finger lands on e4 while the
        // first stays on cis4; lifting pointer 1 the same way releases only e4.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cis4, e4);
        assertTrue(sp().wasResourcePlayed(raw(43)) && cis4.isPressed() && e4.isPressed());
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cis4, e4);
        assertTrue(cis4.isPressed() && !e4.isPressed());
        touch(MotionEvent.ACTION_UP, cis4);
        assertFalse(cis4.isPressed());
        sb.setProgress(100);
        touch(MotionEvent.ACTION_DOWN, white.get(8)[0]);
        assertTrue(sp().wasResourcePlayed(raw(87)));
    }

    // The loading dialog closes once all 88 sounds load; on an error it closes with a toast.
    @Test
    public void soundsLoad() {
        open(MainActivity.class, null);
        assertTrue(loading());
        // 87 of the 88 loads still leave the dialog up; only the load of index 87 closes it.
        load(87, true);
        assertTrue(loading());
        sp().notifyResourceLoaded(raw(87), true);
        idle(0);
        assertFalse(loading());
        open(PlayActivity.class, null);
        assertTrue(loading());
        load(3, true);
        // In the play screen, one failed load (the fourth) closes the dialog early and shows the
        // toast.
        sp().notifyResourceLoaded(raw(3), false);
        idle(0);
        assertFalse(loading());
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
    }

    // The demonstration plays the sheet note by note, pressing keys and following with the keyboard.
    @Test
    public void demonstration() {
        ArrayList<AutoPlayEntity> sheet = new ArrayList<>();
        for (int[] n : new int[][]{{4, 0}, {4, 2}, {7, 6}}) sheet.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, n[0], n[1], 500));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sheet", sheet);
        // This activity is taken through destroy before any load is reported; the 3s that follow
        // must produce no sound from its sheet.
        pv = Robolectric.buildActivity(PlayActivity.class, intent).setup().pause().stop().destroy().get().findViewById(R.id.pv);
        load(88, true);
        idle(3000);
        assertTrue(IntStream.range(0, 88).noneMatch(i -> sp().wasResourcePlayed(raw(i))));
        open(PlayActivity.class, intent);
        load(88, true);
        int scroll = pv.getScrollX();
        PianoKey c4 = white.get(4)[0], e4 = white.get(4)[2], b7 = white.get(7)[6];
        // The sheet has three 500ms notes. The first must sound between 1000 and 1040ms after
        // open, and each later note 500±30ms after the one before it.
        long a = when(39, c4), b = when(43, e4), c = when(86, b7);
        assertTrue(a >= 1000 && a < 1040 && !c4.isPressed() && !e4.isPressed());
        assertEquals(500, b - a, 30);
        assertEquals(500, c - b, 30);
        // Reaching group 7 must scroll the keyboard so that b7's whole first area lies inside the
        // visible window.
        assertNotEquals(scroll, pv.getScrollX());
        Rect r = b7.getAreaOfKey()[0];
        assertTrue(r.left >= pv.getScrollX() && r.right <= pv.getScrollX() + pv.getWidth());
        // After the last note, 5s more must bring no replay and leave b7 released, and the seek
        // bar must still set the scroll.
        sp().clearPlayed();
        idle(5000);
        assertTrue(IntStream.range(0, 88).noneMatch(i -> sp().wasResourcePlayed(raw(i))));
        assertFalse(b7.isPressed());
        sb.setProgress(100);
        assertEquals(pv.getPianoWidth() - pv.getLayoutWidth(), pv.getScrollX());
    }
}
