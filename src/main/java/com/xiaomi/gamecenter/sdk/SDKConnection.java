/*
 * Keeps one shared binding to a remote game service and hands callers its IGameCenterSDK
 * interface. The static getters all lead to getSdk, which binds, waits up to 8.5 seconds on a
 * latch and returns the interface or null. The binding callback runs a handshake on a background
 * executor, stores the interface only when the handshake succeeds, and releases the latch whatever
 * the outcome. A Handler on the main looper handles the timers and UI work: a bind retry, a
 * timeout, error toasts, callback notifications and a teardown that runs 3 seconds after the last
 * non-silent successful getSdk. init must run before the first getSdk, and most methods first ask
 * PatchProxy and return its result instead when isSupported is true.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.entry.ErrorInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.statistics.DataCollectFactory;
import com.xiaomi.gamecenter.sdk.statistics.OneTrackNumBean;
import com.xiaomi.gamecenter.sdk.thread.AppExecutors;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Eager singleton that is also its own Handler.Callback, so every posted message is handled in
 * handleMessage on the main looper.
 */
public class SDKConnection implements Handler.Callback {
    /**
     * Listener for connection events. connected is called on the thread that called getSdk while
     * the class lock is held; the other four arrive through handleMessage on the main looper.
     */
    public interface Callback {
        void connected(IGameCenterSDK iGameCenterSDK);

        void onConnectFailed();

        void onSignFailed();

        void onTimeout();

