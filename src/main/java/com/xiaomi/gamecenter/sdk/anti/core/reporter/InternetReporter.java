/*
 * Reports play time to the time-report endpoint: it collects the previous result's server
 * timestamp, the deltaTime value and the user, device and game details, signs them, and posts them
 * form-style as p= followed by the JSON. A 200 reply is parsed into a ReportResult with the return
 * code, limit type, remaining and total milliseconds, server timestamp and a measured duration. A
 * null response, a non-200 status, or a JSON or encoding error returns null. The endpoint and
 * signing key follow DebugUtils.isDebug().
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;

import com.xiaomi.gamecenter.channel.v1reader.ChannelUtil;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetReporter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * startTime is sent under deltaTime, and lastResult only adds its server timestamp, sent as
     * serviceTimeStamp and 0 when lastResult is null.
     */
    public static ReportResult reportTime(Context context, ReportResult lastResult, UserInfo userInfo, DeviceInfo deviceInfo,
                                          GameInfo gameInfo, String signData, long startTime) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, lastResult, userInfo, deviceInfo, gameInfo, signData, new Long(startTime)}, null, changeQuickRedirect, true, 467, new Class[]{Context.class, ReportResult.class, UserInfo.class, DeviceInfo.class, GameInfo.class, String.class, Long.TYPE}, ReportResult.class);
        if (proxyResult.isSupported) {
            return (ReportResult) proxyResult.result;
        }
        JSONObject parmas = new JSONObject();
        try {
            long serverTimeStamp = 0;
            if (lastResult != null) {
                serverTimeStamp = lastResult.getServerTimeStamp();
            }
            parmas.put("serviceTimeStamp", serverTimeStamp);
            parmas.put("deltaTime", startTime);
            parmas.put("packageName", signData);

            // fuid stays 0 without user info and still goes into the signed text.
            long fuid = 0;
            if (userInfo != null) {
                fuid = Long.parseLong(userInfo.getFuid());
                parmas.put("fuid", fuid);
                parmas.put("openSession", userInfo.getOpenSession());
                parmas.put("openId", userInfo.getOpenId());
                parmas.put("pi", userInfo.getPi());
                // Visitors are sent as 1 here, where the heartbeat sends 2.
                parmas.put("visitor", userInfo.isVisitor() ? 1 : 0);
            }

            if (deviceInfo != null) {
                parmas.put("imei", deviceInfo.getImei());
                parmas.put("imsi", deviceInfo.getImsi());
                parmas.put("oaid", deviceInfo.getOaid());
                parmas.put("deviceNo", deviceInfo.getDeviceNo());
                parmas.put("ua", deviceInfo.getUa());
            }
            if (gameInfo != null) {
                // The game id is sent under devAppId, and the channel id is read through the
                // context.
                parmas.put("devAppId", gameInfo.getGameId());
                parmas.put("isForceRealName", gameInfo.isForceRealName());
                parmas.put("channel", ChannelUtil.readChannelId(context));
                parmas.put("isSingleSdk", gameInfo.isSingleSdk());
            }
            parmas.put("sdkVersion", AppAntiStateManager.getInstance().getPackageName());
            long clientTimeStamp = System.currentTimeMillis();
            parmas.put("clientTimeStamp", clientTimeStamp);
            // Signed text is startTime, signData, fuid and clientTimeStamp run together in that
            // order, e.g. 5000, "pkg", 12 and 99 give "5000pkg1299".
            String mac = startTime + signData + fuid + clientTimeStamp;
            byte[] k = AESEncryption.encrypt(mac,
                    DebugUtils.isDebug() ? "YOUR_DEBUG_KEY__".getBytes(StandardCharsets.UTF_8)
                            : "YOUR_RELEASE_KEY".getBytes(StandardCharsets.UTF_8));
            String sign = ByteToStringEncoder.encode(k);
            // The sign is URL-encoded before it goes into the JSON because the body is posted as a
            // p= form field.
            parmas.put("sign", URLEncoder.encode(sign, "utf-8"));

            // The JSONObject's string form is appended directly after p=.
            String paramsStr = "p=" + parmas;
            // the session token is kept out of the log
            JSONObject logParams = new JSONObject(parmas.toString());
            logParams.remove("openSession");
            Logger.d("MiAntiSDK", "report params : " + "p=" + logParams);
            QHttpRequest httpRequest = QHttpRequest.create(getTimeReportUrl(),
                    QHttpRequest.RequestMethod.POST, paramsStr.getBytes("UTF-8"), null, true);

            QHttpResponse resp = new MiHttpUtils().execute(httpRequest, false);
            if (resp == null) {
                return null;
            }

            if (resp.getStatusCode() != 200) {
                return null;
            }
            String content = new String(resp.getBody());
            Logger.d("MiAntiSDK", "report response : " + content);
            JSONObject json = new JSONObject(content);
            ReportResult result = new ReportResult(signData);
            result.setUserId(fuid);
            result.setFromCache(false);
            // The code comes from retCode here rather than code, and absent fields default to 0.
            result.setCode(json.optInt("retCode"));
            result.setLimitType(json.optInt("limitType"));
            // endTime is System.nanoTime converted to milliseconds, e.g. 5,000,000,000 ns becomes
            // 5000; duration is endTime minus the startTime the ReportResult already holds.
            result.setEndTime(System.nanoTime() / 1000000L);
            result.setLeftMillis(json.optLong("leftMillis"));
            result.setServerTimeStamp(json.optLong("serverTimeStamp"));
            result.setTotalMillis(json.optLong("totalMillis"));
            result.setDuration(result.getEndTime() - result.getStartTime());
            return result;
        } catch (JSONException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Staging endpoint in debug builds, production endpoint otherwise.
     */
    private static String getTimeReportUrl() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 468, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        return DebugUtils.isDebug() ? "http://staging.service.example/anti-addiction/timeReportV2"
                : "https://service.example/anti-addiction/timeReportV2";
    }
}
