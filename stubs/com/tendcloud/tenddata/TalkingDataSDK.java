// Small working replacement for the analytics SDK: each call is written with its values to the
// Android log (tag "TalkingData") instead of being sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataSDK {
    public static final String TAG = "TalkingData";

    private static void record(String call, Object... values) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; i < values.length; i++) {
            line.append(i == 0 ? "" : ", ").append(values[i]);
        }
        Log.i(TAG, line.append(')').toString());
    }

    /**
     * The context is ignored in this stub and only the three strings are logged, whereas the real
     * SDK's init takes the context to start its collection.
     */
    public static void init(Context context, String appId, String channelId, String custom) {
        record("init", appId, channelId, custom);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        record("setReportUncaughtExceptions", enabled);
    }

    public static void onLogin(String profileId, TalkingDataProfile profile) {
        record("onLogin", profileId, profile);
    }

    public static void onRegister(String profileId, TalkingDataProfile profile, String invitationCode) {
        record("onRegister", profileId, profile, invitationCode);
    }

    public static void onCreateRole(String name) {
        record("onCreateRole", name);
    }

    public static void onProfileUpdate(TalkingDataProfile profile) {
        record("onProfileUpdate", profile);
    }

    public static void setGlobalKV(String key, Object value) {
        record("setGlobalKV", key, value);
    }

    public static void removeGlobalKV(String key) {
        record("removeGlobalKV", key);
    }

    public static void onPlaceOrder(TalkingDataOrder order, String profileId) {
        record("onPlaceOrder", order, profileId);
    }

    public static void onOrderPaySucc(TalkingDataOrder order, String paymentType, String profileId) {
        record("onOrderPaySucc", order, paymentType, profileId);
    }

    public static void onCancelOrder(TalkingDataOrder order) {
        record("onCancelOrder", order);
    }

    public static void onLevelPass(String profileId, String levelId) {
        record("onLevelPass", profileId, levelId);
    }

    public static void onPageBegin(Context context, String pageName) {
        record("onPageBegin", pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("onPageEnd", pageName);
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        record("onEvent", eventId, params);
    }
}
