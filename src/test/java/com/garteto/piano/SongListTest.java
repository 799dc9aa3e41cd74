/*
 * Tests of the song list screen, PianoScoreActivity, reached from MainActivity's list button.
 * openList grants the permissions, builds the activity from the intent MainActivity started, and
 * polls until the loading dialog closes. Lock state comes from SharedPreferences "position", the
 * highest unlocked index, and from the deadline AliPayCommonConfig stores; ratings come from
 * "starN". row inflates a fresh view for one of the 19 songs, and tap clicks a button on it and
 * returns the activity it started. Tapping an unlocked row opens PractiseActivity or PlayActivity
 * with the song's sheet, and tapping a locked one opens DialogActivity.
 */
package com.garteto.piano;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.lafonapps.alipaycommon.base.AliPayCommonConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w760dp-h400dp-land")
public class SongListTest {

    /**
     * Preferences written through this Application are the ones the activities read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity main() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.list_iv).performClick();
        // Draining the looper lets the click's permission check and its navigation or toast take
        // effect before the caller inspects them.
        idle();
        return main;
    }

    private ActivityController<PianoScoreActivity> openList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent i = shadowOf(main()).getNextStartedActivity();
        assertEquals(PianoScoreActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<PianoScoreActivity> c = Robolectric.buildActivity(PianoScoreActivity.class, i).setup();
        // The latest dialog is the MaterialDialogs loading dialog; it is polled up to 250 times
        // with 20 ms real sleeps, about 5 s, until it closes.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString().contains("正在加载资源"));
        for (int n = 0; n < 250 && d.isShowing(); n++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(d.isShowing());
        return c;
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lvListView);
        assertEquals(19, lv.getAdapter().getCount());
        // getView with a null convertView inflates a new row, so any of the 19 rows can be checked
        // whether or not it is on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static boolean locked(Activity a, int i) {
        return row(a, i).findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE;
    }

    private static Intent tap(Activity a, int i, int button) {
        row(a, i).findViewById(button).performClick();
        idle();
        // Returns the next activity intent the list started, or null if the click started none.
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertSheet(Intent i, Class<?> screen) throws Exception {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The sheet extra is compared with the first object of the "pianosheet" array in
        // sheng_ri_ge.json, which the tapped row is expected to open: its "breakX" becomes the
        // break time, and the song has 25 notes.
        ArrayList<AutoPlayEntity> notes = (ArrayList<AutoPlayEntity>) i.getSerializableExtra("sheet");
        JSONObject first = new JSONObject(PractiseActivity.getJson("sheng_ri_ge.json", app))
                .getJSONArray("pianosheet").getJSONObject(0);
        assertEquals(25, notes.size());
        assertEquals(first.getInt("group"), notes.get(0).getGroup());
        assertEquals(first.getInt("position"), notes.get(0).getPosition());
        assertEquals(first.getLong("breakX"), notes.get(0).getBreakTime());
    }

    // Songs list, stars, locks, loading dialog, practice/play/locked taps.
    @Test
    public void songList() throws Exception {
        // "position" 2 unlocks rows 0 to 2, and row 3 is locked but rated 3 stars.
        SharedPreferencesUtils.put(app, "star3", 3f);
        SharedPreferencesUtils.put(app, "position", 2);
        Activity a = openList().get();
        int on = 0;
        ViewGroup stars = row(a, 3).findViewById(R.id.rb_star);
        for (int s = 0; s < stars.getChildCount(); s++) {
            // Counts the rating's children whose image was inflated from icon_star_on.
            if (shadowOf(((ImageView) stars.getChildAt(s)).getDrawable()).getCreatedFromResId() == R.drawable.icon_star_on) on++;
        }
        assertEquals(3, on);
        // Every row above the stored position shows the lock icon; for example, row 3 is locked
        // and row 2 is not.
        for (int i = 0; i < 19; i++) assertEquals(i > 2, locked(a, i));
        assertEquals(DialogActivity.class.getName(), tap(a, 3, R.id.btn_practice).getComponent().getClassName());
        assertSheet(tap(a, 2, R.id.btn_practice), PractiseActivity.class);
        assertSheet(tap(a, 2, R.id.btn_play), PlayActivity.class);
    }

    // Unlock prompt buttons.
    @Test
    public void unlockPrompt() throws Exception {
        // Row 1 is locked on a fresh install, so this intent is the unlock prompt.
        Intent prompt = tap(openList().get(), 1, R.id.btn_practice);
        Activity d = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        // "Continue" only closes the prompt; nothing else is started.
        d.findViewById(R.id.fbt_continue).performClick();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
        // A fresh DialogActivity is built from the same prompt intent, because the first one has
        // already finished.
        d = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        d.findViewById(R.id.fbt_deblocking_all).performClick();
        assertTrue(d.isFinishing());
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    // Paid state opens every row and hides the banner, also on return to the list.
    @Test
    public void paidState() throws Exception {
        ActivityController<PianoScoreActivity> c = openList();
        assertTrue(locked(c.get(), 2));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.banner_view_container).getVisibility());
        // A deadline one day ahead makes the purchase valid; the open list picks this up on
        // resume, and a newly opened list is checked as well.
        AliPayCommonConfig.sharedCommonConfig.setDeadTime(app, System.currentTimeMillis() + 86400000L);
        c.pause().resume();
        idle();
        Activity[] lists = {c.get(), openList().get()};
        for (Activity a : lists) {
            for (int i = 0; i < 19; i++) assertFalse(locked(a, i));
            assertEquals(View.GONE, a.findViewById(R.id.banner_view_container).getVisibility());
            assertSheet(tap(a, 2, R.id.btn_practice), PractiseActivity.class);
        }
    }

    // Without permissions the list does not open; a fresh install opens only the first song.
    @Test
    public void deniedAndFirstRun() throws Exception {
        Activity m = main();
        // Without permissions, the list button only starts the system permission request and shows
        // the toast, so no further activity is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(m).getNextStartedActivity().getAction());
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals("请去权限管理中打开录音和读写手机储存权限", ShadowToast.getTextOfLatestToast());
        // openList grants the permissions, so the list now opens; with no stored position only row
        // 0 is unlocked.
        ActivityController<PianoScoreActivity> c = openList();
        Activity a = c.get();
        assertFalse(locked(a, 0));
        assertTrue(locked(a, 1));
        assertEquals(DialogActivity.class.getName(), tap(a, 1, R.id.btn_practice).getComponent().getClassName());
        // Raising "position" to 1 and resuming refreshes the list, so row 1 now opens practice
        // directly.
        SharedPreferencesUtils.put(app, "position", 1);
        c.pause().resume();
        assertEquals(PractiseActivity.class.getName(), tap(a, 1, R.id.btn_practice).getComponent().getClassName());
    }
}
