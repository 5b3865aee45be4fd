/*
 * Forwards game analytics events to the TalkingData SDK. Each known event name becomes its
 * matching SDK call, and any other name is sent as a generic event with its JSON fields as
 * parameters. initSdk must run before events are reported; SDKManager.onResume calls it on every
 * resume. The order events share the static order field: placing an order creates it, a payment
 * success reports and clears it, and a cancel reports it if present. A JSONException from a
 * missing or mistyped field is caught and printed, and the remaining calls of that event are
 * skipped.
 */
package zykj.common;

import android.app.Activity;

import com.tendcloud.tenddata.TalkingDataOrder;
import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataProfileType;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zykj.JSBridge;

public class ReporterManager {

    /**
     * Order created by the most recent create-order event. It is null until one is placed and
     * again after a payment success, and the payment-success and cancel branches skip their SDK
     * call while it is null.
     */
    public static TalkingDataOrder order;

    /**
     * Talking Data (收集APP数据分析，如渠道，留存等数据)
     * 初始化
     */
    public static void initSdk(final Activity act) {
        TalkingDataSDK.init(act.getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "mi", "");
        TalkingDataSDK.setReportUncaughtExceptions(true);
    }

    /**
     * Talking Data 统计事件
     * 已知事件名按对应接口上报，其余事件把 infoObj 的全部键值作为参数上报
     */
    public static void onEventObject(final Activity act, String eventName, JSONObject infoObj) {
        // Every getString and getInt throws JSONException on a missing key, so the first absent
        // field ends the branch. In the login branch a missing serverName stops before onLogin, so
        // nothing is reported.
        try {
            switch (eventName) {
                case "um_plus_game_login":
                    TalkingDataProfile profile = TalkingDataProfile.createProfile();
                    profile.setName(infoObj.getString("roleName"));
                    profile.setType(TalkingDataProfileType.REGISTERED);

                    profile.setProperty1(infoObj.getString("serverId"));//自定义信息1区服
                    profile.setProperty2(infoObj.getString("serverName"));//自定义信息2区服名
                    profile.setProperty3(infoObj.getInt("roleLevel"));//自定义信息3角色等级
                    TalkingDataSDK.onLogin(infoObj.getString("roleId"),profile);
                    // These five global key-values stay set until the logout branch removes the
                    // same keys.
                    TalkingDataSDK.setGlobalKV("roleId", infoObj.getString("roleId"));
                    TalkingDataSDK.setGlobalKV("roleName", infoObj.getString("roleName"));
                    // getString also accepts the numeric roleLevel that getInt reads above,
                    // turning 12 into "12".
                    TalkingDataSDK.setGlobalKV("roleLevel", infoObj.getString("roleLevel"));
                    TalkingDataSDK.setGlobalKV("serverId", infoObj.getString("serverId"));
                    TalkingDataSDK.setGlobalKV("serverName", infoObj.getString("serverName"));
                    break;
                case "um_plus_game_create"://创建角色
                    TalkingDataProfile profiles = TalkingDataProfile.createProfile();
                    profiles.setName(infoObj.getString("roleName"));
                    profiles.setType(TalkingDataProfileType.REGISTERED);

                    profiles.setProperty1(infoObj.getString("serverId"));//自定义信息1区服
                    profiles.setProperty2(infoObj.getString("serverName"));//自定义信息2区服名
                    profiles.setProperty3(infoObj.getInt("roleLevel"));//自定义信息3角色等级

                    // Unlike login, this branch sets no global key-values, so they keep whatever
                    // the last login set.
                    TalkingDataSDK.onRegister(infoObj.getString("roleId"), profiles, "");
                    TalkingDataSDK.onCreateRole(infoObj.getString("roleName"));
                    break;
                case "um_plus_game_levelup"://等级提升
                    TalkingDataProfile profileLevel = TalkingDataProfile.createProfile();
                    profileLevel.setName(infoObj.getString("roleName"));
                    profileLevel.setType(TalkingDataProfileType.REGISTERED);

                    profileLevel.setProperty1(infoObj.getString("serverId"));//自定义信息1区服
                    profileLevel.setProperty2(infoObj.getString("serverName"));//自定义信息2区服名
                    profileLevel.setProperty3(infoObj.getInt("roleLevel"));//自定义信息3角色等级
                    // Level-up only resends the profile, built the same way as in login and
                    // create, so roleLevel must be numeric or a numeric string for getInt.
                    TalkingDataSDK.onProfileUpdate(profileLevel);
                    break;

                case "um_plus_game_create_order"://下单
                    // Replaces any earlier order still held. The amount is read once and used both
                    // as the order total and as the price of a single item with quantity 1:
                    // currencyAmount 600 gives one item of 600 in an order of 600.
                    ReporterManager.order = TalkingDataOrder.createOrder(infoObj.getString("orderId"), infoObj.getInt("currencyAmount"), infoObj.getString("currencyType"));
                    ReporterManager.order.addItem(infoObj.getString("gid"), "0", infoObj.getString("iapId"), infoObj.getInt("currencyAmount"), 1);
                    TalkingDataSDK.onPlaceOrder(ReporterManager.order, infoObj.getString("accountId"));
                    break;
                case "um_plus_game_order"://支付成功
                    // If no order was placed since the last success, the payment success is not
                    // reported.
                    if (ReporterManager.order != null) {
                        TalkingDataSDK.onOrderPaySucc(ReporterManager.order, infoObj.getString("paymentType"),infoObj.getString("accountId"));
                    }
                    // Cleared whether or not it was set, so a second success event without a new
                    // order reports nothing.
                    ReporterManager.order = null;
                    break;
                case "um_plus_game_logout":
                    TalkingDataSDK.removeGlobalKV("roleId");
                    TalkingDataSDK.removeGlobalKV("roleName");
                    TalkingDataSDK.removeGlobalKV("roleLevel");
                    TalkingDataSDK.removeGlobalKV("serverId");
                    TalkingDataSDK.removeGlobalKV("serverName");
                    break;
                case "um_plus_game_cancel_order"://取消支付
                    // This branch does not read infoObj, which lets cancelOrder pass null, and it
                    // leaves the order set afterwards.
                    if (ReporterManager.order != null) {
                        TalkingDataSDK.onCancelOrder(ReporterManager.order);
                    }
                    break;
                case "um_plus_game_completeLevelPass"://通关
                    TalkingDataSDK.onLevelPass(infoObj.getString("roleId"),infoObj.getString("LevelPassName"));
                    break;
                case "um_plus_game_page_begin":
                    TalkingDataSDK.onPageBegin(act, infoObj.getString("pageName"));
                    break;
                case "um_plus_game_page_end":
                    TalkingDataSDK.onPageEnd(act, infoObj.getString("pageName"));
                    break;

                default:
                    // Copies every key of infoObj into the parameter map. Values keep their JSON
                    // types, so nested objects or arrays go in as JSONObject or JSONArray
                    // instances.
                    Iterator<String> iter = infoObj.keys();
                    String key = "";
                    Map<String, Object> params = new HashMap<String, Object>();
                    while (iter.hasNext()) {
                        key = iter.next();
                        params.put(key, infoObj.get(key));
                    }
                    // Reports against the main activity held by JSBridge rather than the act
                    // argument.
                    TalkingDataSDK.onEvent(JSBridge.mMainActivity, eventName, params);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void cancelOrder() {
        // Reached from the payment listener's cancel codes; a null infoObj is enough because the
        // cancel branch reads no fields.
        onEventObject(JSBridge.mMainActivity,"um_plus_game_cancel_order",null);
    }
}
