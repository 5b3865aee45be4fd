/*
 * Runs the SDK login flow as an invisible layout; all of its UI is progress dialogs, alert dialogs
 * and toasts. On construction it tries auto-login, which needs the app's account type enabled in
 * HyUtils.autoLoginTypes and a saved MilinkAccount; otherwise it opens the login-selection screen.
 * Executor tasks block until those screens answer, then post the answer to messageHandler, whose
 * dispatch on the main looper starts a web login, an auto login, or finishes the activity with a
 * result code. LoginForSDK and AutoLoginForSDK report back through the LayoutHost callbacks, and a
 * successful login passes real-name verification before the account is written into the data
 * action. onDestroy nulls messageHandler, and every sender checks it first.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.anti.MiAntiConstants;
import com.xiaomi.gamecenter.sdk.anti.ui.AntiAddictionController;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.milink.AutoLoginForSDK;
import com.xiaomi.gamecenter.sdk.milink.LoginEvent;
import com.xiaomi.gamecenter.sdk.milink.LoginForSDK;
import com.xiaomi.gamecenter.sdk.milink.MilinkAccount;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.statistics.DataCollectFactory;
import com.xiaomi.gamecenter.sdk.statistics.OneTrackNumBean;
import com.xiaomi.gamecenter.sdk.ui.ActionTransferUtils;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.LayoutHost;
import com.xiaomi.gamecenter.sdk.ui.MiAlertDialog;
import com.xiaomi.gamecenter.sdk.ui.MiClassKey;
import com.xiaomi.gamecenter.sdk.ui.MiLayout;
import com.xiaomi.gamecenter.sdk.ui.MiProgressDialog;
import com.xiaomi.gamecenter.sdk.ui.notice.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.HyUtils;
import com.xiaomi.gamecenter.sdk.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.verifyid.VerifyID;
import com.xiaomi.gamecenter.sdk.web.WebLoginListener;
import com.xiaomi.gamecenter.sdk.weblogin.WebLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LayoutHost handed to AutoLoginForSDK and, through WebLoginListenerImpl, to
 * LoginForSDK, so their outcomes come back into the on* callbacks below.
 */
public class ViewLoginLayout extends MiLayout implements LayoutHost {
    /**
     * Passed to every PatchProxy.proxy call in this class; when the proxy result reports
     * isSupported, a method returns at once, or returns that result instead of running its own
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 标志是否出现异常
     */
    private static final int MSG_EXCEPTION = 20000;
    /**
     * 加载框
     */
    private static final int MSG_SHOW_LOADING = 20001;
    /**
     * 隐藏加载框
     */
    private static final int MSG_HIDE_LOADING = 20002;
    /**
     * 标识异常错误信息的类型
     */
    private static final int MSG_ERROR_CODE = 20003;

    /**
     * 登录以后，发送收到的用户信息
     */
    private static final int MSG_LOGIN_JSON = 30001;

    /**
     * 提示信息形式的toast
     */
    private static final int MSG_TOAST = 40000;
    /**
     * 选择登录方式后的处理
     */
    private static final int MSG_WEB_LOGIN = 50000;
    /**
     * 自动登录
     */
    private static final int MSG_AUTO_LOGIN = 50001;
    /**
     * 防沉迷机制的使用
     */
    private static final int MSG_ANTI_ADDICTION = 60000;

    /**
     * 日志TAG
     */
    private static final String LOG_TAG = "MiGameSDK";
    /**
     * 加载框
     */
    private ProgressDialog progressDialog;

    private ServiceConnection serviceConnection = null;

    private AlertDialog alertDialog;

    /**
     * Built in the constructor from appInfo and filled by loadAppEntry; its new app id keys the
     * saved-account lookup in tryAutoLogin, and it is handed to AutoLoginForSDK and LoginForSDK.
     */
    private MiAppEntry appEntry;

