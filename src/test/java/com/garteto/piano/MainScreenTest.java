/*
 * Robolectric tests of the main screen and the screens reached from it, with the main looper
 * drained after each start and click. Navigation goes through next, which clicks a view, checks
 * which activity the click requested and starts that activity from the captured intent, so the
 * screen clicked from stays available for later clicks. Payment is faked by writing a paid-until
 * time with pay. Shared static state (the banner ad id, the updater's cached results and the
 * update address property) is saved or reset around every test.
 */
package com.garteto.piano;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garteto.piano.Subscription.SubscriptionActivity;
import com.garteto.piano.Subscription.WenJuanActivity;
import com.garteto.piano.Subscription.instructionsActivity;
import com.garteto.piano.view.HintDialog;
import com.lafonapps.alipaycommon.base.AliPayCommonConfig;
import com.lafonapps.common.preferences.CommonConfig;
import com.lafonapps.common.update.VersionAutoUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w760dp-h400dp-land")
public class MainScreenTest {

    private String id;

    /**
     * Saves the banner ad id before a test can blank it, and clears the updater's static results
     * so each test begins with no cached check.
     */
    @Before
    public void setUp() {
        id = CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi;
        ReflectionHelpers.setStaticField(VersionAutoUpdater.class, "sChecked", false);
        ReflectionHelpers.setStaticField(VersionAutoUpdater.class, "sNewVersion", null);
    }