        void onTimeoutCanceled();
    }

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by every getSdk call. While true, trackNum counters are sent at each connect milestone;
     * onServiceConnected and MSG_TIMEOUT clear it, so their counters fire at most once per
     * reporting attempt.
     */
    private boolean report;
    private Handler handler;
    /**
     * Set by every getSdk call. When true, it suppresses the timeout and connect-failed callbacks,
     * the retry toast and the delayed disconnect that a successful call would schedule.
     */
    private boolean silent;
    /**
     * Exists only while getSdk is waiting: created just before the await and set back to null
     * afterwards. The handshake, MSG_TIMEOUT, MSG_CONNECT_FAILED and MSG_BIND_RETRY count it down
     * to release the waiter early. It is volatile because it is read from the executor and main
     * threads.
     */
    private volatile CountDownLatch connectLatch;
    /**
     * Built by getSdk and reused unchanged by MSG_BIND_RETRY, so the retry binds to the same
     * target.
     */
    private Intent serviceIntent;
    /**
     * Values for Message.what, dispatched in handleMessage.
     */
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_TIMEOUT_CANCELED = 2;
    private static final int MSG_NETWORK_ERROR = 3;
    private static final int MSG_SIGN_FAILED = 4;
    private static final int MSG_CONNECT_FAILED = 5;
    private static final int MSG_CONNECT_FAIL_RETRY = 6;
    private static final int MSG_DISCONNECT = 7;
    private static final int MSG_ERROR_TOAST = 8;
    private static final int MSG_BIND_RETRY = 9;
    /**
     * A bind retry fires 4 s after the first bind, and its timeout fires another 4 s later, so
     * MSG_TIMEOUT lands at about 8000 ms. That is just inside getSdk's 8500 ms wait.
     */
    private static final long BIND_RETRY_DELAY = 4000;
    private static final long TIMEOUT_DELAY = 4000;
    /**
     * Each successful getSdk reschedules the disconnect. The binding therefore stays up as long as
     * calls keep arriving less than 3 s apart.
     */
    private static final long DISCONNECT_DELAY = 3000;
    /**
     * Non-null only after a handshake returned 0. It is cleared by disconnect and by
     * onServiceDisconnected, and a null value makes the next getSdk bind again.
     */
    private volatile IGameCenterSDK sdk;
    private Context appContext;
    private MiAppInfo appInfo;
    private String callerId;
    private Callback callback;
    private static final String TAG = Logger.DEF_TAG + ".SDKConnection";
    private static final SDKConnection INSTANCE = new SDKConnection();
    /**
     * Registered with the service after a successful handshake. Through startActivity the service
     * asks this process to open an activity from a class name and extras it supplies.
     */
    private final IServiceCallback serviceCallback = new IServiceCallback.Stub() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void startActivity(String packageName, String className, Bundle bundle) throws RemoteException {
            if (PatchProxy.proxy(new Object[]{packageName, className, bundle}, this, changeQuickRedirect, false, 294, new Class[]{String.class, String.class, Bundle.class}, Void.TYPE).isSupported) {
                return;
            }
            Logger.d(SDKConnection.TAG, "startActivity: " + bundle);
            Logger.d(SDKConnection.TAG, "startActivity className: " + className);
            // A visible top activity starts the intent inside the current task. Otherwise the
            // application context is used, and Android then requires FLAG_ACTIVITY_NEW_TASK.
            Activity activity = ServiceClient.getTopActivity();
            Intent intent = new Intent("android.intent.action.MAIN", null);
            // Lets the Bundle unmarshal Parcelable extras whose classes live beside MiAppEntry,
            // rather than through the default class loader.
            bundle.setClassLoader(MiAppEntry.class.getClassLoader());
            intent.putExtras(bundle);
            intent.setClassName(packageName, className);
            if (activity != null) {
                activity.startActivity(intent);
                Logger.i(SDKConnection.TAG, "startActivity_end");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SDKConnection.getAppContext(SDKConnection.this).startActivity(intent);
            Logger.i(SDKConnection.TAG, "SDKConnection_startActivity_in_new_task_end");
        }
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (PatchProxy.proxy(new Object[]{name}, this, changeQuickRedirect, false, 295, new Class[]{ComponentName.class}, Void.TYPE).isSupported) {
                return;
            }
            // The binder has died. Dropping the timers and clearing sdk makes the next getSdk
            // rebind. cancelTimeout also posts MSG_TIMEOUT_CANCELED, so the callback hears
            // onTimeoutCanceled.
            SDKConnection.this.cancelTimeout();
            SDKConnection.setSdk(SDKConnection.this, null);
            Logger.i(SDKConnection.TAG, "Service_DisConnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            if (PatchProxy.proxy(new Object[]{name, service}, this, changeQuickRedirect, false, 296, new Class[]{ComponentName.class, IBinder.class}, Void.TYPE).isSupported) {
                return;
            }
            Logger.i(SDKConnection.TAG, "Service_Connected");
            // The bind has succeeded, so the pending bind retry and timeout must not fire. Both
            // are removed here.
            SDKConnection.this.cancelTimeout();
            // Sends the connected counter once and clears report so it is not sent again.
            if (SDKConnection.isReportEnabled(SDKConnection.this)) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2305).build());
                SDKConnection.setReportEnabled(SDKConnection.this, false);
            }
            final IGameCenterSDK asInterface = IGameCenterSDK.Stub.asInterface(service);
            // The handshake makes blocking binder calls, and onServiceConnected runs on the main
            // thread, so the handshake is moved to the background executor.
            AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 297, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // Starts at -1 so that an exception thrown before a result arrives still
                    // counts as a failure in the finally block.
                    int result = -1;
                    try {
                        // Records the service package's version code in a static field for other
                        // code to read; the value is 0 if the package cannot be looked up.
                        MiAppInfo.sServiceVerCode = SDKConnection.getPackageVersionCode(SDKConnection.getAppContext(SDKConnection.this), Client.SERVICE_PACKAGE);
                        result = asInterface.ConnServiceNew(SDKConnection.getAppInfo(SDKConnection.this), SDKConnection.getCallerId(SDKConnection.this));
                        // Zero means the service accepted the caller. The callback is registered
                        // before sdk is published, so once getSdk sees a non-null sdk the
                        // registration has already happened.
                        if (result == 0) {
                            asInterface.registCallback(SDKConnection.getServiceCallback(SDKConnection.this), SDKConnection.getCallerId(SDKConnection.this));
                            SDKConnection.setSdk(SDKConnection.this, asInterface);
                        } else {
                            // The service's own ErrorInfo takes priority and is shown as a toast
                            // with its code. Without it, result 2 shows the network-error toast,
                            // and any other non-zero result (for example 3) calls onSignFailed.
                            ErrorInfo lastConnectError = asInterface.getLastConnectError(SDKConnection.getAppInfo(SDKConnection.this).getAppId());
                            if (lastConnectError != null) {
                                SDKConnection.this.postError(lastConnectError);
                            } else if (result == 2) {
                                SDKConnection.this.postNetworkError();
                            } else {
                                SDKConnection.this.postSignFailed();
                            }
                        }
                        Logger.i(SDKConnection.TAG, "Service_Connected_Result=" + result);
                    } catch (Exception e) {
                        Logger.e(SDKConnection.TAG, Logger.getStackTraceString(e));
                        result = -1;
                    } finally {
                        // Releases a getSdk that is waiting, whether the handshake succeeded or
                        // failed. The latch is null when no caller is waiting.
                        CountDownLatch latch = SDKConnection.getConnectLatch(SDKConnection.this);
                        if (latch != null) {
                            latch.countDown();
                        }
                        // A failed handshake leaves no usable binding behind
                        if (result != 0) {
                            SDKConnection.unbindQuietly(SDKConnection.this);
                        }
                    }
                }
            });
        }
    };

    /**
     * From API 28 on, getLongVersionCode is used; older releases fall back to the int versionCode.
     * Any lookup failure, such as a package that is not installed, returns 0.
     */
    public static long getPackageVersionCode(Context context, String packageName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, packageName}, null, changeQuickRedirect, true, 273, new Class[]{Context.class, String.class}, Long.TYPE);
        if (proxy.isSupported) {
            return ((Long) proxy.result).longValue();
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Returns 0 when an interface could be obtained and -2 when it could not; no version number is
     * read. The silent flag is passed through to getSdk.
     */
    public static int getServiceVersion(boolean silent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Byte(silent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 274, new Class[]{Boolean.TYPE}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        return getSdkSilent(silent) == null ? -2 : 0;
    }

    /**
     * Same 0 or -2 result as above, from a connect that is neither silent nor reported.
     */
    public static int getSdkVersion() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 275, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        return getSdkSilent(false) == null ? -2 : 0;
    }

    /**
     * Same 0 or -2 result, from a connect with reporting on.
     */
    public static int getGameVersion() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 276, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        return getSdkWithReport() == null ? -2 : 0;
    }

    /**
     * The three getters differ only in the (silent, report) flags they pass to getSdk:
     * (false,false) here, (connectSilent,false) next, and (false,true) last.
     */
    public static IGameCenterSDK getSdkNoReport() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 277, new Class[0], IGameCenterSDK.class);
        return proxy.isSupported ? (IGameCenterSDK) proxy.result : getInstance().getSdk(false, false);
    }

    public static IGameCenterSDK getSdkSilent(boolean connectSilent) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Byte(connectSilent ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 278, new Class[]{Boolean.TYPE}, IGameCenterSDK.class);
        return proxy.isSupported ? (IGameCenterSDK) proxy.result : getInstance().getSdk(connectSilent, false);
    }

    public static IGameCenterSDK getSdkWithReport() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 279, new Class[0], IGameCenterSDK.class);
        return proxy.isSupported ? (IGameCenterSDK) proxy.result : getInstance().getSdk(false, true);
    }

    public static SDKConnection getInstance() {
        return INSTANCE;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold an Activity. appId becomes the decimal string sent in the handshake and in
     * callback registration.
     */
    public void init(Context context, MiAppInfo appInfo, int appId, Callback callback) {
        if (PatchProxy.proxy(new Object[]{context, appInfo, new Integer(appId), callback}, this, changeQuickRedirect, false, 272, new Class[]{Context.class, MiAppInfo.class, Integer.TYPE, Callback.class}, Void.TYPE).isSupported) {
            return;
        }
        this.appContext = context.getApplicationContext();
        this.appInfo = appInfo;
        this.callerId = String.valueOf(appId);
        this.callback = callback;
    }

    /**
     * Blocks the calling thread until connected or for up to 8.5 s. Both flags overwrite shared
     * fields, so the most recent call's flags govern the handler messages that are still pending.
     */
    public IGameCenterSDK getSdk(boolean silent, boolean report) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Byte(silent ? (byte) 1 : (byte) 0), new Byte(report ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 280, new Class[]{Boolean.TYPE, Boolean.TYPE}, IGameCenterSDK.class);
        if (proxy.isSupported) {
            return (IGameCenterSDK) proxy.result;
        }
        Logger.i(TAG, "getSdk_report=" + report + "|silent=" + silent);
        // The class-level lock serializes callers and is the same lock disconnect takes, so a
        // teardown cannot interleave with a connect.
        synchronized (SDKConnection.class) {
            Logger.i(TAG, "getSdk_internal_report=" + report);
            this.report = report;
            this.silent = silent;
            // The handler is created lazily. Until the first getSdk, the schedule and post methods
            // do nothing because handler is null.
            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper(), this);
            }
            // Fast path: already connected, so only the 3 s disconnect timer is pushed back.
            if (this.sdk != null) {
                Logger.i(TAG, "getSdk_sdk_exist");
                this.handler.removeMessages(MSG_DISCONNECT);
                this.handler.sendEmptyMessageDelayed(MSG_DISCONNECT, DISCONNECT_DELAY);
                return this.sdk;
            }
            // A null appContext means init has not been called yet.
            if (this.appContext == null) {
                throw new IllegalArgumentException("must call SDKConnection.getInstance().setAppContext(Context context);");
            }
            if (this.report) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2307).build());
            }
            this.serviceIntent = new Intent(Client.SERVICE_PACKAGE);
            this.serviceIntent.setPackage(Client.SERVICE_PACKAGE);
            // The retry is scheduled before binding. If no connection arrives within 4 s,
            // MSG_BIND_RETRY binds again and starts the 4 s timeout.
            scheduleBindRetry();
            boolean bindService = this.appContext.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            Logger.i(TAG, "getSdk_bindService_return:" + bindService);
            if (this.report) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(bindService ? 2308 : 2309).build());
            }
            try {
                // Checked again because the handshake may have finished before the latch was
                // created.
                if (this.sdk == null) {
                    Logger.i(TAG, "getSdk_start_to_wait");
                    this.connectLatch = new CountDownLatch(1);
                    // The wait covers the 4 s retry plus the 4 s timeout with 500 ms to spare. The
                    // await's return value is ignored, and success is judged by sdk afterwards.
                    this.connectLatch.await(8500L, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Logger.i(TAG, "getSdk_await_error:" + e.getMessage());
            } catch (NullPointerException e2) {
                Logger.i(TAG, "getSdk_await_error:" + e2.getMessage());
            }
            Logger.i(TAG, "getSdk_wait_end");
            // On success, connected runs on this caller's thread while the class lock is still
            // held.
            if (this.sdk != null) {
                Logger.i(TAG, "sdk_connect_success");
                cancelTimeout();
                Callback callback = this.callback;
                if (callback != null) {
                    callback.connected(this.sdk);
                }
            } else {
                Logger.i(TAG, "sdk_connect_fail");
            }
            // A non-silent success schedules the teardown for 3 s later, and a non-silent failure
            // shows the retry toast. A silent call does neither, so a silent connect leaves the
            // binding up until a later call schedules a disconnect.
            if (this.sdk != null && !this.silent) {
                cancelTimeout();
                this.handler.removeMessages(MSG_DISCONNECT);
                this.handler.sendEmptyMessageDelayed(MSG_DISCONNECT, DISCONNECT_DELAY);
            } else {
                Handler handler = this.handler;
                if (handler != null && !this.silent) {
                    handler.sendEmptyMessage(MSG_CONNECT_FAIL_RETRY);
                }
            }
            // Cleared so that countdowns arriving late find no latch and do nothing.
            this.connectLatch = null;
        }
        // Read outside the lock, so it reflects sdk at that moment and may be null.
        return this.sdk;
    }

    /**
     * Connects silently first. Only if that yields an interface is the handshake repeated through
     * a non-silent getter, whose fast path also reschedules the disconnect. RemoteException from
     * the handshake is ignored.
     */
    public void connectRemote() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 281, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (getSdkSilent(true) != null) {
                getSdkSilent(false).ConnServiceNew(this.appInfo, this.callerId);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Does nothing before getSdk has created the handler.
     */
    public void scheduleBindRetry() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 284, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_BIND_RETRY), BIND_RETRY_DELAY);
        }
    }

    public void cancelBindRetry() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 285, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(MSG_BIND_RETRY);
        }
    }

    /**
     * Arms the 4 s timeout used after a retry bind; it does nothing before the handler exists.
     */
    public void scheduleTimeout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 286, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), TIMEOUT_DELAY);
        }
    }

    /**
     * Removes both the bind retry and the timeout. It then posts MSG_TIMEOUT_CANCELED at the front
     * of the queue, ahead of anything already queued, and does so even when no timeout was
     * pending.
     */
    public void cancelTimeout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 287, new Class[0], Void.TYPE).isSupported || this.handler == null) {
            return;
        }
        cancelBindRetry();
        this.handler.removeMessages(MSG_TIMEOUT);
        Handler handler = this.handler;
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_TIMEOUT_CANCELED));
    }

    /**
     * Moves the network-error toast from the handshake thread to the main looper.
     */
    public void postNetworkError() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 288, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
        }
    }

    /**
     * Routes the sign-failure notification to the main looper, where handleMessage calls
     * onSignFailed.
     */
    public void postSignFailed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 289, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SIGN_FAILED);
        }
    }

    /**
     * Carries the ErrorInfo in message.obj to the toast branch of handleMessage.
     */
    public void postError(ErrorInfo errorInfo) {
        if (PatchProxy.proxy(new Object[]{errorInfo}, this, changeQuickRedirect, false, 290, new Class[]{ErrorInfo.class}, Void.TYPE).isSupported || this.handler == null) {
            return;
        }
        Message message = new Message();
        message.what = MSG_ERROR_TOAST;
        message.obj = errorInfo;
        this.handler.sendMessage(message);
    }

    /**
     * Runs on the main looper. The returned boolean only tells the Handler whether to skip its own
     * handleMessage, which is empty on a plain Handler, so the value has no effect here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 291, new Class[]{Message.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        switch (msg.what) {
            // Reached 4 s after a retry bind with no connection. It releases the waiting getSdk
            // early, and it calls onTimeout only if still unconnected and not silent.
            case MSG_TIMEOUT:
                if (this.report) {
                    DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2304).build());
                    this.report = false;
                }
                CountDownLatch countDownLatch = this.connectLatch;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                if (this.sdk != null) {
                    return true;
                }
                if (!this.silent) {
                    Callback callback = this.callback;
                    if (callback == null) {
                        return false;
                    }
                    callback.onTimeout();
                    return false;
                }
                return false;
            case MSG_TIMEOUT_CANCELED:
                if (this.callback == null) {
                    return false;
                }
                this.callback.onTimeoutCanceled();
                return false;
            case MSG_NETWORK_ERROR:
                Toast.makeText(this.appContext, "网络错误，请检查网络设置", Toast.LENGTH_LONG).show();
                return false;
            case MSG_SIGN_FAILED:
                if (this.callback == null) {
                    return false;
                }
                this.callback.onSignFailed();
                return false;
            // Posted when the retry bind returns false. It releases the waiter and, unless
            // connected or silent, calls onConnectFailed.
            case MSG_CONNECT_FAILED:
                if (this.connectLatch != null) {
                    this.connectLatch.countDown();
                }
                if (this.sdk != null) {
                    return true;
                }
                if (!this.silent) {
                    if (this.callback == null) {
                        return false;
                    }
                    this.callback.onConnectFailed();
                    return false;
                }
                return false;
            case MSG_CONNECT_FAIL_RETRY:
                Toast.makeText(this.appContext, "《游戏服务》连接失败，请重试", Toast.LENGTH_LONG).show();
                return false;
            // Teardown runs on the background executor because it needs the class lock, which a
            // waiting getSdk can hold for up to 8.5 s, and because it makes a binder call.
            case MSG_DISCONNECT:
                AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 298, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        SDKConnection.disconnectFromService(SDKConnection.this);
                    }
                });
                return false;
            case MSG_ERROR_TOAST:
                // The catch also covers a null or wrongly typed msg.obj, for which no toast is
                // shown.
                try {
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    Toast.makeText(this.appContext, "《游戏服务》连接失败，错误代码：" + errorInfo.getErrorCode() + "," + errorInfo.getMsg(), Toast.LENGTH_LONG).show();
                    return false;
                } catch (Exception ignored) {
                    return false;
                }
            // If already connected, it only releases the waiter. Otherwise it arms the 4 s timeout
            // and binds again with the same intent and connection. A false return from bindService
            // cancels that timeout, which posts TIMEOUT_CANCELED first, and then posts
            // MSG_CONNECT_FAILED.
            case MSG_BIND_RETRY:
                if (this.sdk != null) {
                    if (this.connectLatch != null) {
                        this.connectLatch.countDown();
                    }
                    return true;
                }
                scheduleTimeout();
                boolean bindService = this.appContext.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                Logger.i(TAG, "retry_bindService_return:" + bindService);
                if (this.report) {
                    DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(bindService ? 2310 : 2313).build());
                }
                if (!bindService) {
                    cancelTimeout();
                    Logger.i(TAG, "CONNECT_RETRY_FAIL");
                    Handler handler = this.handler;
                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT_FAILED));
                    return false;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Does nothing unless connected. It drops every pending handler message, then unbinds,
     * unregisters the callback and stops the service. Each of the first two steps has its own
     * catch so that one failure does not skip the rest, and clearing sdk at the end forces the
     * next getSdk to rebind.
     */
    private void disconnect() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 282, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        synchronized (SDKConnection.class) {
            if (this.sdk == null) {
                return;
            }
            this.handler.removeCallbacksAndMessages(null);
            try {
                this.appContext.unbindService(this.serviceConnection);
            } catch (Throwable ignored) {
            }
            try {
                this.sdk.unregistCallBack(this.serviceCallback, this.callerId);
            } catch (Throwable ignored) {
            }
            Intent intent = new Intent(Client.SERVICE_PACKAGE);
            intent.setPackage(Client.SERVICE_PACKAGE);
            boolean stopService = this.appContext.stopService(intent);
            this.sdk = null;
            Logger.e(">>>>", "disconnect:" + stopService);
        }
    }

    /**
     * Unbinds without catching anything and leaves sdk and pending messages untouched. The
     * handshake calls it after a failed attempt.
     */
    private void unbindService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 283, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        this.appContext.unbindService(this.serviceConnection);
    }

    /**
     * Static accessors through which the anonymous inner classes above read and write this
     * instance's private state. The two setters return the value they stored.
     */
    public static boolean setReportEnabled(SDKConnection connection, boolean value) {
        connection.report = value;
        return value;
    }

    public static boolean isReportEnabled(SDKConnection connection) {
        return connection.report;
    }

    public static MiAppInfo getAppInfo(SDKConnection connection) {
        return connection.appInfo;
    }

    public static String getCallerId(SDKConnection connection) {
        return connection.callerId;
    }

    public static IServiceCallback getServiceCallback(SDKConnection connection) {
        return connection.serviceCallback;
    }

    public static Context getAppContext(SDKConnection connection) {
        return connection.appContext;
    }

    public static IGameCenterSDK setSdk(SDKConnection connection, IGameCenterSDK value) {
        connection.sdk = value;
        return value;
    }

    public static void unbindQuietly(SDKConnection connection) {
        if (PatchProxy.proxy(new Object[]{connection}, null, changeQuickRedirect, true, 292, new Class[]{SDKConnection.class}, Void.TYPE).isSupported) {
            return;
        }
        connection.unbindService();
    }

    public static CountDownLatch getConnectLatch(SDKConnection connection) {
        return connection.connectLatch;
    }

    /**
     * Entry point for the MSG_DISCONNECT runnable; it forwards to disconnect.
     */
    public static void disconnectFromService(SDKConnection connection) {
        if (PatchProxy.proxy(new Object[]{connection}, null, changeQuickRedirect, true, 293, new Class[]{SDKConnection.class}, Void.TYPE).isSupported) {
            return;
        }
        connection.disconnect();
    }
}