    /**
     * 使用Handler机制来完成和页面的交互。
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public static ChangeQuickRedirect changeQuickRedirect;

        // Overrides dispatchMessage, so every message sent here is handled in this switch on the
        // main looper, including those posted from executor threads and login callbacks. A what
        // value with no case, such as the -1 or -102 sent by postEmptyMessage, reaches default and
        // finishes with -102.
        @Override
        public void dispatchMessage(android.os.Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1309, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            int what = msg.what;
            switch (what) {

                /** 显示等待框 */
                case MSG_SHOW_LOADING:
                    // Dismissing first matters because showProgressDialog creates a dialog only
                    // when none is held; without it, the new tip text would not show while an
                    // older dialog stays open.
                    dismissProgressDialog();
                    String strTipMessage = (String) msg.obj;
                    showProgressDialog(strTipMessage);
                    break;

                /** 隐藏等待框 */
                case MSG_HIDE_LOADING:
                    dismissProgressDialog();
                    break;
                /** 异常信息修改 */
                case MSG_EXCEPTION:
                    dismissProgressDialog();
                    final String msgException = (String) msg.obj;
                    // The code -1 given here comes back through postEmptyMessage when OK is
                    // pressed and hits the default case, so the activity finishes with -102 after
                    // the user reads the message.
                    showTipDialog("异常信息:" + msgException + "\nindex:" + ReporterUtils.getsIndex(), -1);
                    break;

                case MSG_ERROR_CODE:
                    dismissProgressDialog();
                    final String msgDetailError = (String) msg.obj;
                    int errorCode = msg.arg1;
                    // The text was already built by getErrorMessage in onLoginFailed; like
                    // MSG_EXCEPTION, closing the dialog leads to default and a -102 result.
                    showTipDialog("异常信息:" + msgDetailError + "\nindex:" + ReporterUtils.getsIndex(), -1);
                    break;

