/*
 * Drives periodic play-time reporting for the anti-addiction limits. startReport posts a report
 * message to a private handler thread, whose handler runs each network report on a thread pool.
 * Each ReportTask then schedules the next report and posts state changes to the main thread for
 * the registered listener. Results are kept per report tag in reportResults, so a failed request
 * can fall back on the last good one and stopReport can decide whether to send a final report. The
 * current reportTag gates the cycle: stopReport clears it and the pending messages, and queued
 * report and state messages that still arrive are dropped; release quits the thread and shuts down
 * the pool.
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.MiAntiSDK;
import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.anti.bean.DeviceInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.GameInfo;
import com.xiaomi.gamecenter.sdk.anti.bean.UserInfo;
import com.xiaomi.gamecenter.sdk.anti.core.AppAntiStateManager;
import com.xiaomi.gamecenter.sdk.log.Logger;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 防沉迷接口管理，定时提交游戏时长，处理接口返回结果
 */
public class BaseAntiTimeReporter implements Handler.Callback, ReportController {

    private static final String LOG_TAG = "MiAntiSDK";

    /**
     * Message codes handled by handleMessage: MSG_REPORT and MSG_LAST_REPORT go to the worker
     * handler and start network tasks, while MSG_STATE goes to the main handler and carries a
     * MiAntiState int in arg1 and the ReportResult in obj.
     */
    private static final int MSG_REPORT = 1;
    private static final int MSG_LAST_REPORT = 2;
    private static final int MSG_STATE = 3;

    private Context appContext;
    private Handler mainHandler;

    private Handler workerHandler;
    private HandlerThread handlerThread;
    private ExecutorService executor;
    private Random random = new Random();
    /**
     * Tag of the running report cycle; null or empty means reporting is stopped, and handleMessage
     * then drops MSG_REPORT and MSG_STATE.
     */
    private String reportTag;

    // 按上报标记保存最近一次上报结果
    private ConcurrentHashMap<String, ReportResult> reportResults = new ConcurrentHashMap<>();
    /**
     * elapsedRealtime of the last accepted startReportOnce call; used to ignore repeated starts
     * within 200 ms and, in stopReportInternal, to tell whether the game stayed in the foreground
     * for under a minute.
     */
    private long lastReportTime = 0;

    /**
     * Also added to every delayed state message, so a warning fires five seconds after its
     * threshold is crossed rather than just before it.
     */
    public static final int START_DELAY_MILLIS = 5 * 1000;
    public static final int CHECK_INTERVAL_MILLIS = 60 * 1000;
    public static final int FIVE_MINUTES_MILLIS = 5 * 60 * 1000;
    public static final int TEN_MINUTES_MILLIS = 10 * 60 * 1000;
    public static final int ONE_MINUTE_MILLIS = 60 * 1000;
    public static final int NIGHT_HOUR = 22;