    @After
    public void tearDown() {
        // Restores the ad id and clears the update address, then reuses setUp to clear any updater
        // flags a test set.
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = id;
        System.clearProperty("piano.update.url");
        setUp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start, resume and visible; the idle then runs whatever the activity
     * posted while starting.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static MainActivity main() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The click must request exactly c. The returned activity is a new instance built from that
     * intent, and from stays usable for further clicks.
     */
    private static <T extends Activity> T next(Activity from, int id, Class<T> c) {
        click(from, id);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when no click listener is set, so this also asserts that the
        // view is wired.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pay(long until) {
        // An absolute time in ms; the tests pass a future time to put the app in its paid state.
        AliPayCommonConfig.sharedCommonConfig.setDeadTime(RuntimeEnvironment.getApplication(), until);
    }

    // The launcher is the main screen, with the application's settings in force.
    @Test
    public void startsOnMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garteto.piano");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = start(MainActivity.class, launch);
        assertEquals("xiaomi", CommonConfig.sharedCommonConfig.market);
        assertTrue(CommonConfig.sharedCommonConfig.shouldShowBannerView);
        // A max of 100 matches the progress/100 scroll mapping checked in KeyboardTest.
        assertEquals(100, ((SeekBar) a.findViewById(R.id.sb)).getMax());
        for (int id : new int[]{R.id.pv, R.id.sb, R.id.rate_iv, R.id.set_iv, R.id.list_iv, R.id.music_iv, R.id.record_iv, R.id.subScription}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }

    // Subscription plans, status line, instructions, close.
    @Test
    public void subscription() {
        MainActivity m = main();
        SubscriptionActivity s = next(m, R.id.subScription, SubscriptionActivity.class);
        assertEquals("VIP限时降价：订阅提供以下时间段", text(s, R.id.dingyueTime));
        // Each plan click must end with the same toast; the reset keeps a previous plan's toast
        // from satisfying the check.
        for (int id : new int[]{R.id.oneMonth, R.id.ThreeMonth, R.id.oneYear}) {
            ShadowToast.reset();
            click(s, id);
            assertEquals("支付失败,请检查网络", ShadowToast.getTextOfLatestToast());
        }
        View tip = s.findViewById(R.id.dingyueshuoming);
        ((View) tip.getParent().getParent()).scrollTo(0, 10000);
        Rect shown = new Rect();
        assertTrue(tip.getGlobalVisibleRect(shown) && shown.height() == tip.getHeight());
        instructionsActivity ins = next(s, R.id.dingyueshuoming, instructionsActivity.class);
        assertTrue(text(ins, R.id.tv_instructions).contains("2.99"));
        // s is still the subscription screen, because next started the instructions as a separate
        // activity.
        click(s, R.id.sub_close);
        assertTrue(s.isFinishing());
        // Forty days ahead: 86400000ms times 40 is 3,456,000,000, past int range, so the factor is
        // a long literal. The status line must then show the stored deadline.
        pay(System.currentTimeMillis() + 86400000L * 40);
        s = next(m, R.id.subScription, SubscriptionActivity.class);
        assertEquals("您的订阅截至时间:" + AliPayCommonConfig.sharedCommonConfig.getDeadTime(s), text(s, R.id.dingyueTime));
    }

    // Every settings row.
    @Test
    public void settings() {
        SettingActivity s = next(main(), R.id.set_iv, SettingActivity.class);
        // The questionnaire screen must load the url string resource into its WebView.
        WenJuanActivity w = next(s, R.id.rlWenJuan, WenJuanActivity.class);
        assertEquals(w.getString(R.string.wenjuan_url), shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
        click(s, R.id.rlJianYi);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("用户建议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(s, R.id.rlPingJia);
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.garteto.piano", rate.getDataString());
        // Because setUp reset the updater, there is no newer version: the check shows a toast and
        // the red-tip button stays hidden.
        click(s, R.id.rl_upload);
        assertEquals("您已是最新版本！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.rtib_buttom).getVisibility());
        // The VIP row opens the subscription screen; back then finishes settings.
        next(s, R.id.vip_relative, SubscriptionActivity.class);
        click(s, R.id.ivBack);
        assertTrue(s.isFinishing());
    }

    // A newer version on the update address marks the settings row.
    @Test
    public void newVersionIsMarked() throws Exception {
        // The version file lives on local disk and is reached through a file URI in the update
        // address property.
        File f = File.createTempFile("version", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), "{\"versionCode\":2,\"versionName\":\"1.1\",\"downloadUrl\":\"http://example.com/p.apk\"}".getBytes("UTF-8"));
        System.setProperty("piano.update.url", f.toURI().toString());
        MainActivity m = main();
        // Waits in real time, up to 250 sleeps of 20ms (5s). The looper is not idled while
        // waiting, so the flag is set off the main thread; the idle afterwards runs whatever the
        // check posted back.
        for (int i = 0; i < 250 && !VersionAutoUpdater.hasNewVersion(); i++) {
            Thread.sleep(20);
        }
        idle();
        SettingActivity s = next(m, R.id.set_iv, SettingActivity.class);
        assertTrue(s.findViewById(R.id.rtib_buttom).isShown());
        assertEquals("1.1", text(s, R.id.tv_new_version));
        // Comparing with the latest dialog from before the click proves that the click created a
        // new dialog, and its message must name version 1.1.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(s, R.id.rl_upload);
        // No toast must appear, since the update dialog replaces the up-to-date toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
    }

    // Back on the main screen, unpaid sometimes offers the challenge, paid always leaves.
    @Test
    public void backOnMainScreen() {
        // Unpaid back presses vary between runs, so up to 40 fresh main screens are tried until
        // all three outcomes have been seen: direct exit, hint accepted and hint declined.
        boolean yes = false, no = false, left = false;
        for (int i = 0; i < 40 && !(yes && no && left); i++) {
            MainActivity m = main();
            Dialog before = ShadowDialog.getLatestDialog();
            m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // No new dialog after the press means the screen exited straight away.
            if (d == before) {
                assertTrue(m.isFinishing());
                left = true;
                continue;
            }
            assertTrue(d instanceof HintDialog && d.isShowing());
            assertFalse(m.isFinishing());
            // The first hint is accepted, which opens the score screen and keeps the main screen
            // alive; later hints are declined, which finishes it.
            if (!yes) {
                d.findViewById(R.id.tv_yes).performClick();
                idle();
                assertEquals(PianoScoreActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
                assertFalse(m.isFinishing());
                yes = true;
            } else {
                d.findViewById(R.id.tv_no).performClick();
                idle();
                assertTrue(m.isFinishing());
                no = true;
            }
            // Either answer must dismiss the hint.
            assertFalse(d.isShowing());
        }
        assertTrue(yes && no && left);
        // Paid for one day: all eight tries must exit with no new dialog.
        pay(System.currentTimeMillis() + 86400000L);
        for (int i = 0; i < 8; i++) {
            MainActivity m = main();
            Dialog before = ShadowDialog.getLatestDialog();
            m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertTrue(m.isFinishing());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }

    // The main screen's banner area: placeholder unpaid, hidden when paid or on an ad failure.
    @Test
    public void banners() {
        ViewGroup c = main().findViewById(R.id.banner_view_container);
        assertTrue(c.isShown());
        // Unpaid, with an ad id set, the container's first child is a TextView with fixed text.
        assertEquals("广告", ((TextView) c.getChildAt(0)).getText().toString());
        // A blank ad id must hide the container. The id is restored before the paid case, so there
        // only payment can hide it.
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = "";
        c = main().findViewById(R.id.banner_view_container);
        assertFalse(c.isShown());
        CommonConfig.sharedCommonConfig.bannerAdUnitID4XiaoMi = id;
        pay(System.currentTimeMillis() + 86400000L);
        c = main().findViewById(R.id.banner_view_container);
        assertFalse(c.isShown());
    }
}