                /** 请求数据的json消息 */
                case MSG_LOGIN_JSON:
                    dismissProgressDialog();
                    try {
                        String strJson = (String) msg.obj;
                        // getLong, getString and getInt throw JSONException when a key is missing
                        // or has the wrong type; the catch below only prints the stack trace, so
                        // no verification starts and no result is set.
                        final JSONObject jObject = new JSONObject(strJson);
                        long uid = jObject.getLong("uid");
                        final long openId = jObject.getLong("openId");
                        final String openSession = jObject.getString("openSession");
                        final int accountType = jObject.getInt("accountType");
                        if (messageHandler != null) {
                            // Queued instead of shown directly, so the "checking real name" dialog
                            // appears after this dispatch returns; closeProgress in the listener
                            // below dismisses it.
                            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_LOADING, "正在检查实名认证..."));
                        }
                        // getContext() must be an Activity here because of the cast. Verification
                        // decides the outcome: onSuccess finishes with the account, and onFailure
                        // finishes with -102.
                        new VerifyID((Activity) getContext(), appInfo.getAppId(), "login", String.valueOf(uid), openSession, String.valueOf(openId)).verify(new OnRealNameVerifyProcessListener() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onSuccess() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1311, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                // openId fills the userId parameter that becomes the MiAccountInfo
                                // id, while uid is passed separately and stored under the "uid"
                                // extra.
                                finishLoginWithAccount(openId, openSession, accountType, uid);
                            }

                            @Override
                            public void onFailure() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1310, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (messageHandler != null) {
                                    messageHandler.sendMessage(messageHandler
                                            .obtainMessage(MSG_TOAST, "实名认证出现异常"));
                                }
                                // The toast is queued before the activity finishes, and it uses
                                // the layout's context.
                                setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                                finishActivity(context);
                            }

                            @Override
                            public void closeProgress() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1312, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                dismissProgressDialog();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_TOAST:
                    final String msgTip = (String) msg.obj;
                    Logger.e("MIO-showTipToast", " msg:" + msgTip);
                    Toast.makeText(getContext(), msgTip, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_WEB_LOGIN:
                    dismissProgressDialog();
                    // arg1 is the code returned by fetchQqAccountResult in startLogin. 40002
                    // starts a QQ web login with login type 201, and 40001 starts a MI web login
                    // with login type 4. 11, 50003, 50004 and 50002 finish with -12, -15, -16 and
                    // -17. Any other value finishes with -102.
                    int nLoginType = msg.arg1;
                    Logger.e(LOG_TAG, "startLogin method:" + nLoginType);

                    WebLogin webLogin = null;
                    if (nLoginType == 40002) {
                        // The dialog stays up while WebLogin runs; WebLoginListenerImpl replaces
                        // it with a "logging in" dialog on success, or hides it when the login is
                        // dismissed.
                        showProgressDialog("载入中...");
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2063).build());
                        webLogin = new WebLogin((Activity) getContext(), AccountType.AccountType_QQ);
                        // Passing this layout as the LayoutHost means LoginForSDK, started later
                        // from the listener, reports into this class's onLoginSuccess or
                        // onLoginFailed.
                        webLogin.login(new WebLoginListenerImpl(ViewLoginLayout.this, AccountType.AccountType_QQ, 201));
                    } else if (nLoginType == 40001) {
                        showProgressDialog("载入中...");
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2060).build());
                        webLogin = new WebLogin((Activity) getContext(), AccountType.AccountType_MI);
                        webLogin.login(new WebLoginListenerImpl(ViewLoginLayout.this, AccountType.AccountType_MI, 4));
                    } else if (nLoginType == 11) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(11).build());
                        dismissProgressDialog();
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -12);
                        finishActivity(context);
                    } else if (nLoginType == 50003) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2306).build());
                        dismissProgressDialog();
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -15);
                        finishActivity(context);
                    } else if (nLoginType == 50004) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2306).build());
                        dismissProgressDialog();
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -16);
                        finishActivity(context);
                    } else if (nLoginType == 50002) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2306).build());
                        dismissProgressDialog();
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -17);
                        finishActivity(context);
                    } else {
                        dismissProgressDialog();
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                        finishActivity(context);
                    }
                    break;
                case MSG_AUTO_LOGIN:
                    dismissProgressDialog();
                    // arg1 comes from fetchMiAccountResult. 30001 runs the auto login, and 30002
                    // opens the selector through startLogin. Any other value, for example a screen
                    // closed with no choice, finishes with -102.
                    int login = msg.arg1;
                    if (login == 30001) {
                        showProgressDialog("载入中...");
                        // The account type only picks which tracking number is recorded;
                        // AutoLoginForSDK does the login work and reports through this layout's
                        // callbacks.
                        AccountType type = PackgeInfoHelper.getInstance().getAccountType(appInfo.getAppId());
                        if (AccountType.AccountType_MI == type) {
                            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2060).build());
                        } else if (AccountType.AccountType_QQ == type) {
                            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2063).build());
                        } else if (AccountType.AccountType_WX == type) {
                            DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2061).build());
                        }
                        // Construction alone starts the auto login; the object is not kept, and
                        // its outcome arrives through onLoginSuccess, onAutoLoginFailed or
                        // onAutoLoginException.
                        new AutoLoginForSDK(getContext(), ViewLoginLayout.this, appEntry);
                    } else if (login == 30002) {
                        startLogin();
                    } else {
                        setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                        finishActivity(context);
                    }
                    break;
                case MSG_ANTI_ADDICTION:
                    // arg1 is the requestCode and obj is the errorCode string from
                    // onAntiAddiction. For 8003 that string is JSON with uid, openId and
                    // openSession.
                    int antiType = msg.arg1;
                    if (antiType == 8003) {
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2058).build());
                        JSONObject jsonObject;
                        String uid = null;
                        String openId = null;
                        String openSession = null;
                        try {
                            jsonObject = new JSONObject((String) msg.obj);
                            // optString yields an empty string for a missing key, and a parse
                            // failure leaves the values null; the isEmpty check below treats both
                            // the same and finishes with -102.
                            uid = jsonObject.optString("uid");
                            openId = jsonObject.optString("openId");
                            openSession = jsonObject.optString("openSession");
                        } catch (JSONException e) {
                        }
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(openId)) {
                            // The visitor must pass real-name verification here; success restarts
                            // the whole login as the existing comment below describes, and failure
                            // finishes with -102.
                            VerifyID.startVerify(context, null, "visitorRealName", 404, uid, openId, openSession, new OnRealNameVerifyProcessListener() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void onSuccess() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1313, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    // After verification succeeds, auto-login is attempted again
                                    // from the start, and the selector opens if it can't run.
                                    if (!tryAutoLogin()) {
                                        startLogin();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1314, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                                    finishActivity(context);
                                }

                                // Left empty, so this flow dismisses no progress dialog from the
                                // verifier.
                                @Override
                                public void closeProgress() {

                                }
                            });
                        } else {
                            setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                            finishActivity(context);
                        }
                    } else {
                        // Covers every code except 8003. The controller is initialised lazily on
                        // first use, then reused.
                        if (!AntiAddictionController.getInstance().isInitialized()) {
                            AntiAddictionController.getInstance().init(context);
                        }
                        int milkDrawable = ResourceUtil.getDrawableId(context, "anti_addiction_milk");
                        String message;
                        String milkExitText = (String) msg.obj;
                        // Example: 8004 switches to the tree drawable and the rest-for-growth
                        // message; any other code keeps the milk drawable and the eye-rest
                        // message. In both cases obj becomes the exit text.
                        if (antiType == 8004) {
                            milkDrawable = ResourceUtil.getDrawableId(context, "anti_addiction_tree");
                            message = "好好休息,才能健康成长哦";
                        } else {
                            message = "请您休息一下，注意保护眼睛哦";
                        }
                        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2057).build());
                        // This branch sets no result and does not finish the activity itself.
                        AntiAddictionController.getInstance().showAntiAddictionDialog(context.getPackageName(), milkDrawable, message, milkExitText, MiAntiConstants.TIP_TITLE, 2, false, "normal", 0L);
                    }
                    break;
                default:
                    // Reached by postEmptyMessage codes such as -1 from showTipDialog and -102
                    // from finishLoginWithAccount, as well as any unknown what.
                    dismissProgressDialog();
                    setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
                    finishActivity(context);
                    break;
            }
        }
    };

    /**
     * The login flow starts inside the constructor, so the layout begins work as soon as it is
     * created.
     */
    public ViewLoginLayout(Context context, Intent intent) {
        super(context, intent);

        // A missing data action records -102 and asks to finish, but the rest of the constructor
        // still runs.
        if (null == getDataAction()) {
            setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
            finishActivity(getContext());
        }
        // appEntry must be loaded before tryAutoLogin, which reads its new app id to look up the
        // saved account.
        appEntry = new MiAppEntry(appInfo);
        PackgeInfoHelper.getInstance().loadAppEntry(appEntry);
        if (!tryAutoLogin()) {
            startLogin();
        }
    }

    /**
     * 启动对应界面并阻塞等待其返回结果
     */
    private int fetchMiAccountResult(Activity activity) {
        // Same PatchProxy check used throughout; a supported proxy result is unboxed and returned
        // instead of opening the screen.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1277, new Class[]{Activity.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Blocks the calling thread until the AUTO_LOGIN_KEY screen reports back. It is called
        // only from an executor task in tryAutoLogin, so the main looper keeps running while it
        // waits. Each call uses its own lock object, whose byte marks that the screen has
        // answered, so an answer that comes before the wait is not lost.
        byte[] lock = new byte[1];
        // A fresh DataAction filled through copyFrom when the screen answers; only its resultCode
        // is returned.
        final ActionTransfor.DataAction dataAction = new ActionTransfor.DataAction();
        ActionTransferUtils.startActionForResult(activity, MiClassKey.AUTO_LOGIN_KEY, dataAction, new ActionTransfor.ActionResultListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onActionResult(ActionTransfor.DataAction action) {
                if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 1317, new Class[]{ActionTransfor.DataAction.class}, Void.TYPE).isSupported) {
                    return;
                }
                dataAction.copyFrom(action);
                synchronized (lock) {
                    lock[0] = 1;
                    lock.notifyAll();
                }
            }
        }, true);
        // The while loop rechecks the flag, so a spurious wakeup does not return early; an
        // exception while waiting ends the wait and returns whatever resultCode dataAction holds
        // at that moment.
        synchronized (lock) {
            try {
                while (lock[0] == 0) lock.wait();
            } catch (Exception e) {

            }
        }
        return dataAction.resultCode;
    }

    /**
     * 启动对应界面并阻塞等待其返回结果
     */
    private int fetchQqAccountResult(Activity activity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1278, new Class[]{Activity.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Same blocking handshake as fetchMiAccountResult, but for the LOGIN_SELECT_KEY screen. It
        // must run off the main looper, so startLogin is its only caller and runs it on an
        // executor. The exception here is printed rather than ignored.
        byte[] lock = new byte[1];
        final ActionTransfor.DataAction dataAction = new ActionTransfor.DataAction();
        ActionTransferUtils.startActionForResult(activity, MiClassKey.LOGIN_SELECT_KEY, dataAction, new ActionTransfor.ActionResultListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onActionResult(ActionTransfor.DataAction action) {
                if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 1318, new Class[]{ActionTransfor.DataAction.class}, Void.TYPE).isSupported) {
                    return;
                }
                dataAction.copyFrom(action);
                synchronized (lock) {
                    lock[0] = 1;
                    lock.notifyAll();
                }
            }
        }, true);
        synchronized (lock) {
            try {
                while (lock[0] == 0) lock.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataAction.resultCode;
    }


    /**
     * Each call opens the selection screen again. It is called from the constructor, after a
     * failed or excepted auto login, after a cancelled web login, after visitor verification, and
     * when the auto-login screen returns 30002.
     */
    private void startLogin() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1272, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The blocking fetch runs on the executor so the main looper stays free to deliver the
        // screen's result.
        HyUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1315, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                Logger.e(LOG_TAG, "startLogin");
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2043).build());
                int nLoginType = fetchQqAccountResult((Activity) getContext());
                // The handler is null after onDestroy, so a choice arriving later is dropped
                // instead of dispatched.
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_WEB_LOGIN, nLoginType, -1));
                }
            }
        });
    }

    /**
     * Returns false with no side effects when the app's account type is MI, QQ or WX and its key
     * is missing from autoLoginTypes, or when no saved MilinkAccount exists. Other account types
     * skip the type check and need only the saved account. Example: type QQ, autoLoginTypes
     * without "QQ", gives false, so the caller opens the selector. True only means the task was
     * submitted; the answer arrives later as MSG_AUTO_LOGIN.
     */
    private boolean tryAutoLogin() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1273, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        AccountType type = PackgeInfoHelper.getInstance().getAccountType(appInfo.getAppId());
        if (AccountType.AccountType_MI == type) {
            if (!HyUtils.autoLoginTypes.contains("MI")) {
                return false;
            }
        } else if (AccountType.AccountType_QQ == type) {
            if (!HyUtils.autoLoginTypes.contains("QQ")) {
                return false;
            }
        } else if (AccountType.AccountType_WX == type) {
            if (!HyUtils.autoLoginTypes.contains("WX")) {
                return false;
            }
        }
        if (MilinkAccount.getAccount(appEntry.getNewAppId()) == null) {
            return false;
        }
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2066).build());
        HyUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1316, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2043).build());
                // Blocks this executor thread until the AUTO_LOGIN_KEY screen answers, then hands
                // that code to the MSG_AUTO_LOGIN case.
                int nLoginType = fetchMiAccountResult((Activity) getContext());
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_AUTO_LOGIN, nLoginType, -1));
                }
            }
        });
        return true;
    }

    @Override
    public RelativeLayout.LayoutParams createLayoutParams() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1270, new Class[0], RelativeLayout.LayoutParams.class);
        if (result.isSupported) {
            return (RelativeLayout.LayoutParams) result.result;
        }
        // 0x50000000 is black with alpha 0x50, which is 80 out of 255, or about 31 percent
        // opacity, dimming the host screen behind the dialogs.
        rootLayout.setBackgroundColor(0x50000000);
        // MATCH_PARENT in both directions makes CENTER_IN_PARENT have no visible effect on
        // placement.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public View createContentView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1271, new Class[0], View.class);
        if (result.isSupported) {
            return (View) result.result;
        }
        // An empty transparent view; nothing is drawn by the layout itself.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1274, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        if (this.serviceConnection != null) {
            context.unbindService(this.serviceConnection);
        }

        if (this.messageHandler != null) {
            // removeCallbacksAndMessages(null) drops every queued message and runnable, and
            // nulling the field turns later posts from workers and login callbacks into no-ops,
            // since each sender checks for null.
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler = null;
        }
    }

    /**
     * Sends only a bare what code; -1 and -102 match no case, so both end in default with a -102
     * result.
     */
    private void postEmptyMessage(int code) {
        if (PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, 1279, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(code);
        }
    }

    /**
     * A null or empty openSession posts -102, which the handler turns into a finish with -102.
     * Otherwise it writes the MiAccountInfo under "account", plus "accountType" and "uid", into
     * the data action extras and finishes with result 0.
     */
    private void finishLoginWithAccount(long userId, String openSession, int accountType, long uid) {
        if (PatchProxy.proxy(new Object[]{new Long(userId), openSession, Integer.valueOf(accountType), new Long(uid)}, this, changeQuickRedirect, false, 1281, new Class[]{Long.TYPE, String.class, Integer.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (!TextUtils.isEmpty(openSession)) {
            MiAccountInfo accountInfo = new MiAccountInfo(userId, openSession, null);
            // Setting the class loader lets the extras Bundle unmarshal the MiAccountInfo
            // Parcelable when it is read back.
            getDataAction().extras.setClassLoader(MiAccountInfo.class.getClassLoader());
            getDataAction().extras.putParcelable("account", accountInfo);
            getDataAction().extras.putInt("accountType", accountType);
            getDataAction().extras.putLong("uid", uid);
            setResult(ActionTransfor.ActionResult.ACTION_OK, 0);
            finishActivity(getContext());
        } else {
            postEmptyMessage(-102);
        }
    }

    /**
     * Creates a dialog only when none is held; if one exists, the tips text is ignored.
     * setCancelable(false) stops the back key from closing it.
     */
    public void showProgressDialog(String tips) {
        if (PatchProxy.proxy(new Object[]{tips}, this, changeQuickRedirect, false, 1275, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = MiProgressDialog.show(getContext(), null, tips);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that exists but is
     * hidden keeps the reference, so showProgressDialog will not create a new one. Failures from
     * dismiss are caught and printed.
     */
    private void dismissProgressDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1276, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only the OK button closes it, and pressing OK posts code through the
     * handler. Every caller in this class passes -1, which leads to the default case and a -102
     * finish.
     */
    private void showTipDialog(String msg, final int code) {
        if (PatchProxy.proxy(new Object[]{msg, new Integer(code)}, this, changeQuickRedirect, false, 1280, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Logger.e("MIO-showTipDialog", " msg:" + msg + " code:" + code);

        AlertDialog.Builder builder = MiAlertDialog.createBuilder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PatchProxy.proxy(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1319, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                postEmptyMessage(code);
            }
        });
        builder.show();
    }

    /**
     * Uses the application context from MiCommplatform, so the toast does not depend on this
     * layout's activity.
     */
    public void showToast(final String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1289, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        Toast.makeText(MiCommplatform.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * requestCode travels as arg1 and errorCode as obj, so the MSG_ANTI_ADDICTION case can pick
     * the verify or dialog branch on the main looper.
     */
    @Override
    public void onAntiAddiction(int requestCode, String errorCode) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), errorCode}, this, changeQuickRedirect, false, 1286, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4100).build());
        if (null != messageHandler) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ANTI_ADDICTION, requestCode, -1, errorCode));
        }
    }

    /**
     * The error text reaches MSG_EXCEPTION, which shows a tip dialog; closing it finishes with
     * -102.
     */
    @Override
    public void onLoginException(String errorCode) {
        if (PatchProxy.proxy(new Object[]{errorCode}, this, changeQuickRedirect, false, 1283, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4100).build());
        if (null != messageHandler) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_EXCEPTION, errorCode));
        }
    }

    /**
     * The display text is built here from code and errorCode, before posting, and MSG_ERROR_CODE
     * shows it in a tip dialog.
     */
    @Override
    public void onLoginFailed(String errorCode, int code) {
        if (PatchProxy.proxy(new Object[]{errorCode, new Integer(code)}, this, changeQuickRedirect, false, 1282, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4100).build());
        if (null != messageHandler) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_ERROR_CODE, code, 0, getErrorMessage(code, errorCode)));
        }
    }

    /**
     * Codes 7004 to 7999 return the second argument unchanged. The listed codes 4002 to 4006 and
     * 7001 to 7003 return the code followed by a fixed text. Anything else returns a generic
     * failure with the second argument and the code appended. Example: 7002 gives "7002:" plus the
     * rest hint; 7500 with "x" gives "x"; 5000 with "x" gives the generic text, "x", a newline and
     * "异常代码:5000". Callers pass their error string as the second argument.
     */
    private String getErrorMessage(int errorCode, String ip) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(errorCode), ip}, this, changeQuickRedirect, false, 1285, new Class[]{Integer.TYPE, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        String message;
        // 7003 itself falls outside this range, so it gets its own message from the switch.
        if (errorCode > 7003 && errorCode <= 7999) {
            message = ip;
        } else {
            switch (errorCode) {
                case 4002:
                    message = errorCode + ":该账号长时间未登录，请尝试重新登录";
                    break;
                case 4004:
                    message = errorCode + ":当前账号登录状态已失效，请尝试重新登录";
                    break;
                case 4005:
                    message = errorCode + ":该账号已在其他设备登录，请重新登录账号";
                    break;
                case 4006:
                    message = errorCode + ":当前账号最近修改过密码，请重新登录";
                    break;
                case 7001:
                    message = errorCode + ":当前游戏版本异常，请从小米游戏中心下载最新版本";
                    break;
                case 7002:
                    message = errorCode + ":登录过于频繁，请休息5分钟后重新登录";
                    break;
                case 7003:
                    message = errorCode + ":该账户存在风险，请联系小米游戏客服解决";
                    break;
                default:
                    message = "登录失败，请重新登录 " + ip + "\n异常代码:" + errorCode;
                    break;
            }
        }
        return message;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
    }

    /**
     * 不处理按键事件
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Shows the error as a toast and then falls back to the selection screen instead of finishing.
     */
    @Override
    public void onAutoLoginFailed(String errorCode, int errorNum) {
        if (PatchProxy.proxy(new Object[]{errorCode, new Integer(errorNum)}, this, changeQuickRedirect, false, 1284, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4100).build());
        if (messageHandler != null) {
            // errorNum selects the message and errorCode is the text passed into getErrorMessage.
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TOAST, getErrorMessage(errorNum, errorCode)));
        }
        // 自动登录失败，手动登录
        startLogin();
    }

    /**
     * Like onAutoLoginFailed, but the toast shows the raw error string, and the flow moves on to
     * the selection screen.
     */
    @Override
    public void onAutoLoginException(String errorCode) {
        if (PatchProxy.proxy(new Object[]{errorCode}, this, changeQuickRedirect, false, 1287, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4100).build());
        if (messageHandler != null) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TOAST, "自动登录失败，请手动登录。异常信息:" + errorCode));
        }
        // 自动登录失败，手动登录
        startLogin();
    }

    /**
     * loginJson must hold uid, openId, openSession and accountType, which the MSG_LOGIN_JSON case
     * reads before starting real-name verification.
     */
    @Override
    public void onLoginSuccess(String loginJson) {
        if (PatchProxy.proxy(new Object[]{loginJson}, this, changeQuickRedirect, false, 1288, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        dismissProgressDialog();
        DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2080).build());
        if (null != messageHandler) {
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_LOGIN_JSON, loginJson));
        }
    }

    @Override
    public void setupTitleBar() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1269, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The title bar is hidden, so this layout shows nothing but its dimmed background and
        // dialogs.
        titleBar.setVisibility(View.GONE);
    }

    /**
     * A non-static inner class, so it reads the outer messageHandler, appEntry and context. layout
     * is the host that LoginForSDK reports to, and loginType is placed into the OAuth result
     * event: 201 for QQ and 4 for MI, as set in the MSG_WEB_LOGIN case.
     */
    public class WebLoginListenerImpl implements WebLoginListener {
        public static ChangeQuickRedirect changeQuickRedirect;
        public LayoutHost layout;
        public AccountType accountType;
        public int loginType;

        public WebLoginListenerImpl(LayoutHost layout, AccountType accountType, int loginType) {
            this.layout = layout;
            this.accountType = accountType;
            this.loginType = loginType;
        }

        @Override
        public void onLoginSuccess(String accessToken, String macKey, String macAlgorithm, String code) {
            if (PatchProxy.proxy(new Object[]{accessToken, macKey, macAlgorithm, code}, this, changeQuickRedirect, false, 1323, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
                return;
            }
            Logger.e(LOG_TAG, "WebLoginListenerImpl onSuccess");
            if (messageHandler != null) {
                // Goes through the handler, which dismisses the "loading" dialog and shows the
                // "logging in" one.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SHOW_LOADING, "正在登录..."));
            }
            // The web login's token, MAC key, algorithm and code are wrapped together with the
            // account type; the third argument is passed as null.
            LoginEvent.OAuthResultEvent mOAuthResultEvent = new LoginEvent.OAuthResultEvent(loginType, macAlgorithm, null, code, accessToken, macKey, false, accountType);
            if (AccountType.AccountType_QQ == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2073).build());
            } else if (AccountType.AccountType_MI == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(2070).build());
            }
            // LoginForSDK performs the account login and reports back through layout, normally
            // this outer class, ending in onLoginSuccess, onLoginFailed or onLoginException.
            new LoginForSDK(getContext(), layout, mOAuthResultEvent, appEntry);
        }

        @Override
        public void onLoginCancel(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 1321, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            Logger.e(LOG_TAG, "WebLoginListenerImpl onCancel:" + errorMsg);
            if (AccountType.AccountType_QQ == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(14).build());
            } else if (AccountType.AccountType_MI == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(15).build());
            }
            // A cancelled web login reopens the selection screen instead of finishing.
            startLogin();
        }

        @Override
        public void onLoginError(String errorMsg) {
            if (PatchProxy.proxy(new Object[]{errorMsg}, this, changeQuickRedirect, false, 1320, new Class[]{String.class}, Void.TYPE).isSupported) {
                return;
            }
            Logger.e(LOG_TAG, "WebLoginListenerImpl onError:" + errorMsg);
            if (messageHandler != null) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TOAST, "第三方登录出现异常"));
            }
            if (AccountType.AccountType_QQ == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4022).build());
            } else if (AccountType.AccountType_MI == accountType) {
                DataCollectFactory.trackNum(new OneTrackNumBean.Builder().num(4020).build());
            }
            // An error finishes at once with -102, after the toast has been queued.
            setResult(ActionTransfor.ActionResult.ACTION_OK, -102);
            finishActivity(context);
        }

        @Override
        public void onLoginDismissed() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1322, new Class[0], Void.TYPE).isSupported) {
                return;
            }
            if (messageHandler != null) {
                // Only hides the loading dialog; it sets no result and does not finish, so the
                // flow waits for another callback.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_HIDE_LOADING));
            }
        }
    }

}
