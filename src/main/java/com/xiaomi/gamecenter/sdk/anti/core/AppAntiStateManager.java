/*
 * Tracks which app package is in the foreground and drives two report controllers for it through
 * one shared instance. After init wires a StateWatcher to the package-switch callback below, each
 * switch stops both controllers for the outgoing package. It then restarts the heartbeat
 * controller for the incoming package and either replays a cached limit state or starts the base
 * controller. Background and foreground events are posted to the listener on the main thread.
 * startReporting and reportImmediately pass through isReportable, which requires a non-blocked
 * package that is currently in the foreground, a verified user, and a watcher that has been set.
 * Game and device info are only stored and returned here; user info also feeds the verification
 * check.
 */
package com.xiaomi.gamecenter.sdk.anti.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.AntiManager;
import com.xiaomi.gamecenter.sdk.anti.AntiStateListener;
import com.xiaomi.gamecenter.sdk.anti.AppAntiStateChangeListener;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.BaseAntiTimeReporter;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.HeartBeatTimeReporter;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportController;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportLimitCache;
import com.xiaomi.gamecenter.sdk.anti.core.reporter.ReportResult;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppAntiStateManager {
    /**
     * Every method here that calls PatchProxy.proxy first checks isSupported on its result; when
     * it is true, the proxied result is returned (or the call simply returns) and the body below
     * is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created eagerly together with the private constructor, so getInstance always returns this
     * same object and all state below is shared process-wide.
     */
    private static final AppAntiStateManager instance = new AppAntiStateManager();
    private ReportController baseReporter;
    private ReportController heartBeatReporter;
    private Context appContext;
    private AntiStateListener listener;
    private StateWatcher stateWatcher;
    private GameInfo gameInfo;
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;
    private Activity fallbackActivity;
    private AppStateInterceptor interceptor;
    /**
     * Bound to the main looper, so every Runnable posted through it, including the listener's
     * background and foreground events, runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wrapped as a synchronized set so that add, remove and contains may be called from different
     * threads without external locking.
     */
    private Set<String> blockedPackages = Collections.synchronizedSet(new HashSet<String>());
    private ReportLimitCache reportLimitCache;
    /**
     * Static, so the flag is shared across all uses of the class rather than belonging to the
     * singleton instance.
     */
    private static boolean enabled = true;

    private String packageName;

    // Reacts to a package moving to the background and another one coming to the foreground
    private StateCallback stateCallback = new StateCallback() {
        public static ChangeQuickRedirect changeQuickRedirect;

        // pkg is the package leaving the foreground and foregroundPkg the one entering it; either
        // may be empty, which skips that half of the work.
        @Override
        public void onPackageSwitched(String pkg, String foregroundPkg) {
            if (PatchProxy.proxy(new Object[]{pkg, foregroundPkg}, this, changeQuickRedirect, false, 416, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
                return;
            }
            // Both controllers are stopped before anything starts for the new package, so the
            // heartbeat controller is always restarted below for foregroundPkg rather than left
            // running for pkg.
            if (!TextUtils.isEmpty(pkg)) {
                AppAntiStateManager.accessBaseReporter(AppAntiStateManager.this).stopReport(false);
                AppAntiStateManager.accessHeartBeatReporter(AppAntiStateManager.this).stopReport(false);
                AntiManager.getInstance().onAppBackground();
                // The background event is posted rather than called directly, so the listener
                // receives it later on the main thread, after this method has returned when the
                // switch arrives on the main thread.
                AppAntiStateManager.accessHandler(AppAntiStateManager.this).post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 417, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        AppAntiStateManager.accessListener(AppAntiStateManager.this).onStateChanged(pkg, MiAntiState.STATE_APP_BACKGROUND, new ReportResult(pkg));
                    }
                });
            }
            // With no incoming package, only the background half runs; no controller is started
            // and no foreground event is sent.
            if (TextUtils.isEmpty(foregroundPkg)) {
                return;
            }
            // The heartbeat controller starts before the interceptor check, so it runs for
            // foregroundPkg even when the interceptor swallows the switch.
            AppAntiStateManager.accessHeartBeatReporter(AppAntiStateManager.this).startReport(foregroundPkg);
            AntiManager.getInstance().onAppForeground();
            // When the interceptor accepts the package, the base controller is not started, no
            // cached limit is replayed and no foreground event is posted.
            if (AppAntiStateManager.accessInterceptor(AppAntiStateManager.this).intercept(foregroundPkg)) {
                return;
            }
            // Requires a cache whose ReportResult has a limit value above zero; a limit of 0, a
            // negative limit or no cache at all falls through to starting the base controller.
            boolean hasLimit = AppAntiStateManager.accessReportLimitCache(AppAntiStateManager.this) != null && AppAntiStateManager.accessReportLimitCache(AppAntiStateManager.this).getReportResult().getLimitValue() > 0;
            if (hasLimit) {
                // This cached state is delivered directly on the calling thread, unlike the posted
                // foreground event below, so when the switch arrives on the main thread the
                // listener sees the limit state first.
                AppAntiStateManager.accessListener(AppAntiStateManager.this).onStateChanged(foregroundPkg, MiAntiState.fromInt(AppAntiStateManager.accessReportLimitCache(AppAntiStateManager.this).getState()), AppAntiStateManager.accessReportLimitCache(AppAntiStateManager.this).getReportResult());
            } else {
                AppAntiStateManager.accessBaseReporter(AppAntiStateManager.this).startReport(foregroundPkg);
            }
            AppAntiStateManager.accessHandler(AppAntiStateManager.this).post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 418, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    AppAntiStateManager.accessListener(AppAntiStateManager.this).onStateChanged(foregroundPkg, MiAntiState.STATE_APP_FOREGROUND, new ReportResult(foregroundPkg));
                }
            });
        }
    };

    /**
     * Private so that the single instance field is the only object of this class.
     */
    private AppAntiStateManager() {
    }

    public static AppAntiStateManager getInstance() {
        return instance;
    }

    /**
     * Static accessors give the anonymous callback and its Runnables access to the reporters,
     * listener, handler, interceptor and cache; the two reporter accessors go through the lazy
     * getters and so may create a controller.
     */
    public static ReportController accessBaseReporter(AppAntiStateManager appAntiStateManager) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appAntiStateManager}, null, changeQuickRedirect, true, 414, new Class[]{AppAntiStateManager.class}, ReportController.class);
        return proxy.isSupported ? (ReportController) proxy.result : appAntiStateManager.getBaseReporter();
    }

    public static ReportController accessHeartBeatReporter(AppAntiStateManager appAntiStateManager) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appAntiStateManager}, null, changeQuickRedirect, true, 415, new Class[]{AppAntiStateManager.class}, ReportController.class);
        return proxy.isSupported ? (ReportController) proxy.result : appAntiStateManager.getHeartBeatReporter();
    }

    public static AntiStateListener accessListener(AppAntiStateManager appAntiStateManager) {
        return appAntiStateManager.listener;
    }

    public static Handler accessHandler(AppAntiStateManager appAntiStateManager) {
        return appAntiStateManager.mainHandler;
    }

    public static AppStateInterceptor accessInterceptor(AppAntiStateManager appAntiStateManager) {
        return appAntiStateManager.interceptor;
    }

    public static ReportLimitCache accessReportLimitCache(AppAntiStateManager appAntiStateManager) {
        return appAntiStateManager.reportLimitCache;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setInterceptor(AppStateInterceptor appStateInterceptor) {
        this.interceptor = appStateInterceptor;
    }

    public void setStateWatcher(StateWatcher stateWatcher) {
        this.stateWatcher = stateWatcher;
    }

    public void setReportLimitCache(ReportLimitCache reportLimitCache) {
        this.reportLimitCache = reportLimitCache;
    }

    /**
     * Created on first use with appContext, so a call before init builds the controller with a
     * null context; release clears the field so the next call creates a fresh one.
     */
    private ReportController getBaseReporter() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 412, new Class[0], ReportController.class);
        if (proxy.isSupported) {
            return (ReportController) proxy.result;
        }
        if (this.baseReporter == null) {
            this.baseReporter = new BaseAntiTimeReporter(this.appContext);
        }
        return this.baseReporter;
    }

    private ReportController getHeartBeatReporter() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 413, new Class[0], ReportController.class);
        if (proxy.isSupported) {
            return (ReportController) proxy.result;
        }
        if (this.heartBeatReporter == null) {
            this.heartBeatReporter = new HeartBeatTimeReporter(this.appContext);
        }
        return this.heartBeatReporter;
    }

    /**
     * Starts the base controller only when isReportable passes; isReportable also starts the
     * heartbeat controller for pkg whether or not it passes.
     */
    public void startReporting(String pkg) {
        if (PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 398, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (isReportable(pkg)) {
            getBaseReporter().startReport(pkg);
        }
    }

    /**
     * Needs a watcher (IllegalStateException otherwise) and passes the flag straight to stopReport
     * on both controllers, creating them first if needed.
     */
    public void setReportingEnabled(boolean enable) {
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 401, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        checkInited();
        getBaseReporter().stopReport(enable);
        getHeartBeatReporter().stopReport(enable);
    }

    /**
     * The watcher is set only by initWatcher or setStateWatcher, so every caller of this check
     * fails fast until one of them has run.
     */
    private void checkInited() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 409, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.stateWatcher == null) {
            throw new IllegalStateException("should call MiAntiSDK.init first or use MiAntiSDK.setAppStateWatcher to use your owen !!!");
        }
    }

    /**
     * The callback must be attached before stateWatcher.init runs, so package switches reported
     * during or after init reach stateCallback; the boolean returned is the watcher's own init
     * result.
     */
    private boolean initWatcher(Context context, AppAntiStateChangeListener.Callback callback, StateWatcher stateWatcher) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, callback, stateWatcher}, this, changeQuickRedirect, false, 411, new Class[]{Context.class, AppAntiStateChangeListener.Callback.class, StateWatcher.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // An interceptor set through setInterceptor before init is kept; only a missing one is
        // replaced with the default.
        if (this.interceptor == null) {
            this.interceptor = new DefaultAppStateInterceptor(context);
        }
        this.stateWatcher = stateWatcher;
        stateWatcher.setCallback(this.stateCallback);
        this.listener = new AppAntiStateChangeListener(context, callback);
        return stateWatcher.init();
    }

    /**
     * Only the first call does any work: once appContext is set, later calls return true and
     * ignore their context, package name and callback.
     */
    public boolean init(Context context, String packageName, AppAntiStateChangeListener.Callback callback) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, packageName, callback}, this, changeQuickRedirect, false, 397, new Class[]{Context.class, String.class, AppAntiStateChangeListener.Callback.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        if (this.appContext != null) {
            Logger.d("MiAntiSDK", "inited, ignore!");
            return true;
        }
        // The application context, not the passed one, is stored and given to the watcher;
        // initWatcher still receives the original context for the interceptor and listener.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.packageName = packageName;
        return initWatcher(context, callback, new SDKAppStateChangeWatcherImp(applicationContext));
    }

    /**
     * Each controller is stopped and released, then its field is cleared; the watcher is released
     * after both.
     */
    public void release() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 402, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        getBaseReporter().stopReport(false);
        getBaseReporter().release();
        this.baseReporter = null;
        getHeartBeatReporter().stopReport(false);
        getHeartBeatReporter().release();
        this.heartBeatReporter = null;
        this.stateWatcher.release();
        // Dropping every pending Runnable prevents queued background or foreground events from
        // reaching the listener after release.
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs only when pkg passes isReportable and the base controller is a BaseAntiTimeReporter,
     * which the lazy getter always creates unless a proxied result replaces it.
     */
    public void reportImmediately(String pkg) {
        if (PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 399, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (isReportable(pkg) && (getBaseReporter() instanceof BaseAntiTimeReporter)) {
            ((BaseAntiTimeReporter) getBaseReporter()).startReportOnce(pkg, true);
        }
    }

    /**
     * Checks run in order: blocked set, the REPORT_ENABLED constant, user verification, then pkg
     * matching the watcher's foreground package; TextUtils.equals treats two nulls as equal.
     */
    private boolean isReportable(String pkg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 400, new Class[]{String.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        // Runs before any check, so the heartbeat controller is started for pkg even when this
        // method returns false.
        getHeartBeatReporter().startReport(pkg);
        if (isBlocked(pkg) || !MiAntiConstants.REPORT_ENABLED || !isUserVerified() || !TextUtils.equals(pkg, getForegroundPackage())) {
            return false;
        }
        // Reached only after all four checks pass, so a missing watcher throws
        // IllegalStateException here instead of returning true.
        checkInited();
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean en) {
        enabled = en;
    }

    public void startWatcher() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 403, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.stateWatcher.startWatch();
    }

    public AntiStateListener getListener() {
        return this.listener;
    }

    public GameInfo getGameInfo() {
        return this.gameInfo;
    }

    /**
     * Delegates to the watcher, so it needs init or setStateWatcher to have run first.
     */
    public String getForegroundPackage() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 404, new Class[0], String.class);
        return proxy.isSupported ? (String) proxy.result : this.stateWatcher.getForegroundPackage();
    }

    public void setActivity(Activity activity) {
        this.fallbackActivity = activity;
    }

    /**
     * Prefers the watcher's top activity and falls back to the one given to setActivity, which may
     * also be null.
     */
    public Activity getTopActivity() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 405, new Class[0], Activity.class);
        if (proxy.isSupported) {
            return (Activity) proxy.result;
        }
        Activity activity = this.stateWatcher.getTopActivity();
        return activity == null ? this.fallbackActivity : activity;
    }

    public void addBlockedPackage(String pkg) {
        if (PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 406, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.blockedPackages.add(pkg);
    }

    public void removeBlockedPackage(String pkg) {
        if (PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 407, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.blockedPackages.remove(pkg);
    }

    /**
     * Used by isReportable; a package added here is never reported until removeBlockedPackage
     * takes it out.
     */
    public boolean isBlocked(String pkg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{pkg}, this, changeQuickRedirect, false, 408, new Class[]{String.class}, Boolean.TYPE);
        return proxy.isSupported ? ((Boolean) proxy.result).booleanValue() : this.blockedPackages.contains(pkg);
    }

    /**
     * Reads user info through the singleton, which is this same object.
     */
    public boolean isUserVerified() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 410, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        UserInfo userInfo = getInstance().getUserInfo();
        // No user info gives false; otherwise false only when verification is needed and not done.
        // Example: needVerify true and isVerified false gives false, while needVerify false gives
        // true whatever isVerified says.
        return (userInfo == null || (userInfo.needVerify() && !userInfo.isVerified())) ? false : true;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }
}
