/*
 * Builds one signed heartbeat request from the previous server result and the user, device and
 * game details, posts it as JSON, and turns a 200 reply into a ReportResult holding the server's
 * code and timestamp. Each result's server timestamp is sent back on the next call, so callers
 * chain results from one beat to the next. A missing response, a non-200 status or any exception
 * yields null, which callers treat as a failed beat. The endpoint and the signing key both follow
 * DebugUtils.isDebug().
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AppAntiStateManager;
import com.xiaomi.gamecenter.sdk.log.DebugUtils;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.request.MiHttpUtils;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;
import com.xiaomi.gamecenter.sdk.request.QHttpResponse;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.utils.AESEncryption;
import com.xiaomi.gamecenter.sdk.utils.ByteToStringEncoder;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HeartBeatReporter {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static ReportResult reportHeartBeat(Context context, int type, ReportResult lastResult, UserInfo userInfo, DeviceInfo deviceInfo,
                                               GameInfo gameInfo, String signData) {
        // When the proxy reports isSupported, its result replaces the whole method body; every
        // method in these files opens with the same guard.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(type), lastResult, userInfo, deviceInfo, gameInfo, signData}, null, changeQuickRedirect, true, 448, new Class[]{Context.class, Integer.TYPE, ReportResult.class, UserInfo.class, DeviceInfo.class, GameInfo.class, String.class}, ReportResult.class);
        if (proxyResult.isSupported) {
            return (ReportResult) proxyResult.result;
        }
        JSONObject parmas = new JSONObject();
        try {
            // With no previous result the beat is sent with lastServerTimeStamp 0.
            long lastReportServerTimeStamp = 0;
            if (lastResult != null) {
                lastReportServerTimeStamp = lastResult.getServerTimeStamp();
            }
            parmas.put("lastServerTimeStamp", lastReportServerTimeStamp);
            parmas.put("heartbeatType", type);
            parmas.put("packageName", signData);

            long fuid = 0;
            if (userInfo != null) {
                // fuid must parse as a long; a non-numeric value throws, is caught below and gives
                // null. The same number is sent under both fuid and di.
                fuid = Long.parseLong(userInfo.getFuid());
                parmas.put("fuid", fuid);
                parmas.put("di", fuid);
                parmas.put("openSession", userInfo.getOpenSession());
                parmas.put("pi", userInfo.getPi());
                // Visitors are sent as 2 and other users as 0.
                parmas.put("visitor", userInfo.isVisitor() ? 2 : 0);
            }

            if (deviceInfo != null) {
                parmas.put("imei", deviceInfo.getImei());
                parmas.put("imsi", deviceInfo.getImsi());
                parmas.put("oaid", deviceInfo.getOaid());
                parmas.put("deviceNo", deviceInfo.getDeviceNo());
                parmas.put("ua", deviceInfo.getUa());
            }

            if (gameInfo != null) {
                parmas.put("gameId", gameInfo.getGameId());
            }
            parmas.put("sdkVersion", AppAntiStateManager.getInstance().getPackageName());
            long timeStamp = System.currentTimeMillis();
            parmas.put("clientTimeStamp", timeStamp);
            // optString yields an empty string for an absent key, so the signed text is fuid,
            // gameId, openSession and the last server stamp run together, e.g. fuid 12, game "g1",
            // session "s", stamp 500 gives "12g1s500".
            String mac = fuid + parmas.optString("gameId") + parmas.optString("openSession") + parmas.optLong("lastServerTimeStamp");
            // The AES output of that text is turned into a string by ByteToStringEncoder and sent
            // as sign; the key choice follows the debug flag, as the URL does.
            byte[] k = AESEncryption.encrypt(mac, DebugUtils.isDebug() ? "YOUR_DEBUG_KEY__".getBytes(StandardCharsets.UTF_8) : "YOUR_RELEASE_KEY".getBytes(StandardCharsets.UTF_8));
            String sign = ByteToStringEncoder.encode(k);
            parmas.put("sign", sign);

            // The same serialized string is sent and re-parsed for logging, so the log matches the
            // body except for the removed session token.
            String paramsStr = parmas.toString();
            // the session token is kept out of the log
            JSONObject logParams = new JSONObject(paramsStr);
            logParams.remove("openSession");
            Logger.d("HeartBeatReporter", "report params : " + logParams);
            QHttpRequest httpRequest = QHttpRequest.create(getReportUrl(),
                    QHttpRequest.RequestMethod.POST, paramsStr.getBytes(StandardCharsets.UTF_8), "application/json", true);
            QHttpResponse resp = new MiHttpUtils().execute(httpRequest, false);
            if (resp == null) {
                return null;
            }

            Logger.d("HeartBeatReporter", "report response code : " + resp.getStatusCode());

            // Only status 200 is parsed; any other status returns null without reading the body.
            if (resp.getStatusCode() != 200) {
                return null;
            }
            String content = new String(resp.getBody());
            Logger.d("HeartBeatReporter", "report response : " + content);
            JSONObject json = new JSONObject(content);
            ReportResult result = new ReportResult();
            // Absent code or serverTimeStamp fields default to 0, and a code of 0 is what the
            // caller treats as keep ticking.
            result.setCode(json.optInt("code"));
            result.setServerTimeStamp(json.optLong("serverTimeStamp"));
            // packageName records the signData argument, the same value that was sent as
            // packageName.
            result.setPackageName(signData);
            Logger.i("HeartBeatReporter", "heart beat rsp : " + result.getCode());
            Logger.i("HeartBeatReporter", "heart beat rsp : " + json.optString("message"));
            return result;
        } catch (Exception e) {
            // any failure is reported to the caller as a null result
        }
        return null;
    }

    /**
     * Staging endpoint in debug builds, production endpoint otherwise.
     */
    private static String getReportUrl() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 449, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        return DebugUtils.isDebug() ? "http://staging.service.example/behavior/heartbeatV2"
                : "https://service.example/behavior/heartbeatV2";
    }
}
