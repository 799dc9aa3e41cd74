/*
 * Robolectric tests for the practice screen and the score dialog it opens. start builds a sheet of
 * white-key notes and launches PractiseActivity with it, with the choreographer paused. play then
 * advances the main looper in 20 ms steps, tapping a note's key whenever the note is inside the
 * strike band, until a ScoreDialog is the latest dialog. The tests check the dialog's score text
 * and the SharedPreferences keys "position" and "starN" it writes. Notes are read from the static
 * PractiseActivity.rlDropArea, so each test sees the views of the activity it started last.
 */
package com.garteto.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteto.piano.entity.AutoPlayEntity;
import com.garteto.piano.entity.Piano;
import com.garteto.piano.entity.PianoKey;
import com.garteto.piano.utils.SharedPreferencesUtils;
import com.garteto.piano.view.PianoView;
import com.garteto.piano.view.ScoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w760dp-h400dp-land")
public class PractiseTest {
    /**
     * Kept in a field so a test can drive the lifecycle, as in pause().resume(), after start has
     * returned.
     */
    private ActivityController<PractiseActivity> controller;

    private PractiseActivity start(int... notes) {
        ArrayList<AutoPlayEntity> sheet = new ArrayList<>();
        for (int position : notes) {
            // Every note is a white key in group 4 with a break time of 500; for example, start(0,
            // 2, 4, 0) gives four entries whose last repeats the first key.
            sheet.add(new AutoPlayEntity(Piano.PianoKeyType.WHITE, 4, position, 500));
        }
        // Frames run only as the test moves the clock, so the notes fall while it plays.
        ShadowChoreographer.setPaused(true);
        // The sheet travels as the serializable extra "sheet", the same key SongListTest reads
        // from the intents the song list starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PractiseActivity.class).putExtra("sheet", sheet);
        controller = Robolectric.buildActivity(PractiseActivity.class, intent).setup();
        // Advances the main looper 2.1 s, so delayed work posted during setup runs before the test
        // acts.
        idle(2100);
        return controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(PianoView pv, PianoKey key) {
        // The key's first area is in content coordinates, so the view's horizontal scroll is
        // subtracted to get a touch x; y is fixed at 90% of the view's height.
        float x = key.getAreaOfKey()[0].centerX() - pv.getScrollX(), y = pv.getHeight() * 0.9f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP with the same timestamps make an instant tap at one point.
        pv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean atLine(PractiseActivity activity, View note) {
        // The band runs from 90 px above the top of the line view down to the piano view's top;
        // for example, with the line's top at 250, a note counts when its y lies in [160,
        // pianoView.getTop()].
        return note.getY() >= activity.findViewById(R.id.line).getTop() - 90 && note.getY() <= activity.pianoView.getTop();
    }

    /** Plays the round to its end, touching each falling note's key once it reaches the line. */
    private static ScoreDialog play(PractiseActivity activity, boolean hit) {
        // At most 400 steps of 20 ms, so 8 s of looper time; the loop stops early once the latest
        // dialog is a ScoreDialog.
        for (int t = 0; t < 400 && !(ShadowDialog.getLatestDialog() instanceof ScoreDialog); t++) {
            for (int i = 0; i < PractiseActivity.rlDropArea.getChildCount(); i++) {
                ImageView note = (ImageView) PractiseActivity.rlDropArea.getChildAt(i);
                // Only notes whose drawable class is BitmapDrawable are tapped; the PianoKey to
                // press is read from the note's tag.
                if (hit && note.getDrawable().getClass().getSimpleName().equals("BitmapDrawable") && atLine(activity, note)) {
                    touch(activity.pianoView, (PianoKey) note.getTag());
                }
            }
            idle(20);
        }
        // If no ScoreDialog appeared, this returns null when there is no dialog and throws
        // ClassCastException when the latest dialog has another type.
        return (ScoreDialog) ShadowDialog.getLatestDialog();
    }

    private static String score(ScoreDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_score)).getText().toString();
    }

    // Every note hit scores 100, earns five stars and unlocks the next song; a pause does not restart the round.
    @Test
    public void everyNoteHitScoresFullAndUnlocks() {
        PractiseActivity activity = start(0, 2, 4, 0);
        // The pause and resume must leave message 1 unqueued on mAutoPlayHandler, which the next
        // assertion checks.
        controller.pause().resume();
        assertFalse(activity.mAutoPlayHandler.hasMessages(1));
        ScoreDialog dialog = play(activity, true);
        assertTrue(dialog.isShowing());
        assertEquals("100", score(dialog));
        // Unlocking means "position" moves from 0 to 1, and the first song is rated five stars
        // under "star0".
        assertEquals(1, SharedPreferencesUtils.get(activity, "position", 0));
        assertEquals(5f, SharedPreferencesUtils.get(activity, "star0", 0f));
    }

    // A note touched before it reaches the line, or let fall, scores nothing; "again" plays anew, "cancel" leaves.
    @Test
    public void missesScoreNothingThenAgainAndCancel() {
        PractiseActivity activity = start(0, 4);
        // The extra 300 ms lets the notes start falling, but the first one is still above the band
        // when its key is tapped.
        idle(300);
        touch(activity.pianoView, (PianoKey) PractiseActivity.rlDropArea.getChildAt(0).getTag());
        // With hit false nothing else is tapped, so the remaining note falls and goes unscored.
        ScoreDialog dialog = play(activity, false);
        assertEquals("0", score(dialog));
        // At a score of 0 nothing unlocks, so "position" keeps its default of 0.
        assertEquals(0, SharedPreferencesUtils.get(activity, "position", 0));
        dialog.findViewById(R.id.tv_again).performClick();
        // 100 ms of looper time lets the dialog close and the round restart, which refills the
        // drop area with both notes.
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(2, PractiseActivity.rlDropArea.getChildCount());
        dialog = play(activity, false);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    // The next song unlocks only at 100 and only from the newest unlocked one; the best stars stay.
    @Test
    public void unlockAndStarRules() {
        // The dialog only needs an Activity, so a plain one is built instead of PractiseActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Song 2 is the newest unlocked one, the round is for the older song 1, and song 1 already
        // holds 4 stars.
        SharedPreferencesUtils.put(activity, "position", 2);
        SharedPreferencesUtils.put(activity, "currentPosition", 1);
        SharedPreferencesUtils.put(activity, "star1", 4f);
        ScoreDialog dialog = new ScoreDialog(activity);
        dialog.show();
        // A score of 100 on an older song leaves "position" at 2, and the lower 3 stars do not
        // replace the stored 4.
        dialog.setScore(100);
        dialog.setStar(3);
        assertEquals(2, SharedPreferencesUtils.get(activity, "position", 0));
        assertEquals(4f, SharedPreferencesUtils.get(activity, "star1", 0f));
        // The current song is now the newest unlocked one; 99 is not enough to unlock, but its 4
        // stars are stored because none existed.
        SharedPreferencesUtils.put(activity, "currentPosition", 2);
        dialog.setScore(99);
        dialog.setStar(4);
        assertEquals(2, SharedPreferencesUtils.get(activity, "position", 0));
        assertEquals(4f, SharedPreferencesUtils.get(activity, "star2", 0f));
        // At 100 on the newest song, "position" advances to 3, and the lower 2 stars leave "star2"
        // at 4.
        dialog.setScore(100);
        dialog.setStar(2);
        assertEquals(3, SharedPreferencesUtils.get(activity, "position", 0));
        assertEquals(4f, SharedPreferencesUtils.get(activity, "star2", 0f));
    }
}
