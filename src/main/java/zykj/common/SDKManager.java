/*
 * Connects the game to the Xiaomi game-center SDK for login, payment, exit and logout, and
 * provides activity lifecycle hooks that the host activity forwards. A successful login stores the
 * account in the static accountInfo field and sends its uid and session to the game server with an
 * HTTP GET. It then passes the server reply to the JavaScript side through ConchJNI and hides the
 * login view with an EventBus event. After a successful charge, payment reuses the stored uid to
 * notify the server, so a login must have completed first. Payment cancellations are forwarded to
 * ReporterManager so analytics can report the cancelled order.
 */
package zykj.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.ixvafen.wujin.mi.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

import zykj.EventCore;
import zykj.GameConfig;
import zykj.JSBridge;
import zykj.network.HttpCallbackStringListener;
import zykj.network.HttpUtils;
import zykj.utils.LogUtils;

/**
 * 小米 sdk
 */
public class SDKManager {

    /**
     * Account from the last login callback. It is set on every result, including failures, so it
     * may be null; payment success reads its uid.
     */
    private static MiAccountInfo accountInfo;

    /**
     * 初始化SDK
     *
     * @param act
     */
    public static void initSdk(final Activity act) {
    }

    /**
     * 发起支付请求
     *
     * @param act  上下文
     * @param data 参数
     */
    public static void onPayment(final Activity act, JSONObject data) {
        // These defaults remain when a field is missing, because reading stops at the first absent
        // key. Data with buy 600 but no game_id yields amount 600 with an empty order id, user
        // info and name, and the payment still starts with those values.
        String cpOrderId = "";
        int amount = 0;
        String roleName = "", cpUserInfo = "";
        try {
            amount = data.getInt("buy");
            cpOrderId = data.getString("game_id");
            cpUserInfo = data.getString("gameData");
            roleName = data.getString("buy_tips");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // miBuyInfo is final so the listener can read the cp order id back when it notifies the
        // server.
        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(cpOrderId);
        miBuyInfo.setCpUserInfo(cpUserInfo);
        miBuyInfo.setPurchaseName(roleName);
        miBuyInfo.setAmount(amount);
        miBuyInfo.setCount(1);
        try {
            // Starts payment on the main activity from JSBridge, not act; act is still used for
            // strings and for the HTTP call.
            MiCommplatform.getInstance().miUniPay(JSBridge.mMainActivity, miBuyInfo, new OnPayProcessListener() {


                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0:
                            // 兑换成功
                            LogUtils.e(act.getString(R.string.payment_success));
                            // Tells the game server which order was paid, using the uid from the
                            // stored login account, for example
                            // AppOrderUrl?userId=123&cpOrderId=abc. The reply is only logged
                            // through JSBridge, and errors are ignored.
                            HttpUtils.doGet(act, GameConfig.AppOrderUrl + "?userId=" + accountInfo.getUid() + "&cpOrderId=" + miBuyInfo.getCpOrderId(), new HttpCallbackStringListener() {
                                @Override
                                public void onFinish(String response) {
                                    JSBridge.log(response);
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                            break;
                        // Both cancel codes go to ReporterManager.cancelOrder, which reports the
                        // pending analytics order if one exists.
                        case -12:
                        case -18004:
                            // 取消兑换
                            LogUtils.e(act.getString(R.string.payment_cancel));
                            ReporterManager.cancelOrder();
                            break;
                        // The failure, not-logged-in, logging-in and unknown codes only log; none
                        // of them report to analytics or to the game side.
                        case -18003:
                            // 兑换失败
                            LogUtils.e(act.getString(R.string.payment_failed));
                            break;
                        case -102:
                            // 未登录或登录态失效
                            LogUtils.e(act.getString(R.string.payment_please_login));
                            break;
                        case -18006:
                            // 正在登录
                            LogUtils.e(act.getString(R.string.islogin));
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void exitGame(Activity activity) {
        // Finishes the activity, opens the home screen in a new task, and then ends the process
        // with System.exit(0).
        activity.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        System.exit(0);
    }

    public static void exitApp(final Activity act) {

        // Shows the SDK exit dialog. Only the confirm code 10001 exits; every other code leaves
        // the game running.
        MiCommplatform.getInstance().miAppExit(act, new OnExitListner() {
            @Override
            public void onExit(int errorCode) {
                Log.e("errorCode===", errorCode + "");
                // 10001: 确认退出
                if (errorCode == 10001) {
                    exitGame(act);
                }
            }
        });

    }

    public static void logout(Activity activity) {
        // Tells the JavaScript side that the platform logged out, passing an empty argument, then
        // posts an event asking for the login view to be shown.
        ConchJNI.RunJS("GameMain.onLogoutPlatform('')");
        EventBus.getDefault().post(new EventCore.setLoginView(true));
    }

    public static void onLogin(Activity act) {
        MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {// 登录 SDK
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Stored before the code is checked, so a failed login overwrites the previous
                // account, possibly with null.
                accountInfo = miAccountInfo;
                if (accountInfo != null) LogUtils.e(accountInfo.getUid());
                switch (code) {
                    case 0:  //登录成功
                        // Sends the uid and session id to AppLoginUrl; the game continues only
                        // after this request returns.
                        HttpUtils.doGet(act, GameConfig.AppLoginUrl + "?userId=" + accountInfo.getUid() + "&session=" + accountInfo.getSessionId(), new HttpCallbackStringListener() {
                            @Override
                            public void onFinish(String response) {
                                // The reply is inserted unquoted into the JavaScript call, so it
                                // must be a valid JS expression such as JSON text: a reply
                                // {"ok":1} runs GameMain.onLoginPlatform({"ok":1}).
                                ConchJNI.RunJS("GameMain.onLoginPlatform(" + response + ")");
                                EventBus.getDefault().post(new EventCore.setLoginView(false));
                            }

                            @Override
                            public void onError(Exception e) {
                                LogUtils.e("角色数据获取失败，请重新登录");
                                // Shows the login view again so the player can retry.
                                EventBus.getDefault().post(new EventCore.setLoginView(true));
                            }
                        });

                        break;
                    // While a login is in progress the login view is left unchanged.
                    case -18006:  //正在登录
                        LogUtils.e("正在登录中，请稍后");
                        break;
                    default:  //登录失败
                        LogUtils.e("登录失败");
                        EventBus.getDefault().post(new EventCore.setLoginView(true));
                }
            }
        });
    }

    public static void onResume(Activity activity) {
        // Re-runs TalkingData initialization on every resume rather than once at creation.
        ReporterManager.initSdk(activity);
    }

    public static void onPause(Activity activity) {

    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent( Activity activity, Intent intent) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onCreate(final Activity act) {
        // Records user consent with the Xiaomi SDK before initSdk runs.
        MiCommplatform.getInstance().onUserAgreed(act);
        initSdk(act);
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * 统计自定义事件
     *
     * @param act
     * @param eventName
     * @param infoObj
     */
    public static void onEventObject(final Activity act, String eventName, JSONObject infoObj) {

        // Routes the four role events to updataRoleInfo with type 0 and an empty message; other
        // names do nothing, and a null name throws NullPointerException from the string switch.
        switch (eventName) {
            case "um_plus_game_login":
                updataRoleInfo(act, 0, "", infoObj);
                break;
            case "um_plus_game_create"://创建角色
                updataRoleInfo(act, 0, "", infoObj);
                break;
            case "um_plus_game_levelup"://等级提升
                updataRoleInfo(act, 0, "", infoObj);
                break;
            case "um_plus_game_logout":
                updataRoleInfo(act, 0, "", infoObj);
                break;
        }
    }

    /**
     * 上传游戏数据（仅读取角色信息，未上报）
     */
    public static void updataRoleInfo(final Activity act, int type, String msg, JSONObject infoObj) {
        // Reads the role fields in order. The first missing key, or a roleLevel that getInt cannot
        // parse, throws and is printed, which skips the remaining reads; nothing read here leaves
        // the method.
        try {
            Map<String, Object> roleInfo = new HashMap<>();
            int level = 0;
            String gid = "0";
            gid = infoObj.getString("serverId");
            String gName = infoObj.getString("serverName");
            String roleId = infoObj.getString("roleId");
            String roleName = infoObj.getString("roleName");
            level = infoObj.getInt("roleLevel");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
