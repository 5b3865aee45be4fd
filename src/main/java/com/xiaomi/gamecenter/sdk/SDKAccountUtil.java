/*
 * Runs the SDK's login flow and keeps the account state that follows it. startLogin clears the
 * held account, then takes one of two paths. The local path opens a login page and blocks an
 * executor thread until the page answers. The service path calls the bound SDK service while
 * holding MiCommplatform.serviceLock. Both paths report through
 * OnLoginProcessListener.finishLoginProcess and set the shared static MiCommplatform.IS_LOGGED_IN
 * flag, and a successful service login then queues refreshVipAndMember and checkAntiVerify on the
 * executor. Account id lookups read the MilinkAccount for the app id or the MilinkAccountProps in
 * FloatUserInfoHolder, depending on whether service login is active.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.account.MilinkAccountProps;
import com.xiaomi.gamecenter.sdk.anti.AntiManager;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.entry.LoginResult;
import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.entry.MemInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.UserLevelAndVipInfo;
import com.xiaomi.gamecenter.sdk.entry.VipInfo;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.milink.MilinkAccount;
import com.xiaomi.gamecenter.sdk.milink.ReqForMemInfo;
import com.xiaomi.gamecenter.sdk.milink.ReqForVipInfo;
import com.xiaomi.gamecenter.sdk.protocol.MessageVerifyAntiState;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.statistics.DataCollectFactory;
import com.xiaomi.gamecenter.sdk.statistics.OneTrackNumBean;
import com.xiaomi.gamecenter.sdk.ui.ActionTransferUtils;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiClassKey;
import com.xiaomi.gamecenter.sdk.ui.UiPageManager;
import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.MiFloatManager;
import com.xiaomi.gamecenter.sdk.ui.mifloat.menu.FloatMenuManager;
import com.xiaomi.gamecenter.sdk.ui.mifloat.utils.FloatUserInfoHolder;
import com.xiaomi.gamecenter.sdk.ui.mifloat.utils.FloatWindowState;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;
import com.xiaomi.gamecenter.sdk.utils.OSUtils;
import com.xiaomi.gamecenter.sdk.utils.SocketTouch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper. Every method first calls PatchProxy.proxy with changeQuickRedirect, and when the
 * returned result is marked supported, that result is returned and the method's own body is
 * skipped.
 */
public class SDKAccountUtil {
    /**
     * Passed to each PatchProxy.proxy call. The nested runnables and the listener declare their
     * own field of the same name, which shadows this one inside them.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set from SocketTouch at the start of each startLogin and put into the login page extras by
     * the local login worker. A second startLogin before that worker reads it overwrites the
     * value.
     */
    public static String uploadIndex;
    private static volatile boolean loginInProgress = false;

