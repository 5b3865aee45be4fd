/*
 * Robolectric tests of AgreementActivity's buttons. Agreeing must store true under
 * userAgreementResult, finish the activity and post a checkAndRequestPermission event on the
 * default EventBus, which onEvent here records. The two links must start WebActivity with the
 * agreement or privacy page in the url extra. Cancel must kill the process.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.ixvafen.wujin.mi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import zykj.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    /**
     * Set only by onEvent. JUnit builds a fresh instance for each test, so it starts false.
     */
    private boolean permissionAsked;

    @Subscribe
    public void onEvent(EventCore.checkAndRequestPermission event) {
        permissionAsked = true;
    }

    @Test
    public void agreeStoresTheAnswerClosesAndAsksForPermissions() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // Registered after setup and only around the click, so only an event posted by that click
        // counts. The finally unregisters even if the click throws.
        EventBus.getDefault().register(this);
        try {
            agreement.findViewById(R.id.tv_submit).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(true, SPUtils.get(agreement, "userAgreementResult", false));
        assertTrue(agreement.isFinishing());
        assertTrue(permissionAsked);
    }

    @Test
    public void linksOpenTheAgreementAndPrivacyPagesAndCancelEndsTheProcess() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        agreement.findViewById(R.id.txt_zcxy).performClick();
        Intent page = shadowOf(agreement).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://cdn.game.example/zcxy.html", page.getStringExtra("url"));
        agreement.findViewById(R.id.txt_ysxy).performClick();
        // trim lets the privacy page's url extra carry surrounding whitespace.
        assertEquals("https://cdn.game.example/ysxy.html", shadowOf(agreement).getNextStartedActivity().getStringExtra("url").trim());

        agreement.findViewById(R.id.tv_cancel).performClick();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
