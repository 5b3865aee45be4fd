/*
 * Drives a repeating heartbeat for one report key at a time: a HandlerThread queues ONLINE, TICK
 * and OFFLINE messages, and a cached thread pool runs the network calls through HeartBeatReporter.
 * startReport posts ONLINE; each ONLINE or TICK becomes a HeartBeatTask that sends a beat, stores
 * the result per key in reportResults and, while the server code stays 0, schedules the next tick
 * about five to six minutes later. stopReport clears queued messages and, when a tick was pending
 * and a result exists, posts OFFLINE so a LastReportTask sends one final beat. currentKey gates
 * ONLINE and TICK handling, so once it is cleared those messages are dropped, and release must
 * come last because it quits the thread and shuts down the pool.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AppAntiStateManager;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartBeatTimeReporter implements Handler.Callback, ReportController {
    public final static String TAG = "HeartBeatReporter";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * All scheduling messages go through workHandler, so handleMessage runs on handlerThread for
     * them.
     */
    private Handler workHandler;
    private HandlerThread handlerThread;
    private Handler mainHandler;
    private Context context;
    private Random random = new Random();
    public final static int MAX_INTERVAL = 10 * 60 * 1000;
    /**
     * Each delayed tick or retry waits heartBeatInterval plus 0 to 59,999 ms of jitter, e.g.
     * 300,000 + 12,345 = 312,345 ms with the defaults.
     */
    public static final int DEFAULT_INTERVAL = 5 * 60 * 1000;
    public static final int RANDOM_BOUND = 60 * 1000;
    public static final int MSG_OFFLINE = 0;
    public static final int MSG_ONLINE = 1;
    public static final int MSG_TICK = 2;
    /**
     * Static and false at start, so startReport and stopReport return without doing anything until
     * it is set to true.
     */
    public static boolean reportSwitch = false;
    /**
     * Static, so a change affects every instance from its next scheduled wait on.
     */
    public static int heartBeatInterval = DEFAULT_INTERVAL;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds the latest non-null result per key; its server timestamp goes out with the next beat
     * for that key, and its presence decides whether an offline beat is sent.
     */
    private final ConcurrentHashMap<String, ReportResult> reportResults = new ConcurrentHashMap<>();
    /**
     * Key of the active session; null or empty means reporting is stopped.
     */
    private String currentKey;

    /**
     * Keeps the application context rather than the caller's, and starts the worker thread at
     * once, so each instance owns one thread until release.
     */
    public HeartBeatTimeReporter(Context context) {
        this.context = context.getApplicationContext();
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Queued messages are removed before the looper quits so no pending tick runs; shutdown lets
     * submitted tasks finish but accepts no new ones.
     */
    @Override
    public void release() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 453, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        workHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    /**
     * Requires the switch, game info with a game id, and user info; otherwise nothing is recorded
     * and nothing is posted.
     */
    @Override
    public void startReport(String reportKey) {
        if (PatchProxy.proxy(new Object[]{reportKey}, this, changeQuickRedirect, false, 450, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!reportSwitch) {
            Logger.i(TAG, "stopReport: REPORT_SWITCH not opened " + reportSwitch);
            return;
        }
        GameInfo gameInfo = AppAntiStateManager.getInstance().getGameInfo();
        if (gameInfo == null || gameInfo.getGameId() == null) {
            return;
        }
        if (AppAntiStateManager.getInstance().getUserInfo() == null) {
            return;
        }
        this.currentKey = reportKey;
        Logger.i(TAG, reportKey + " startReport");
        reportOnline(reportKey);
    }

    /**
     * removeLastCache travels as the offline message's arg1, which handleMessage turns into the
     * final task's forceSend flag.
     */
    @Override
    public void stopReport(boolean removeLastCache) {

        if (PatchProxy.proxy(new Object[]{new Byte(removeLastCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 451, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        } else {
            if (!reportSwitch) {
                Logger.i(TAG, "stopReport: REPORT_SWITCH not opened " + reportSwitch);
                return;
            }
            if (AppAntiStateManager.getInstance().getUserInfo() == null) {
                return;
            }
            Logger.i(TAG, this.currentKey + " stopReport");
            stopReportInternal(removeLastCache, true);
        }
    }

    // 0: keep sending ticks, 2: stop the heart beat
    private int evaluateResult(ReportResult reportResult) {
        // Any non-zero server code returns 2, after which HeartBeatTask schedules nothing more for
        // that key until startReport posts ONLINE again.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{reportResult}, this, changeQuickRedirect, false, 455, new Class[]{ReportResult.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (Integer) proxyResult.result;
        } else if (reportResult.getCode() == 0) {
            return 0;
        } else {
            Logger.i(TAG, "heart beat got : " + reportResult.getCode());
            return 2;
        }
    }

    /**
     * The message codes double as heartbeatType, so online sends 1, tick 2 and offline 0;
     * sessionId goes out as packageName, and user and game info are read at send time, not when
     * the message was queued.
     */
    private ReportResult requestHeartBeat(int type, ReportResult reportResult, String sessionId, boolean selfCall) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(type), reportResult, sessionId, new Byte(selfCall ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 460, new Class[]{Integer.TYPE, ReportResult.class, String.class, Boolean.TYPE}, ReportResult.class);
        if (proxyResult.isSupported) {
            return (ReportResult) proxyResult.result;
        }
        Logger.e(TAG, "heartBeat: "+type+"  "+sessionId);
        return HeartBeatReporter.reportHeartBeat(context, type, reportResult
                , MiAntiSDK.getUserInfo(), AppAntiStateManager.getInstance().getDeviceInfo(), MiAntiSDK.getGameInfo(), sessionId);
    }

    /**
     * Network work moves to the executor so the handler thread only schedules. ONLINE and TICK are
     * dropped once currentKey is cleared, but OFFLINE still runs even though stopReportInternal
     * clears currentKey right after posting it.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean forceSend = true;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 454, new Class[]{Message.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        String reportKey = (String) message.obj;
        switch (message.what) {
            case MSG_ONLINE:
                if (TextUtils.isEmpty(this.currentKey)) {
                    return true;
                }
                Logger.i(TAG, reportKey + " send online message!");
                executor.execute(new HeartBeatTask((String) message.obj, message.what));
                break;
            case MSG_TICK:
                if (TextUtils.isEmpty(this.currentKey)) {
                    return true;
                }
                Logger.i(TAG, reportKey + " send tick message!");
                executor.execute(new HeartBeatTask((String) message.obj, message.what));
                break;
            case MSG_OFFLINE:
                Logger.i(TAG, reportKey + " send offline message!");
                // arg1 is 1 only when stopReport asked to remove the last cache, so forceSend is
                // true exactly in that case.
                if (message.arg1 != 1) {
                    forceSend = false;
                }
                executor.execute(new LastReportTask((String) message.obj, forceSend));
                break;
        }
        return true;
    }


    private void scheduleTick(String reportKey) {
        if (PatchProxy.proxy(new Object[]{reportKey}, this, changeQuickRedirect, false, 458, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        } else {
            // The jitter comes from random.nextInt(RANDOM_BOUND), giving a delay of at least
            // heartBeatInterval and under heartBeatInterval plus one minute.
            sendTickDelayed(reportKey, heartBeatInterval + this.random.nextInt(RANDOM_BOUND));
        }
    }

    private void sendTickDelayed(String reportKey, long delay) {
        if (PatchProxy.proxy(new Object[]{reportKey, new Long(delay)}, this, changeQuickRedirect, false, 459, new Class[]{String.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Removing any pending tick first, whatever its key, keeps at most one tick queued.
        workHandler.removeMessages(MSG_TICK);
        Message tickMsg = workHandler.obtainMessage(MSG_TICK);
        tickMsg.obj = reportKey;
        workHandler.sendMessageDelayed(tickMsg, delay);
        Logger.d(TAG, reportKey + " heartBeat after " + delay);
    }

    private void stopReportInternal(boolean removeLastCache, boolean shouldSendLastReport) {
        if (PatchProxy.proxy(new Object[]{new Byte(removeLastCache ? (byte) 1 : (byte) 0), new Byte(shouldSendLastReport ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 452, new Class[]{Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A pending tick shows a beat has been scheduled; the offline beat is posted only when it
        // is also asked for and a key is active.
        if (shouldSendLastReport && !TextUtils.isEmpty(this.currentKey) && workHandler.hasMessages(MSG_TICK)) {
            if (reportResults.get(this.currentKey) != null) {
                Message msgLastReport = workHandler.obtainMessage(MSG_OFFLINE);
                msgLastReport.arg1 = removeLastCache ? 1 : 0;
                msgLastReport.obj = this.currentKey;
                msgLastReport.sendToTarget();
                Logger.i(TAG, " send HEART_BEAT_OFFLINE");
            } else {
                this.reportResults.remove(this.currentKey);
                Logger.i(TAG, "no success report, do not send last");
            }
        }
        // Ticks and online messages are cleared and the key reset even when no offline beat is
        // posted; an OFFLINE message posted above stays queued.
        workHandler.removeMessages(MSG_TICK);
        workHandler.removeMessages(MSG_ONLINE);
        this.currentKey = null;
    }

    /**
     * Replaces any queued ONLINE message with one that runs as soon as the worker thread is free.
     */
    private void reportOnline(String reportKey) {
        if (PatchProxy.proxy(new Object[]{reportKey}, this, changeQuickRedirect, false, 456, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        workHandler.removeMessages(MSG_ONLINE);
        Message msg = workHandler.obtainMessage(MSG_ONLINE);
        msg.obj = reportKey;
        workHandler.sendMessage(msg);
        Logger.d(TAG, reportKey + " report online ");
    }


    /**
     * Used after a failed beat with no successful result: the online beat is retried after the
     * jittered interval instead of ticking.
     */
    private void reportOnlineDelayed(String reportKey) {
        if (PatchProxy.proxy(new Object[]{reportKey}, this, changeQuickRedirect, false, 457, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        int delay = heartBeatInterval + this.random.nextInt(RANDOM_BOUND);
        workHandler.removeMessages(MSG_ONLINE);
        Message msg = workHandler.obtainMessage(MSG_ONLINE);
        msg.obj = reportKey;
        workHandler.sendMessageDelayed(msg, delay);
        Logger.d(TAG, reportKey + " report online delay " + delay);
    }

    /**
     * Runs on the executor, reads and writes reportResults for its own key, and schedules the next
     * message back on workHandler.
     */
    public class HeartBeatTask implements Runnable {
        public static ChangeQuickRedirect changeQuickRedirect;
        private int heartBeatType;
        private String reportKey;

        public HeartBeatTask(String reportKey, int heartBeatType) {
            this.reportKey = reportKey;
            this.heartBeatType = heartBeatType;
        }

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 465, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            // Without game info the task ends without scheduling anything, so the chain stops
            // until startReport is called again.
            if(MiAntiSDK.getGameInfo() == null){
                return;
            }
            Logger.d(TAG, this.reportKey + " send report");
            // The stored result, if any, supplies lastServerTimeStamp; a first online beat has
            // none and sends 0.
            ReportResult result = requestHeartBeat(this.heartBeatType, reportResults.get(this.reportKey), this.reportKey, false);
            if (result != null) {
                reportResults.put(this.reportKey, result);
                int operation = evaluateResult(result);
                if (operation != 2) {
                    scheduleTick(this.reportKey);
                }
            } else {
                // request failed: keep ticking after a successful report, otherwise go online again later
                ReportResult lastResult = reportResults.get(this.reportKey);
                // For example, a failed tick after a code-0 success keeps ticking, while a failed
                // first online beat retries ONLINE later.
                if (lastResult != null && lastResult.getCode() == 0) {
                    scheduleTick(this.reportKey);
                } else {
                    reportOnlineDelayed(this.reportKey);
                }
                // The stored result is dropped after a failure, so a second failure in a row takes
                // the delayed online path and the next beat sends lastServerTimeStamp 0.
                reportResults.remove(this.reportKey);
            }
        }
    }

    /**
     * Sends the final beat with heartbeatType 0, using the key's last result and removing it, so a
     * later start begins with no stored timestamp.
     */
    public class LastReportTask implements Runnable {
        public static ChangeQuickRedirect changeQuickRedirect;
        private boolean forceSend;
        private String reportKey;

        public LastReportTask(String reportKey, boolean forceSend) {
            this.reportKey = reportKey;
            this.forceSend = forceSend;
        }

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 466, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            if(MiAntiSDK.getGameInfo() == null){
                return;
            }
            ReportResult lastReport = reportResults.get(this.reportKey);
            // The result is removed before the request, so it is gone even if the offline beat
            // fails.
            reportResults.remove(this.reportKey);
            requestHeartBeat(MSG_OFFLINE, lastReport, this.reportKey, this.forceSend);
        }
    }
}