    /**
     * Returns the uid of the login result's account through extractUid, or an empty string when
     * the result or its account is null. The service login path uses it as the step value of its
     * success events.
     */
    public static String getLoginUid(LoginResult loginResult) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{loginResult}, null, changeQuickRedirect, true, 266, new Class[]{LoginResult.class}, String.class);
        return proxy.isSupported ? (String) proxy.result : extractUid(loginResult);
    }

    /**
     * Asks the SDK service, without reporting, to apply FloatWindowState.floatWindowShowFlag for
     * this app id and SDK version, then maps the returned code onto FloatWindowState.windowState.
     * 0 gives 0; 1, 2 and 5 give 2; 3 and 4 give 1; any other code leaves the state unchanged. Any
     * throwable from the call is swallowed and also leaves the state as it was.
     */
    public static void updateFloatWindowState() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 260, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            int floatWindowShow = SDKConnection.getSdkNoReport().setFloatWindowShow(MiCommplatform.appInfo.getAppId(), MiCommplatform.getInstance().getVersion(), FloatWindowState.floatWindowShowFlag);
            if (floatWindowShow == 0) {
                FloatWindowState.windowState = 0;
                return;
            }
            // Example: a return of 5 fails this test and falls to the final assignment of 2. A
            // return of 3 enters, skips the 2 branch, passes both inner tests and sets 1.
            if (floatWindowShow != 1 && floatWindowShow != 5) {
                if (floatWindowShow == 2) {
                    FloatWindowState.windowState = 2;
                    return;
                }
                if (floatWindowShow != 3) {
                    if (floatWindowShow != 4) {
                        return;
                    }
                }
                FloatWindowState.windowState = 1;
                return;
            }
            FloatWindowState.windowState = 2;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Entry point of a login. It clears the float user info and the app info's account before
     * choosing a path, so a failed login leaves no stale account behind. loginType and str reach
     * only the service path. If the adapter reports neither local nor service login, nothing runs
     * and the listener is not called.
     */
    public static void startLogin(final Activity activity, OnLoginProcessListener onLoginProcessListener, LoginType loginType, String str) {
        if (PatchProxy.proxy(new Object[]{activity, onLoginProcessListener, loginType, str}, null, changeQuickRedirect, true, 257, new Class[]{Activity.class, OnLoginProcessListener.class, LoginType.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        uploadIndex = SocketTouch.getUploadIndex();
        // A failure in tracking must not stop the login, so its exception is dropped.
        try {
            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(1).build());
        } catch (Exception ignored) {
        }
        SdkAccountAdapter accountAdapter = MiCommplatform.getInstance().getAccountAdapter();
        FloatUserInfoHolder.getInstance().clear();
        MiCommplatform.getInstance().getMiAppInfo().setAccount((MiAccountInfo) null);
        // Local login is tested first, so it wins when the adapter reports both.
        if (accountAdapter.isLocalLogin()) {
            Logger.i("执行本地登录");
            startLocalLogin(activity, false, onLoginProcessListener);
        } else if (accountAdapter.isServiceLogin()) {
            Logger.i("执行游戏服务登录");
            loginByService(activity, onLoginProcessListener, loginType, str);
        }
    }

    /**
     * Opens the local login account page on an executor thread and turns the page's answer into
     * one listener call. isLogout reaches the page as the islogout extra. The caller returns at
     * once, and the listener is called on the executor thread.
     */
    private static void startLocalLogin(final Activity activity, final boolean isLogout, final OnLoginProcessListener onLoginProcessListener) {
        if (PatchProxy.proxy(new Object[]{activity, new Byte(isLogout ? (byte) 1 : (byte) 0), onLoginProcessListener}, null, changeQuickRedirect, true, 262, new Class[]{Activity.class, Boolean.TYPE, OnLoginProcessListener.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(Logger.DEF_TAG, "LocalOAuthLogin_Begin");
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2044).build());
        HyUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 268, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Cleared before the page opens, so the SDK reports no login while the page is
                // showing.
                MiCommplatform.IS_LOGGED_IN = false;
                // A fresh one-byte array is the monitor shared by this worker and the result
                // listener; its byte marks that the page has answered, so an answer that comes
                // before the wait is not lost. The worker holds its executor thread blocked until
                // the login page answers.
                byte[] lock = new byte[1];
                // This same object is filled from the page's result by copyFrom. After the wait,
                // its extras and errcode hold the page's answer rather than the request.
                ActionTransfor.DataAction dataAction = new ActionTransfor.DataAction();
                dataAction.extras.putBoolean("islogout", isLogout);
                dataAction.extras.putString("uploadindex", SDKAccountUtil.uploadIndex);
                Logger.i("MiGameSDK", "open_login_account_page");
                // Paired with onPageClose after the wait, which runs on every path once the page
                // has answered.
                UiPageManager.onPageOpen(MiClassKey.LOGIN_ACCOUNT_PAGE);
                ActionTransferUtils.startAction(activity, MiClassKey.LOGIN_ACCOUNT_PAGE, dataAction, new ActionTransfor.ActionResultListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onResult(ActionTransfor.DataAction resultAction) {
                        if (PatchProxy.proxy(new Object[]{resultAction}, this, changeQuickRedirect, false, 269, new Class[]{ActionTransfor.DataAction.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The result is copied into the outer action before the flag is set inside
                        // the lock. Because the waiter takes the same lock, it sees the filled
                        // action once it wakes.
                        dataAction.copyFrom(resultAction);
                        synchronized (lock) {
                            lock[0] = 1;
                            lock.notifyAll();
                        }
                    }
                }, true);
                // Block until the login page reports its result
                synchronized (lock) {
                    try {
                        while (lock[0] == 0) lock.wait();
                    } catch (Exception ignored) {
                    }
                }
                MiAccountInfo account;
                UiPageManager.onPageClose(MiClassKey.LOGIN_ACCOUNT_PAGE);
                // The page returns the account as a parcelable, plus accountType and uid. The last
                // two feed only the log line and the success event.
                MiAccountInfo miAccountInfo = (MiAccountInfo) dataAction.extras.getParcelable("account");
                int accountType = dataAction.extras.getInt("accountType");
                long uid = dataAction.extras.getLong("uid");
                String tag = "MiGameSDK";
                Logger.i(tag, "end_login_account_page_info=" + miAccountInfo + "|accountType=" + accountType + "|errcode=" + dataAction.errcode);
                // With no account, codes -15, -16 and -17 restart login through miLogin, using the
                // activity and listener stored on MiCommplatform with a different channel argument
                // each (a fixed string or null). finishLoginProcess is then not called from this
                // worker. Any other code falls through and reports a failed login.
                if (miAccountInfo == null) {
                    int errcode = dataAction.errcode;
                    if (errcode == -15) {
                        MiCommplatform.getInstance().setTouch(false);
                        MiCommplatform.getInstance().miLogin(MiCommplatform.sLoginActivity, MiCommplatform.sOnLoginProcessListener, "wechat");
                        return;
                    }
                    if (errcode == -16) {
                        MiCommplatform.getInstance().setTouch(false);
                        MiCommplatform.getInstance().miLogin(MiCommplatform.sLoginActivity, MiCommplatform.sOnLoginProcessListener, "weibo");
                        return;
                    }
                    if (errcode == -17) {
                        MiCommplatform.getInstance().setTouch(false);
                        MiCommplatform.getInstance().miLogin(MiCommplatform.sLoginActivity, MiCommplatform.sOnLoginProcessListener, null);
                        return;
                    } else {
                        // account is null here, so the common tail reports a failed login with the
                        // page's error code.
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2047).build());
                        account = miAccountInfo;
                    }
                } else {
                    int errcode = dataAction.errcode;
                    // Code 0 with an account is the only case that stores the account on the app
                    // info, resets the cached level and VIP info and tells the float window. A
                    // nonzero code only sends a tracking event, and the account still goes to the
                    // listener with that code.
                    if (errcode == 0) {
                        Logger.i(tag, "pkgName:" + activity.getPackageName() + ",code:" + dataAction.errcode);
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(20).step(String.valueOf(accountType)).fuid(String.valueOf(uid)).build());
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2045).build());
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2100).build());
                        MiCommplatform.getInstance().getMiAppInfo().setAccount(miAccountInfo);
                        FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo((UserLevelAndVipInfo) null);
                        MiCommplatform.IS_LOGGED_IN = true;
                        MiFloatManager.getInstance().onLoginSuccess();
                    } else {
                        // Code -12 is tracked as a different event from every other nonzero code.
                        DataCollectFactory.trackNum(errcode == -12 ? new OneTrackNumBean.Builder().num(10).build() : new OneTrackNumBean.Builder().num(2046).build());
                    }
                    account = miAccountInfo;
                }
                // This tail runs for every outcome that did not restart login. It clears the touch
                // state, sets IS_LOGGED_IN from whether an account came back, and calls the
                // listener once with the page's error code.
                MiCommplatform.getInstance().setTouch(false);
                if (account == null) {
                    MiCommplatform.IS_LOGGED_IN = false;
                    Logger.i("MIO-LoginInfo", "Login_failed:MiAccountInfo_is_null");
                } else {
                    MiCommplatform.IS_LOGGED_IN = true;
                    Logger.i("MIO-LoginInfo", "Login_success");
                }
                onLoginProcessListener.finishLoginProcess(dataAction.errcode, account);
            }
        });
    }

    /**
     * Fetches VIP and membership info for the current account and stores it for the float menu. It
     * blocks on two requests, and the service login path calls it from an executor task. Token and
     * fuid come from MilinkAccount for local login or from the held props for service login;
     * missing props clear the cached info and stop the method. Any exception is logged and leaves
     * the cache as it was.
     */
    public static void refreshVipAndMember(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 258, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.e("start refreshVipAndMember");
        try {
            boolean isServiceLogin = MiCommplatform.getInstance().getAccountAdapter().isServiceLogin();
            String token;
            long fuid;
            if (!isServiceLogin) {
                MilinkAccount milinkAccount = MilinkAccount.get(MiCommplatform.appInfo.getAppId());
                token = milinkAccount.getToken();
                fuid = milinkAccount.getFuid();
            } else {
                MilinkAccountProps milinkAccountProps = FloatUserInfoHolder.getInstance().getMilinkAccountProps();
                if (milinkAccountProps == null) {
                    Logger.e("no milinkAccountProps found");
                    FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo((UserLevelAndVipInfo) null);
                    return;
                }
                token = milinkAccountProps.getToken();
                fuid = milinkAccountProps.getFuid();
            }
            // Either request may return null, and both results are stored as they are, nulls
            // included.
            VipInfo vipInfo = ReqForVipInfo.request(context, fuid, token);
            Logger.i(vipInfo != null ? "userLevelInfo:" + vipInfo.toString() : "userLevelInfo is null");
            MemInfo memInfo = ReqForMemInfo.request(context, fuid, token);
            Logger.i(memInfo != null ? "memInfo:" + memInfo.toString() : "memInfo is null");
            Logger.e("end refreshVipAndMember request");
            // The user may switch account while the requests run. If the fuid read before them no
            // longer matches getCurrentAccountId, the results belong to the old account and are
            // dropped. Example: info fetched for fuid 100 while the current id is now 200 stores
            // nothing.
            if (fuid != getCurrentAccountId()) {
                Logger.e("user changed, ignore");
                return;
            }
            FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo(new UserLevelAndVipInfo(fuid, isServiceLogin, vipInfo, memInfo));
            FloatMenuManager.getInstance().refresh();
        } catch (Exception e) {
            Logger.e("refreshVipAndMember error " + e.getMessage());
        }
    }

    /**
     * Queries the service for this login's verification state and, on a positive error code,
     * starts MiAntiSDK. It does nothing when the client version code is 7600000 or more, when no
     * props are held, or when the fuid is not positive. miAccountInfo must be non-null, because
     * its uid and session id are read without a check.
     */
    public static void checkAntiVerify(Context context, MiAccountInfo miAccountInfo) {
        if (PatchProxy.proxy(new Object[]{context, miAccountInfo}, null, changeQuickRedirect, true, 259, new Class[]{Context.class, MiAccountInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        if (Client.getVersionCode(context) >= 7600000) {
            return;
        }
        MilinkAccountProps props = FloatUserInfoHolder.getInstance().getMilinkAccountProps();
        if (props == null) {
            Logger.e("no milinkAccountProps found");
            FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo((UserLevelAndVipInfo) null);
            return;
        }
        long fuid = props.getFuid();
        if (fuid <= 0) {
            Logger.e("no serviceToken found in service");
            return;
        }
        // Blocking request built from the app id, fuid, account uid and session id. Its result is
        // read as a JSON string.
        String response = new MessageVerifyAntiState(context, "login", MiCommplatform.appInfo.getAppId(), String.valueOf(fuid), String.valueOf(miAccountInfo.getUid()), miAccountInfo.getSessionId()).request();
        Logger.d(response);
        boolean isAdult = false;
        int errorCode = -1;
        String pi = "";
        // An empty response keeps errorCode at -1, which fails the check below, so nothing starts.
        // Malformed JSON returns at once. Missing keys read as 0, false and an empty string
        // through the opt getters.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jSONObject = new JSONObject(response);
                errorCode = jSONObject.optInt("errorCode");
                isAdult = jSONObject.optBoolean("isAdult");
                pi = jSONObject.optString("pi");
                Logger.e("verify errcode=====", String.valueOf(errorCode));
            } catch (JSONException e) {
                return;
            }
        }
        // Only codes above zero start the anti SDK, and whether the code is 404 is passed to
        // GameInfo as a flag. User info is set for an adult result, for code 407, or for 404 when
        // MiAntiConstants.ENABLED is set; otherwise start is called without setUserInfo here.
        // Example: errorCode 407 with isAdult false sets a user marked not adult.
        if (errorCode > 0) {
            GameInfo gameInfo = new GameInfo(MiCommplatform.appInfo.getAppId(), context.getPackageName(), errorCode == 404, false);
            MiAntiSDK.init(gameInfo);
            UserInfo userInfo = new UserInfo(String.valueOf(fuid), String.valueOf(miAccountInfo.getUid()), miAccountInfo.getSessionId());
            userInfo.setPi(pi);
            if (isAdult) {
                userInfo.setAdult(true);
                MiAntiSDK.setUserInfo(userInfo);
            } else if (errorCode == 407) {
                userInfo.setAdult(false);
                MiAntiSDK.setUserInfo(userInfo);
            } else if (errorCode == 404 && MiAntiConstants.ENABLED) {
                userInfo.setUnverified(true);
                MiAntiSDK.setUserInfo(userInfo);
            }
            MiAntiSDK.start(context.getPackageName());
        }
    }

    /**
     * Returns the fuid of the logged-in account, choosing its source the same way as
     * refreshVipAndMember. It returns -1 when service login is active but no props are held, and
     * also clears the cached level and VIP info in that case. Exceptions from the lookups reach
     * the caller.
     */
    public static long getCurrentAccountId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 261, new Class[0], Long.TYPE);
        if (proxy.isSupported) {
            return ((Long) proxy.result).longValue();
        }
        boolean isServiceLogin = MiCommplatform.getInstance().getAccountAdapter().isServiceLogin();
        if (!isServiceLogin) {
            return MilinkAccount.get(MiCommplatform.appInfo.getAppId()).getFuid();
        }
        if (isServiceLogin) {
            MilinkAccountProps props = FloatUserInfoHolder.getInstance().getMilinkAccountProps();
            if (props == null) {
                Logger.e("no milinkAccountProps found");
                FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo((UserLevelAndVipInfo) null);
                return -1L;
            }
            return props.getFuid();
        }
        return -1L;
    }

    private static String extractUid(LoginResult loginResult) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{loginResult}, null, changeQuickRedirect, true, 264, new Class[]{LoginResult.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return (loginResult == null || loginResult.getAccount() == null) ? "" : loginResult.getAccount().getUid();
    }

    /**
     * Goes straight to the service path, skipping the clearing and tracking that startLogin does.
     * loginByService calls it to retry once the service exists again.
     */
    public static void startServiceLogin(Activity activity, OnLoginProcessListener onLoginProcessListener, LoginType loginType, String str) {
        if (PatchProxy.proxy(new Object[]{activity, onLoginProcessListener, loginType, str}, null, changeQuickRedirect, true, 267, new Class[]{Activity.class, OnLoginProcessListener.class, LoginType.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        loginByService(activity, onLoginProcessListener, loginType, str);
    }

    /**
     * Boxed counterpart of getCurrentAccountId. It catches lookup exceptions and returns -1 for
     * them, and it leaves the cached level and VIP info alone when props are missing.
     */
    public static Long getCurrentAccountFuid() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 265, new Class[0], Long.class);
        if (proxy.isSupported) {
            return (Long) proxy.result;
        }
        Logger.e("start getCurrentAccountFuid");
        long fuid = -1;
        try {
            if (!MiCommplatform.getInstance().getAccountAdapter().isServiceLogin()) {
                fuid = MilinkAccount.get(MiCommplatform.appInfo.getAppId()).getFuid();
            } else {
                MilinkAccountProps props = FloatUserInfoHolder.getInstance().getMilinkAccountProps();
                if (props == null) {
                    Logger.e("no milinkAccountProps found");
                    return -1L;
                }
                fuid = props.getFuid();
            }
        } catch (Exception e) {
            Logger.e("getCurrentAccountFuid error " + e.getMessage());
        }
        return Long.valueOf(fuid);
    }

    /**
     * Runs the remote login on an executor thread. Every path through the task ends either in one
     * listener call or in a retry through startServiceLogin, and the finally block clears the
     * touch state whatever happens. Failures that are not the service's own codes reach the
     * listener as -102 with a null account.
     */
    private static void loginByService(final Activity activity, final OnLoginProcessListener onLoginProcessListener, final LoginType loginType, final String str) {
        if (PatchProxy.proxy(new Object[]{activity, onLoginProcessListener, loginType, str}, null, changeQuickRedirect, true, 263, new Class[]{Activity.class, OnLoginProcessListener.class, LoginType.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.i(Logger.DEF_TAG, "MiAccountLogin_Begin");
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2300).build());
        HyUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 270, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    Logger.d(Logger.DEF_TAG, "start_login_by_service");
                    // Read before any blocking work, so startTime in the bundle marks when login
                    // began, including the 500 ms pause below.
                    long currentTimeMillis = System.currentTimeMillis();
                    MiCommplatform.IS_LOGGED_IN = false;
                    OSUtils.ROM rom = OSUtils.getRom();
                    // On ROMs other than the two names checked, the service's entry activity is
                    // launched first and the thread sleeps 500 ms. A failure to launch is logged
                    // and login continues.
                    if (!"MIUI".equalsIgnoreCase(rom.name()) && !"ColorOS".equalsIgnoreCase(rom.name())) {
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName(Client.SERVICE_PACKAGE, "com.xiaomi.gamecenter.sdk.ui.EntryActivity");
                        try {
                            intent.setComponent(componentName);
                            intent.setAction("com.xiaomi.gamecenter.sdk.service.START");
                            activity.startActivity(intent);
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            Logger.e(Logger.DEF_TAG, "startActivity_fail_ex:" + Log.getStackTraceString(e));
                        }
                    }
                    MiCommplatform instance = MiCommplatform.getInstance();
                    // Only a game version of 0 proceeds to the service call. Any other value fails
                    // the login with -102 at the end of the task.
                    if (SDKConnection.getGameVersion() == 0) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2011).build());
                        Bundle bundle = new Bundle();
                        bundle.putString("loginType", loginType.toString());
                        if (!TextUtils.isEmpty(str)) {
                            bundle.putString("accountType", str);
                        }
                        bundle.putString("sdkVersion", "SDK_MI_SP_3.4.3");
                        bundle.putLong("startTime", currentTimeMillis);
                        MiAccountInfo miAccountInfo = null;
                        LoginResult loginResult = null;
                        // The service call holds MiCommplatform.serviceLock, so it never overlaps
                        // other code that takes that lock. A result with code -116 leaves
                        // miAccountInfo null and the app info untouched, but loginResult still
                        // records it.
                        synchronized (MiCommplatform.serviceLock) {
                            Logger.e(MiCommplatform.TAG, "start_miLogin");
                            LoginResult miLogin = SDKConnection.getSdkWithReport().miLogin(instance.getVersion(), null, bundle);
                            Logger.e(MiCommplatform.TAG, "end_miLogin");
                            if (miLogin != null && miLogin.getErrcode() != -116) {
                                MiAccountInfo account = miLogin.getAccount();
                                if (account != null) {
                                    instance.getMiAppInfo().setAccount(account);
                                }
                                miAccountInfo = account;
                            }
                            loginResult = miLogin;
                        }
                        Logger.i("MiAccountLogin_LoginResult:" + loginResult);
                        // Stored even when null, which replaces the previous login's result.
                        FloatUserInfoHolder.getInstance().setLoginResult(loginResult);
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2012).build());
                        instance.setTouch(false);
                        if (loginResult != null) {
                            // Code -18008 shows a toast and fails with -102 instead of passing the
                            // service's code on.
                            if (loginResult.getErrcode() == -18008) {
                                instance.sendToastMsg();
                                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4011).build());
                                onLoginProcessListener.finishLoginProcess(-102, null);
                                MiFloatManager.getInstance().onLoginFailed();
                                return;
                            }
                            // The fuid reported by the service feeds statistics, and an empty or
                            // non-numeric value sets the general fuid to 0. Example: "12345" sets
                            // 12345, while "abc" makes parseLong throw and sets 0.
                            if (loginResult.getErrcode() == 0) {
                                String fuidFromService = instance.getFuidFromService();
                                AntiManager.getInstance().onLoginSuccess();
                                DataCollectFactory.updateFuid(fuidFromService);
                                if (!TextUtils.isEmpty(fuidFromService)) {
                                    try {
                                        GeneralStatInfo.setFuid(Long.parseLong(fuidFromService));
                                    } catch (Exception ignored) {
                                        GeneralStatInfo.setFuid(0L);
                                    }
                                } else {
                                    GeneralStatInfo.setFuid(0L);
                                }
                                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(20).step(SDKAccountUtil.getLoginUid(loginResult)).fuid(fuidFromService).build());
                                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2100).step(SDKAccountUtil.getLoginUid(loginResult)).fuid(fuidFromService).build());
                            } else {
                                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4012).build());
                                MiFloatManager.getInstance().onLoginFailed();
                            }
                            // Any code other than -116 hands the service's own code and account to
                            // the listener, and the success side effects run only when an account
                            // came back. For -116, the listener gets the account already held by
                            // the platform instead.
                            if (loginResult.getErrcode() != -116) {
                                if (miAccountInfo != null) {
                                    FloatUserInfoHolder.getInstance().setUserLevelAndVipInfo((UserLevelAndVipInfo) null);
                                    MilinkAccountProps milinkAccountProps = instance.getMilinkAccountProps();
                                    if (milinkAccountProps != null) {
                                        FloatUserInfoHolder.getInstance().setMilinkAccountProps(milinkAccountProps);
                                    }
                                    // Copied to a final local so the nested task can read it.
                                    final MiAccountInfo accountInfo = miAccountInfo;
                                    // The VIP refresh and the verification block on network
                                    // requests, so they run as a separate task and do not hold
                                    // back the listener. refreshVipAndMember reads the props
                                    // stored just above.
                                    HyUtils.getExecutor().submit(new Runnable() {
                                        public static ChangeQuickRedirect changeQuickRedirect;

                                        @Override
                                        public void run() {
                                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 271, new Class[0], Void.TYPE).isSupported) {
                                                return;
                                            }
                                            SDKAccountUtil.refreshVipAndMember(activity);
                                            SDKAccountUtil.checkAntiVerify(activity, accountInfo);
                                        }
                                    });
                                    SDKConnection.getInstance().connectRemote();
                                    SDKAccountUtil.updateFloatWindowState();
                                    // Set only after the remote connection and the float window
                                    // state have been updated.
                                    MiCommplatform.IS_LOGGED_IN = true;
                                    MiFloatManager.getInstance().onLoginSuccess();
                                }
                                Logger.i("MIO-LoginInfo", "code" + loginResult.getErrcode() + "account_is_null:" + (loginResult.getAccount() == null));
                                onLoginProcessListener.finishLoginProcess(loginResult.getErrcode(), loginResult.getAccount());
                                return;
                            }
                            Logger.i("MIO-LoginInfo", "code" + loginResult.getErrcode() + "platform_account_is_null:" + (instance.getMiAccountInfo() == null));
                            onLoginProcessListener.finishLoginProcess(loginResult.getErrcode(), instance.getMiAccountInfo());
                            return;
                        }
                        // A null result from the service is tracked and reported as -102.
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4015).build());
                        onLoginProcessListener.finishLoginProcess(-102, null);
                        MiFloatManager.getInstance().onLoginFailed();
                        return;
                    }
                    // Reached only when the game version is not 0.
                    Logger.i(Logger.DEF_TAG, "MiAccountLogin_fail_cause_of_checkAndConnect");
                    MiCommplatform.getInstance().setTouch(false);
                    DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4010).build());
                    onLoginProcessListener.finishLoginProcess(-102, null);
                    MiFloatManager.getInstance().onLoginFailed();
                } catch (Exception e) {
                    Logger.e(Logger.DEF_TAG, "login_by_service_fail_cause_of:" + Logger.getStackTraceString(e));
                    MiCommplatform.getInstance().setTouch(false);
                    // The exception type picks the tracking event: DeadObjectException first, then
                    // any other RemoteException, then anything else. The order matters because
                    // DeadObjectException is itself a RemoteException.
                    DataCollectFactory.trackNum(e instanceof DeadObjectException ? new OneTrackNumBean.Builder().num(2301).build() : e instanceof RemoteException ? new OneTrackNumBean.Builder().num(2302).exStack(Logger.getStackTraceString(e)).build() : new OneTrackNumBean.Builder().num(2303).exStack(Logger.getStackTraceString(e)).build());
                    // If the service package is present, the failure is final. Otherwise the task
                    // waits for the game window to regain focus and retries through
                    // startServiceLogin if the service then exists, so a missing service gets
                    // another attempt after the user returns.
                    if (MiCommplatform.isSdkServiceExist(activity)) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4013).exStack(Logger.getStackTraceString(e)).build());
                        onLoginProcessListener.finishLoginProcess(-102, null);
                        MiFloatManager.getInstance().onLoginFailed();
                        return;
                    }
                    try {
                        // Wait until the game window regains focus before retrying
                        while (!activity.hasWindowFocus() && !activity.isFinishing()) {
                            // Polls every 500 ms until focus returns or the activity finishes. An
                            // interrupt ends the wait and the login is reported as failed.
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                                throw ie;
                            }
                        }
                        // The loop also ends when the activity is finishing, and the service check
                        // is still made in that case. A retry is submitted as a new executor task.
                        if (MiCommplatform.isSdkServiceExist(activity)) {
                            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2010).build());
                            SDKAccountUtil.startServiceLogin(activity, onLoginProcessListener, loginType, str);
                        } else {
                            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4014).build());
                            onLoginProcessListener.finishLoginProcess(-102, null);
                            MiFloatManager.getInstance().onLoginFailed();
                        }
                    } catch (Exception ex) {
                        onLoginProcessListener.finishLoginProcess(-102, null);
                        MiFloatManager.getInstance().onLoginFailed();
                        ex.printStackTrace();
                    }
                } finally {
                    // Runs after every path, including the early returns, so the touch state is
                    // cleared whatever happened. Several paths also clear it before calling the
                    // listener.
                    MiCommplatform.getInstance().setTouch(false);
                }
            }
        });
    }
}
