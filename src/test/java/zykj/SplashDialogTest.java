/*
 * Tests how the game script controls the splash through JSBridge. It covers background and text
 * colours, rotating tips shown with the loading percentage, and the two-second minimum before
 * hideSplash closes the splash. It also covers the reload button that appears after ten seconds.
 * Time is advanced on the paused main looper with idleFor, except where the splash reads the wall
 * clock.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvafen.wujin.mi.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

import zykj.utils.SPUtils;

public class SplashDialogTest extends AppTestBase {
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void gameDrivesColoursTipsAndRisingProgress() throws Exception {
        launch();
        JSBridge.bgColor("#204060");
        JSBridge.setFontColor("#FFEE00");
        JSBridge.setTips(new JSONArray("['加载资源','连接服务器']"));
        JSBridge.loading(30);
        idle();
        TextView tips = splashView(R.id.tipsView);
        ProgressBar progress = splashView(R.id.pb_loading);
        // The first tip shows with the reported percentage in brackets.
        assertEquals("加载资源(30%)", tips.getText().toString());
        assertEquals(30, progress.getProgress());
        assertEquals(0xFF204060, ((ColorDrawable) splashView(R.id.layout).getBackground()).getColor());
        assertEquals(0xFFFFEE00, tips.getCurrentTextColor());

        // A lower value does not lower the bar. After 500 ms the bar has crept from 30 to 31 and
        // the tip has moved on to the next entry.
        JSBridge.loading(10);
        idleFor(500);
        assertEquals("连接服务器(31%)", tips.getText().toString());
        assertEquals(31, progress.getProgress());

        JSBridge.showTextInfo(false);
        assertEquals(View.INVISIBLE, tips.getVisibility());
    }

    @Test
    public void longTipLoopNeverReachesTheHundredThatClosesTheSplash() {
        launch();
        JSBridge.loading(1);
        // A minute of looping from 1 leaves the bar at 99, and a later 2 cannot pull it back. Only
        // 100 would close the splash.
        idleFor(60_000);
        JSBridge.loading(2);
        idle();
        assertTrue(activity.mSplashDialog.isShowing());
        assertEquals("引擎加载中(99%)", ((TextView) splashView(R.id.tipsView)).getText().toString());
    }

    @Test
    public void hideSplashKeepsItUpTwoSecondsThenReportsTheLoad() {
        launch();
        // Called right after launch, the close waits out the rest of two seconds, so at 1 s the
        // splash is still up.
        JSBridge.hideSplash();
        idleFor(1000);
        assertTrue(activity.mSplashDialog.isShowing());
        idleFor(1000);
        assertFalse(activity.mSplashDialog.isShowing());
        assertTrue(logs("TalkingData").contains("onEvent(um_plus_game_reg, {flavor=mi, name=加载完成进入游戏, step=2})"));
        // The completed load stores is_first_launch, which MainActivityTest shows stops step 0 on
        // later launches.
        assertTrue(SPUtils.contains(activity, "is_first_launch"));
    }

    @Test
    public void hideSplashAfterTwoSecondsClosesAtOnce() throws Exception {
        launch();
        Thread.sleep(2100); // the splash measures its time on the wall clock
        JSBridge.hideSplash();
        idle();
        assertFalse(activity.mSplashDialog.isShowing());
    }

    @Test
    public void retryShowsAfterTenSecondsAndRelaunchesWithCacheClear() {
        launch();
        View reload = splashView(R.id.txtReload);
        assertEquals(View.INVISIBLE, reload.getVisibility());
        // The reload button turns visible after 10 s while the load is unfinished.
        idleFor(10_000);
        assertEquals(View.VISIBLE, reload.getVisibility());

        reload.performClick();
        // Reload sets the clear flag at once, and the relaunch with CLEAR_TOP follows within a
        // second.
        assertEquals(true, SPUtils.get(activity, MainActivity.APP_KEY_CLEAR, false));
        idleFor(1000);
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
