/*
 * Robolectric tests of MainActivity's start-up. They cover the full-screen window, EventBus
 * registration and the step-0 analytics event, and the update check that either shows the splash
 * or marks the cache for clearing and finishes. They also cover the offline dialog, cache clearing
 * by flag or version code, engine creation and lifecycle forwarding. Offline tests build the
 * activity directly instead of using launch, because the splash appears only after the network
 * returns.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvafen.wujin.mi.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import layaair.game.Market.GameEngine;
import zykj.utils.SPUtils;

public class MainActivityTest extends AppTestBase {
    /**
     * The TalkingData line for step 0, expected on launch until a load has completed.
     */
    private static final String STEP_0 = "onEvent(um_plus_game_reg, {flavor=mi, name=打开app, step=0})";
    /**
     * The tip the splash shows when launch cleared the cache. Without clearing, the tip is empty.
     */
    private static final String CHECKING = "正在检查数据文件，请耐心等待";

    private TextView tips() {
        return splashView(R.id.tipsView);
    }

    @Test
    public void launchGoesFullScreenRegistersReportsStepZeroAndStartsAfterUpdateCheck() {
        launch();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(EventBus.getDefault().isRegistered(activity));
        assertTrue(logs("TalkingData").contains(STEP_0));
        assertTrue(activity.mSplashDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stepZeroStopsOnceALoadHasCompleted() {
        // SplashDialogTest sees is_first_launch stored after a completed load. Storing it here
        // must suppress step 0.
        SPUtils.put(RuntimeEnvironment.getApplication(), "is_first_launch", true);
        launch();
        assertFalse(logs("TalkingData").contains(STEP_0));
    }

    @Test
    public void newerOrUnreadableVersionFileMarksCacheAndFinishes() throws Exception {
        writeVersion("10.0.100");
        String newer = GameConfig.ApkUpdateUrl;
        // A newer version and a missing file must end the same way, and the message argument names
        // the URL that failed.
        for (String url : new String[]{newer, "file:/nonexistent/version.xml"}) {
            GameConfig.ApkUpdateUrl = url;
            // Reset on each pass, so a stored true can only come from this launch.
            SPUtils.put(RuntimeEnvironment.getApplication(), MainActivity.APP_KEY_CLEAR, false);
            launch();
            assertTrue(url, activity.isFinishing());
            assertFalse(activity.mSplashDialog.isShowing());
            assertEquals(url, true, SPUtils.get(activity, MainActivity.APP_KEY_CLEAR, false));
            // Destroyed and nulled here, so neither the next pass nor tearDown destroys it again.
            controller.destroy();
            controller = null;
        }
    }

    private ConnectivityManager launchOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows its offline dialog. No engine exists yet, as
        // asserted below.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return cm;
    }

    @Test
    public void offlineDialogYesOpensWirelessSettingsAndChecksAgainOnReturn() {
        ConnectivityManager cm = launchOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        // Settings are started for a result, so coming back runs the check again.
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);
        assertNull(engine());

        // The network is restored before the result arrives. The result code, CANCELED here, does
        // not matter.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> activity.mSplashDialog.isShowing());
    }

    @Test
    public void offlineDialogIgnoresBackAndNoClosesTheApp() {
        launchOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back must not dismiss the dialog, which leaves its buttons as the only way out.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstEngineStartClearsCacheStoresVersionAndShowsEngineView() {
        launch();
        assertEquals(CHECKING, tips().getText().toString());
        // With default true, reading false proves false was written, so a first start consumes the
        // clear flag and records the current version code.
        assertEquals(false, SPUtils.get(activity, MainActivity.APP_KEY_CLEAR, true));
        assertEquals("100032", SPUtils.get(activity, MainActivity.APP_KEY_VERSION, ""));
        GameEngine engine = engine();
        assertNotNull(engine.getRuntimeProxy());
        assertEquals("false", engine.getOption("localize"));
        // The engine's view must be the first child of the content frame.
        assertSame(engine.game_plugin_get_view(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void cacheIsClearedOnlyForTheFlagOrANewVersionCode() {
        Context app = RuntimeEnvironment.getApplication();
        // With the flag off and the same version code nothing is cleared, so the tip stays empty.
        SPUtils.put(app, MainActivity.APP_KEY_CLEAR, false);
        SPUtils.put(app, MainActivity.APP_KEY_VERSION, "100032");
        launch();
        assertEquals("", tips().getText().toString());
        controller.destroy();

        // An older stored version code alone triggers clearing and is replaced by the current one.
        SPUtils.put(app, MainActivity.APP_KEY_VERSION, "100031");
        launch();
        assertEquals(CHECKING, tips().getText().toString());
        assertEquals("100032", SPUtils.get(app, MainActivity.APP_KEY_VERSION, ""));
    }

    @Test
    public void resumePauseAndDestroyReachEngineAnalyticsAndBus() {
        launch();
        GameEngine engine = engine();
        controller.pause();
        assertFalse(engine.isResumed());
        controller.resume();
        assertTrue(engine.isResumed());
        // setup resumed once and this resume adds a second init( line, so analytics init runs on
        // every resume.
        assertEquals(2, logs("TalkingData").stream().filter(line -> line.startsWith("init(")).count());

        controller.pause().stop().destroy();
        controller = null;
        assertFalse(EventBus.getDefault().isRegistered(activity));
        // Destroy must also drop the splash dialog reference.
        assertNull(activity.mSplashDialog);
    }
}
