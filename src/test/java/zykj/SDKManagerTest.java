/*
 * Tests the SDK flow the game drives through JSBridge. logInWith sets the login and order-query
 * URLs and reports loading at 100. After a successful SDK login, the login URL is requested with
 * userId and session, and the answer goes to GameMain.onLoginPlatform. MiCommplatform's pay code
 * picks the payment outcome: 0 queries the order, PAY_UNPAID cancels it in analytics, and the
 * other codes tested log a message. um_plus_game_* events map to specific TalkingData calls, while
 * an unknown event is logged through onEvent with its fields.
 */
package zykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvafen.wujin.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Login, logout, payment and analytics, as the game calls them through JSBridge. */
public class SDKManagerTest extends AppTestBase {
    /**
     * The login request as the server records it: a numeric userId and a session of hex digits and
     * dashes. The trailing space stands for the empty GET body.
     */
    private static final Pattern LOGIN = Pattern.compile("GET /login\\?userId=(\\d+)&session=([-0-9a-f]+) ");
    private static final String ORDER = "{orderId:'o-1',currencyAmount:6,currencyType:'CNY',gid:'g1',iapId:'gems',accountId:'a1'}";
    /**
     * currencyAmount 6 becomes both total and unitPrice, gid becomes the item id and iapId its
     * name, with amount 1 and category 0.
     */
    private static final String ORDER_LOGGED = "{orderId=o-1, total=6, currencyType=CNY, items=[{id=g1, category=0, name=gems, unitPrice=6, amount=1}]}";

    private void logInWith(String loginPath) throws Exception {
        startServer();
        launch();
        JSBridge.onlogin(new JSONObject().put("login_url", baseUrl + loginPath).put("query_order_url", baseUrl + "/order"));
        JSBridge.loading(100);
        // The login button is visible right after loading reaches 100.
        assertEquals(View.VISIBLE, splashView(R.id.txtLogin).getVisibility());
    }

    private static void pay() throws Exception {
        JSBridge.onPayment(new JSONObject("{buy:6,game_id:'cp-7',gameData:'role-9',buy_tips:'60 gems'}"));
    }

    /** LogUtils tags a line with a caller's file name, taken at an ART stack depth; any tag is taken here. */
    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.endsWith(message));
    }

    @Test
    public void loadingDoneLogsInAndPassesTheServersAnswerToTheGame() throws Exception {
        logInWith("/login");
        waitFor(() -> !activity.mSplashDialog.isShowing());
        assertTrue(requests.get(0), LOGIN.matcher(requests.get(0)).matches());
        assertEquals(Collections.singletonList("GameMain.onLoginPlatform({\"ok\":1})"), logs("ConchJNI"));
    }

    @Test
    public void failedLoginRequestKeepsTheLoginButtonWhichStartsLoginAgain() throws Exception {
        logInWith("/fail");
        // Waits for the failure message that is logged after the login request gets a 500.
        waitFor(() -> logged("角色数据获取失败，请重新登录"));
        assertTrue(activity.mSplashDialog.isShowing());
        View login = splashView(R.id.txtLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The game is told nothing when login fails.
        assertTrue(logs("ConchJNI").isEmpty());

        login.performClick();
        // Clicking login again must lead to a second login request.
        waitFor(() -> requests.size() == 2);
    }

    @Test
    public void failedSdkLoginWithNoAccountShowsTheLoginButtonAgain() throws Exception {
        // Login code -102 makes the SDK login fail. The failure is already logged when loading
        // returns, and the button stays visible.
        MiCommplatform.getInstance().setLoginCode(-102);
        launch();
        JSBridge.loading(100);
        assertTrue(logged("登录失败"));
        assertEquals(View.VISIBLE, splashView(R.id.txtLogin).getVisibility());
    }

    @Test
    public void logoutTellsTheGameAndShowsTheLoginButton() throws Exception {
        launch();
        JSBridge.onlogOut(new JSONObject());
        assertEquals(Collections.singletonList("GameMain.onLogoutPlatform('')"), logs("ConchJNI"));
        assertEquals(View.VISIBLE, splashView(R.id.txtLogin).getVisibility());
    }

    @Test
    public void paidOrderIsQueriedWithTheUserAndOrderId() throws Exception {
        logInWith("/login");
        // The order query must reuse the userId from the login request, with game_id passed as
        // cpOrderId.
        waitFor(() -> requests.size() == 1);
        Matcher login = LOGIN.matcher(requests.get(0));
        assertTrue(login.matches());
        // Pay code 0 counts as paid.
        MiCommplatform.getInstance().setPayCode(0);
        pay();
        waitFor(() -> requests.size() == 2);
        assertEquals("GET /order?userId=" + login.group(1) + "&cpOrderId=cp-7 ", requests.get(1));
    }

    @Test
    public void unpaidCancelsTheOrderAndOtherAnswersAreLogged() throws Exception {
        launch();
        // An order is created first, so the cancel has an order to report.
        JSBridge.onEventObject("um_plus_game_create_order", ORDER);
        pay();
        assertTrue(logs("TalkingData").contains("onCancelOrder(" + ORDER_LOGGED + ")"));

        // Each code pairs with the string resource at the same index in messages.
        int[] codes = {-18003, -102, -18006};
        int[] messages = {R.string.payment_failed, R.string.payment_please_login, R.string.islogin};
        for (int i = 0; i < codes.length; i++) {
            MiCommplatform.getInstance().setPayCode(codes[i]);
            pay();
            assertTrue(activity.getString(messages[i]), logged(activity.getString(messages[i])));
        }
    }

    @Test
    public void gameEventsAreReportedToAnalyticsAsMapped() throws Exception {
        launch();
        JSBridge.onEventObject("um_plus_game_login", "{roleId:'r1',roleName:'hero',serverId:'s1',serverName:'One',roleLevel:12}");
        JSBridge.onEventObject("um_plus_game_page_begin", "{pageName:'shop'}");
        JSBridge.onEventObject("custom_event", "{a:1}");
        List<String> lines = logs("TalkingData");
        assertTrue(lines.contains("onLogin(r1, {name=hero, type=REGISTERED, property1=s1, property2=One, property3=12})"));
        // roleLevel is also stored as a global key-value.
        assertTrue(lines.contains("setGlobalKV(roleLevel, 12)"));
        assertTrue(lines.contains("onPageBegin(shop)"));
        assertTrue(lines.contains("onEvent(custom_event, {a=1})"));
    }

    @Test
    public void paidOrderIsReportedOnceAndThenNoLongerCancelled() throws Exception {
        launch();
        JSBridge.onEventObject("um_plus_game_create_order", ORDER);
        JSBridge.onEventObject("um_plus_game_order", "{paymentType:'mi',accountId:'a1'}");
        // After an order has been reported paid, a cancel event for it produces no onCancelOrder.
        JSBridge.onEventObject("um_plus_game_cancel_order", "{}");
        List<String> lines = logs("TalkingData");
        assertTrue(lines.contains("onPlaceOrder(" + ORDER_LOGGED + ", a1)"));
        assertTrue(lines.contains("onOrderPaySucc(" + ORDER_LOGGED + ", mi, a1)"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("onCancelOrder")));
    }
}