    public BaseAntiTimeReporter(Context context) {
        appContext = context.getApplicationContext();
        executor = Executors.newCachedThreadPool();
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        // Both handlers use this object as callback, so handleMessage runs on the worker thread
        // for report messages and on the main thread for MSG_STATE.
        workerHandler = new Handler(handlerThread.getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * After this the thread and the pool cannot be restarted, so the reporter cannot schedule
     * anything again.
     */
    @Override
    public void release() {
        workerHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    @Override
    public void startReport(String reportTag) {
        startReportOnce(reportTag, false);
    }

    /**
     * The first report waits 0 ms when immediate, otherwise START_DELAY_MILLIS. Nothing starts for
     * a null or exempt user, but the call still counts toward the 200 ms debounce.
     */
    public void startReportOnce(String startReportTag, boolean immediate) {
        long now = SystemClock.elapsedRealtime();

        // A call within 200 ms of the last one is ignored, e.g. calls at 10,000 and 10,150 ms
        // elapsed time start only one cycle.
        if (lastReportTime != 0 && now - lastReportTime < 200) {
            return;
        }

        lastReportTime = now;

        UserInfo userInfo = AppAntiStateManager.getInstance().getUserInfo();
        if (userInfo != null && !userInfo.isExempt()) {
            reportTag = startReportTag;
            Logger.i(LOG_TAG, startReportTag + " startReport");
            postReportDelayed(startReportTag, immediate ? 0 : START_DELAY_MILLIS);
        }
    }

    @Override
    public void stopReport(boolean sendLastReport) {
        Logger.i(LOG_TAG, reportTag + " stopReport");

        // When reporting is disabled, the pending messages and reportTag are left untouched.
        if (MiAntiConstants.reportEnabled) {
            stopReportInternal(sendLastReport, true);
        }
    }

    private void stopReportInternal(boolean sendLastReport, boolean checkForegroundTimeTooShort) {

        // The last-report decision is made only while a cycle is active and its next MSG_REPORT is
        // still queued.
        if (checkForegroundTimeTooShort && !TextUtils.isEmpty(reportTag)
                && workerHandler.hasMessages(MSG_REPORT)) {
            String reason;

            ReportResult result = reportResults.get(reportTag);

            if (result != null) {
                boolean tooShort = SystemClock.elapsedRealtime() - lastReportTime < 1000 * 60;
                // Near a warning threshold the last report is sent even after a short session.
                // Example: 25 min left gives margins of 20, 15 and 5 min, all above one minute, so
                // it is not near; 21 min left gives a 1 min margin on the 20-minute check, which
                // passes.
                boolean timeNearThreshold = (result.getRemainMillis() - FIVE_MINUTES_MILLIS) <= 1000 * 60
                        || (result.getRemainMillis() - TEN_MINUTES_MILLIS) <= 1000 * 60
                        || (result.getRemainMillis() - 20 * 60 * 1000) <= 1000 * 60;

                if (tooShort && !timeNearThreshold) {
                    reportResults.remove(reportTag);
                    reason = "foreground time too short, do not send last";
                } else {
                    // The tag travels in obj because reportTag is cleared below before this
                    // message is handled; removeMessages(MSG_REPORT) afterwards does not remove
                    // it.
                    Message msg = workerHandler.obtainMessage(MSG_LAST_REPORT);
                    msg.arg1 = sendLastReport ? 1 : 0;
                    msg.obj = reportTag;
                    msg.sendToTarget();
                    reason = " send MESSAGE_LAST_REPORT";
                }
            } else {
                reportResults.remove(reportTag);
                reason = "no success report, do not send last";
            }

            Logger.i(LOG_TAG, reason);
        }

        // Done on every path, so no further periodic report or pending warning from this cycle
        // reaches the listener.
        workerHandler.removeMessages(MSG_REPORT);
        mainHandler.removeMessages(MSG_STATE);

        reportTag = null;
    }

    /**
     * Interval between normal reports: 300,000 ms plus 0 to 59,999 ms, e.g. a jitter of 30,000
     * gives 330,000 ms.
     */
    private void scheduleReportWithJitter(String tag) {
        // 正常上报间隔：5分钟加上1分钟以内的随机时长
        int jitter = random.nextInt(1000 * 60);
        postReportDelayed(tag, FIVE_MINUTES_MILLIS + jitter);
    }

    private void postReportDelayed(String reportTag, long delay) {
        // Removing first keeps at most one pending MSG_REPORT, so a new schedule replaces the old
        // one instead of adding to it.
        workerHandler.removeMessages(MSG_REPORT);
        Message msg = workerHandler.obtainMessage(MSG_REPORT);
        msg.obj = reportTag;
        workerHandler.sendMessageDelayed(msg, delay);
        Logger.d(LOG_TAG, reportTag + " report after " + delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPORT:
                // A report that was queued before stopReport is dropped here.
                if (TextUtils.isEmpty(reportTag)) {
                    return true;
                }
                // The network request runs on the pool so the worker thread stays free for new
                // messages.
                executor.execute(new ReportTask((String)msg.obj));
                break;
            case MSG_LAST_REPORT:
                Logger.i(LOG_TAG, msg.obj + " send last report");
                executor.execute(new LastReportTask((String)msg.obj, msg.arg1 == 1));
                break;
            case MSG_STATE:
                if (TextUtils.isEmpty(reportTag)) {
                    return true;
                }

                // The listener must be registered before the first state arrives, otherwise this
                // throws on the main thread.
                if (AppAntiStateManager.getInstance().getListener() != null) {
                    ReportResult result = (ReportResult) msg.obj;
                    // A state scheduled for an earlier tag is skipped once the running cycle has a
                    // different tag.
                    if (TextUtils.equals(reportTag, result.getReportTag())) {
                        AppAntiStateManager.getInstance().getListener().onStateChanged(
                                result.getReportTag(), MiAntiState.fromInt(msg.arg1), result);
                    }
                } else {
                    throw new IllegalStateException("should call MiAntiSDK.init first");
                }

            default:
                break;
        }

        return true;
    }

    /**
     * One report round: sends the time, turns the response into a remaining-play estimate, posts
     * warnings to the main thread and sets up the next round; every path either schedules another
     * report or ends the cycle without one.
     */
    public class ReportTask implements Runnable {

        private String tag;

        public ReportTask(String reportTag) {
            tag = reportTag;
        }

        @Override
        public void run() {
            Logger.d(LOG_TAG, tag + " send report");
            // The previous stored result goes along with the request; reportOnline removes it on
            // success, and the new result is put back just below.
            ReportResult result = reportOnline(reportResults.get(tag), tag, false);
            // 是否为游客
            boolean isVisitor;

            UserInfo userInfo = MiAntiSDK.getUserInfo();
            long remainMills = 0;
            if (userInfo != null) {
                isVisitor = userInfo.isVisitor();
            } else {
                isVisitor = false;
            }
            if (result != null) {
                reportResults.put(tag, result);
                int code = handleReportResult(result, tag);
                // Code 2 ends the cycle without rescheduling; code 1 means a state was already
                // posted, so only the next report is scheduled.
                if (code == 2) {
                    return;
                } else if (code == 1) {
                    scheduleReportWithJitter(tag);
                    return;
                }
                remainMills = result.getRemainMillis();
            } else {
                // No response: fall back on the last successful result and subtract the time since
                // it was received, e.g. 900,000 ms left, received 120 s ago, gives 780,000 ms.
                result = reportResults.get(tag);
                if (result != null && result.getCode() == 200) {
                    remainMills = result.getRemainMillis()
                            - (System.nanoTime() - result.getReceiveNanoTime()) / 1000000;
                } else {
                    scheduleReportWithJitter(tag);
                    return;
                }
            }

            Message msg = mainHandler.obtainMessage(MSG_STATE);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(result.getTimestamp());
            long todayZeroTimeStamp = 0;
            // Midnight of the result's timestamp day in the device time zone, so dayUsedTime is
            // the time of day in ms.
            c = Calendar.getInstance();
            c.setTimeInMillis(result.getTimestamp());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            todayZeroTimeStamp = c.getTimeInMillis();


            long dayUsedTime = result.getTimestamp() - todayZeroTimeStamp;
            // Time left until the daily curfew starts. Example: with curfewStartMillis at
            // 79,200,000 (22:00) and a timestamp at 21:40 (78,000,000 ms into the day), 1,200,000
            // ms are left.
            long dayLeftMills = MiAntiConstants.curfewStartMillis - dayUsedTime;

            //已配置每日可玩时段
            boolean isEffective = MiAntiConstants.curfewStartMillis > 0 && MiAntiConstants.curfewEndMillis > 0;
            Logger.i(LOG_TAG,"isVisitor : "+isVisitor);
            //首先判断是否可以玩游戏
            if (isEffective && dayLeftMills < remainMills && !isVisitor) {
                Logger.i(LOG_TAG, "dayLeftMills : " + dayLeftMills);
                // The curfew has already started, so the state is sent at once and no further
                // report is scheduled.
                if (dayLeftMills <= 0) {
                    mainHandler.removeMessages(MSG_STATE);
                    msg.arg1 = MiAntiState.STATE_CAN_NOT_PLAY.toInt();
                    msg.obj = result;
                    mainHandler.sendMessage(msg);
                    return;
                } else if (dayLeftMills >= 20 * 60 * 1000 && dayLeftMills <= 25 * 60 * 1000) {

                    // Each window schedules one warning at its threshold plus five seconds, e.g.
                    // 23 min left fires the 20-minute warning after 185,000 ms; removing first
                    // keeps only the newest pending state. Between 15 and 20 min, or above 25 min,
                    // no warning is posted and only the next report is scheduled at the end.
                    mainHandler.removeMessages(MSG_STATE);
                    msg.arg1 = MiAntiState.STATE_20_MIN_TO_10_PM.toInt();
                    msg.obj = result;
                    Logger.i(LOG_TAG, "STATE_20_MIN_TO_10_PM after " + (dayLeftMills - 20 * 60 * 1000));
                    mainHandler.sendMessageDelayed(msg, dayLeftMills - 20 * 60 * 1000 + START_DELAY_MILLIS);
                } else if (dayLeftMills >= TEN_MINUTES_MILLIS && dayLeftMills <= TEN_MINUTES_MILLIS + FIVE_MINUTES_MILLIS) {

                    mainHandler.removeMessages(MSG_STATE);
                    msg.arg1 = MiAntiState.STATE_10_MIN_TO_10_PM.toInt();
                    msg.obj = result;
                    Logger.i(LOG_TAG, "STATE_10_MIN_TO_10_PM after " + (dayLeftMills - TEN_MINUTES_MILLIS));
                    mainHandler.sendMessageDelayed(msg, dayLeftMills - TEN_MINUTES_MILLIS + START_DELAY_MILLIS);
                } else if (dayLeftMills < TEN_MINUTES_MILLIS && dayLeftMills >= FIVE_MINUTES_MILLIS) {

                    mainHandler.removeMessages(MSG_STATE);
                    msg.arg1 = MiAntiState.STATE_5_MIN_TO_10_PM.toInt();
                    msg.obj = result;
                    Logger.i(LOG_TAG, "STATE_5_MIN_TO_10_PM after " + (dayLeftMills - FIVE_MINUTES_MILLIS));
                    mainHandler.sendMessageDelayed(msg, dayLeftMills - FIVE_MINUTES_MILLIS + START_DELAY_MILLIS);
                } else  if (dayLeftMills < FIVE_MINUTES_MILLIS) {

                    // Under five minutes to curfew, the next report is timed for five seconds
                    // after the curfew starts instead of the normal interval.
                    postReportDelayed(tag, dayLeftMills + START_DELAY_MILLIS);
                    return;

                }
                // 未受每日时段限制或为游客时，按剩余时长提示
            } else if (remainMills >= TEN_MINUTES_MILLIS * 2
                    && remainMills <= TEN_MINUTES_MILLIS * 2 + FIVE_MINUTES_MILLIS) {
                // In the 20–25 and 10–15 minute windows the next report is scheduled before the
                // warning, and the method returns here rather than at the end.
                scheduleReportWithJitter(tag);
                mainHandler.removeMessages(MSG_STATE);
                msg.arg1 = MiAntiState.STATE_20_MIN_LEFT.toInt();
                msg.obj = result;
                Logger.i(LOG_TAG, "STATE_20_MIN_LEFT after " + (remainMills - TEN_MINUTES_MILLIS * 2));
                mainHandler.sendMessageDelayed(msg, remainMills - TEN_MINUTES_MILLIS * 2 + START_DELAY_MILLIS);
                return;
            } else if (remainMills >= TEN_MINUTES_MILLIS
                    && remainMills <= TEN_MINUTES_MILLIS + FIVE_MINUTES_MILLIS) {
                scheduleReportWithJitter(tag);
                mainHandler.removeMessages(MSG_STATE);
                msg.arg1 = MiAntiState.STATE_10_MIN_LEFT.toInt();
                msg.obj = result;
                Logger.i(LOG_TAG, "STATE_10_MIN_LEFT after " + (remainMills - TEN_MINUTES_MILLIS));
                mainHandler.sendMessageDelayed(msg, remainMills - TEN_MINUTES_MILLIS + START_DELAY_MILLIS);
                return;
            } else if (remainMills < TEN_MINUTES_MILLIS
                    && remainMills >= FIVE_MINUTES_MILLIS) {

                // The 5–10 minute window posts its warning and then falls through to the normal
                // schedule at the end.
                mainHandler.removeMessages(MSG_STATE);
                msg.arg1 = MiAntiState.STATE_5_MIN_LEFT.toInt();
                msg.obj = result;
                mainHandler.sendMessageDelayed(msg, remainMills - FIVE_MINUTES_MILLIS + START_DELAY_MILLIS);
                Logger.d(LOG_TAG, tag + " less than 10 min  : " + remainMills);
            } else if (remainMills < FIVE_MINUTES_MILLIS) {
                // Exactly zero with a 200 code keeps the normal interval. Any other value under
                // five minutes, including a negative fallback estimate, schedules the next report
                // for when the time runs out, or at once if it already has.
                if (remainMills == 0 && result.getCode() == 200) {
                    Logger.d(LOG_TAG, "continue report as normal");
                } else {
                    postReportDelayed(tag, remainMills <= 0 ? 0 : remainMills);
                    Logger.d(LOG_TAG, tag + " less than 5 min");
                    return;
                }
            }

            scheduleReportWithJitter(tag);
        }
    }

    /**
     * Final report for a stopped cycle: the stored result is taken out of reportResults and sent
     * once; the response is not used and nothing is rescheduled.
     */
    public class LastReportTask implements Runnable {
        private String tag;
        private boolean forceSend;

        public LastReportTask(String reportTag, boolean send) {
            tag = reportTag;
            forceSend = send;
        }

        @Override
        public void run() {
            ReportResult result = reportResults.get(tag);
            reportResults.remove(tag);
            // With forceSend, reportOnline clears the manager's user info after this request has
            // read it.
            reportOnline(result, tag, forceSend);
        }
    }

    /**
     * Returns 0 for a 200 response, 2 when the cycle should end without a state message, and 1
     * after posting a state to the main thread and caching it in the manager.
     */
    private int handleReportResult(ReportResult result, String tag) {
        Message msg = mainHandler.obtainMessage(MSG_STATE);
        int state = 0;

        if (result.getCode() == 200) {
            // report successfully
            return 0;
        } else if (result.getCode() == 6001) {
            // using time up
            Logger.i(LOG_TAG, "limitType : "+result.getLimitType());
            // Limit type 0 stops reporting; types 2 to 4 end the cycle without a state when the
            // matching limit is not configured, meaning 0 or below.
            int limitType = result.getLimitType();
            switch (limitType) {
                case 0:
                    stopReport(false);
                    return 2;
                case 1:
                    state = MiAntiState.STATE_VISITOR_NO_TIME_LEFT.toInt();


                    break;
                case 2:
                    if (MiAntiConstants.workdayTimeLimit <= 0) {
                        return 2;
                    }
                    state = MiAntiState.STATE_NO_TIME_LEFT.toInt();
                    break;
                case 3:
                    if (MiAntiConstants.holidayTimeLimit <= 0) {
                        return 2;
                    }
                    state = MiAntiState.STATE_NO_TIME_LEFT.toInt();
                    break;
                case 4:
                    if (MiAntiConstants.curfewEndMillis <= 0 || MiAntiConstants.curfewStartMillis <= 0 ) {
                        return 2;
                    }
                    state = MiAntiState.STATE_CAN_NOT_PLAY.toInt();
                    break;
                default:
                    break;
            }
        }

        // Unknown limit types and any response code other than 200 or 6001 arrive here with state
        // 0, so a state message is still posted and the caller keeps reporting.
        msg.obj = result;
        msg.arg1 = state;
        // Any older pending state message is dropped, so this one is the only state left queued.
        mainHandler.removeMessages(msg.what);
        msg.sendToTarget();
        AppAntiStateManager.getInstance().setReportLimitCache(new ReportLimitCache(state, result));
        return 1;
    }

    private ReportResult reportOnline(ReportResult lastResult, String tag, boolean clearTime) {
        UserInfo userInfo = AppAntiStateManager.getInstance().getUserInfo();
        DeviceInfo deviceInfo = AppAntiStateManager.getInstance().getDeviceInfo();
        GameInfo gameInfo = AppAntiStateManager.getInstance().getGameInfo();

        // User info was read above, so the request still carries it after the manager's copy is
        // cleared.
        if (clearTime) {
            AppAntiStateManager.getInstance().setUserInfo(null);
        }

        // report online
        ReportResult result = InternetReporter.reportTime(
                appContext, lastResult , userInfo, deviceInfo, gameInfo, tag, 0);
        // Callers treat null as no response. On success the local store is told, and the stored
        // result for the tag is removed; ReportTask stores the new one again, LastReportTask does
        // not.
        if (result != null) {
            LocalDBReporter.getInstance().onReportSuccess(appContext, userInfo, deviceInfo, tag);
            reportResults.remove(tag);
        }
        return result;
    }
}
