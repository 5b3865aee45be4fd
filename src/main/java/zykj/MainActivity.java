/*
 * Runs the game's single launch screen: it goes fullscreen, checks network and app updates, then
 * starts the game engine and routes events from an EventBus into the splash dialog and an SDK
 * wrapper. The order is onCreate → checkApkUpdate → (network settings and onActivityResult if
 * offline) → AutoUpdateAPK callback → initEngine, which shows the splash and installs the engine
 * view. Afterwards, loading and login events posted on the EventBus move the splash from progress
 * to a login button and finally to dismissal. Every lifecycle callback is also forwarded to
 * SDKManager, and the game engine receives resume and pause only once it exists.
 */
package zykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import zykj.common.SDKManager;
import zykj.utils.LogUtils;
import zykj.utils.SPUtils;

public class MainActivity extends Activity {

    public static final String TAG = "MainActivity";


    /**
     * Request code passed to the network settings screen; onActivityResult matches it to run the
     * update check again.
     */
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * Created in onCreate but shown only by initEngine; every splash event handler below assumes
     * it is non-null.
     */
    public SplashDialog mSplashDialog;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Last percent received from a loading event; the value 100 switches the splash to the login
     * step.
     */
    private int mPercent = 0;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; events posted before this call do not reach the
        // @Subscribe handlers below.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content is set; setContentView is only
        // called later, in initEngine.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        JSBridge.mMainActivity = this;
        /** 记录第一次启动app **/
        boolean is_first_launch = SPUtils.contains(this, "is_first_launch");
        if (!is_first_launch) {
            String content = "{'step':'0','name':'打开app','flavor':'mi'}";
            JSBridge.onEventObject("um_plus_game_reg", content);
        }
        mSplashDialog = new SplashDialog(this);
        mContext = this;
        // Starting the engine is deferred to the update-check callback, so nothing game-related
        // exists yet when onCreate returns.
        checkApkUpdate(this);

        SDKManager.onCreate(this);

    }

    //启动游戏引擎
    public void initEngine() {
        mSplashDialog.showSplash();

        String defCode = Utils.getAppVersionCode(mContext);
        // The clear flag defaults to true, so the first run always clears; the update callback and
        // the splash retry button set it back to true.
        boolean isClear = (boolean) SPUtils.get(this, APP_KEY_CLEAR, true);
        String strOldCode = (String) SPUtils.get(this, APP_KEY_VERSION, "");
        // 需要清数据缓存
        if (isClear || !strOldCode.equals(defCode)) {
            mSplashDialog.showTextTip("正在检查数据文件，请耐心等待");
            DataCleanManager.cleanCustomCache("/data/data/" + getPackageName() + "/LayaCache/appCache");
            SPUtils.put(this, APP_KEY_CLEAR, false);
            SPUtils.put(this, APP_KEY_VERSION, defCode);
        }


        // The runtime proxy and the options are set before game_plugin_init so that the engine
        // starts with them.
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl", "https://res.game-studio.example/game/index_xiaomi.html");
        mPlugin.game_plugin_init(1);
        View view = mPlugin.game_plugin_get_view();

        // The engine's view becomes the activity's whole content; the splash dialog stays above it
        // until it is dismissed.
        setContentView(view);
    }

    public static String APP_KEY_CLEAR = "APP_KEY_CLEAR";
    public static String APP_KEY_VERSION = "APP_KEY_VERSION";


    /**
     * When GameConfig.CheckNetwork is false this returns true without looking. On API 23 and above
     * the active network must exist, be available and be connected; below that it must exist and
     * be connected.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public boolean isOpenNetwork(Context context) {
        boolean isAvailable = true;
        if (!GameConfig.CheckNetwork)
            return isAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            isAvailable = false;
            if (cm.getActiveNetworkInfo() == null) {
            } else if (!cm.getActiveNetworkInfo().isAvailable()) {
            } else if (!cm.getActiveNetworkInfo().isConnected()) {// 不可用
            } else
                isAvailable = true;
            return isAvailable;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected())
            isAvailable = false;
        return isAvailable;
    }

    /**
     * 设置网络
     **/
    public void settingNetwork(final Context context, final int netType) {
        // The "yes" button opens wireless settings with startActivityForResult using netType, so
        // onActivityResult re-runs the check; the "no" button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = null;
                    //判断手机系统的版本  即API大于10 就是3.0或以上版本
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, netType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        Dialog dialog = builder.create();
        // Neither outside touches nor the back key dismiss, so the user must pick a button and the
        // app never sits with nothing started.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.onWindowFocusChanged(hasFocus);
        // Immersive flags are cleared by the system when focus is lost, so they are applied again
        // each time focus returns; IMMERSIVE_STICKY needs API 19.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


    /**
     * A result of 1 starts the engine. Any other result marks the cache for clearing on the next
     * start and finishes the activity.
     */
    public void checkApkUpdate(final Context context) {
        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer i) {
                if (i == 1)
                    initEngine();
                else {
                    SPUtils.put(context, APP_KEY_CLEAR, true);
                    finish();
                }
            }
        });
    }

    /**
     * 检查apk是否是最新的，配合  onActivityResult() 一起使用
     */
    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        // When offline, AutoUpdateAPK is not created and the callback is not called; the retry
        // from onActivityResult goes through the one-argument overload, which supplies its own
        // callback.
        if (!isOpenNetwork(context)) {
            settingNetwork(context, AR_CHECK_UPDATE);
            return;
        }
        LogUtils.e("==============Java流程 checkApkUpdate");
        // The update result arrives only through the callback passed to this constructor.
        new AutoUpdateAPK(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                LogUtils.e(">>>>>>>>>>>>>>>>>>");
                callback.onReceiveValue(integer);
            }
        });
    }

    @Override
    public void onResume() {
        SDKManager.onResume(this);
        // mPlugin stays null until initEngine runs, so lifecycle calls before the update check
        // completes skip the engine.
        if (mPlugin != null) {
            mPlugin.game_plugin_onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        SDKManager.onPause(this);
        if (mPlugin != null) {
            mPlugin.game_plugin_onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        SDKManager.onDestroy(this);
        EventBus.getDefault().unregister(this);
        // The engine and proxy references are simply dropped; no engine shutdown call is made
        // here.
        if (mPlugin != null) {
            mPlugin = null;
        }
        if (mProxy != null) {
            mProxy = null;
        }
        // The splash is dismissed and released only if it is showing; otherwise the reference is
        // kept.
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        SDKManager.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        SDKManager.onStop(this);
        super.onStop();
    }

    @Override
    public void onRestart() {
        SDKManager.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKManager.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * act 调用结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK first. The update check is repeated whatever resultCode is,
        // so returning from settings while still offline shows the settings dialog again.
        SDKManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AR_CHECK_UPDATE)
            checkApkUpdate(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*******************************************************************************************
     ********************************* 以下为游戏登陆初始化通讯 ************************************
     *******************************************************************************************/

    private void alertUserAgreement() {
        // Does the same as the login event handler: it asks the SDK to log in.
        SDKManager.onLogin(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.login msg) {
        SDKManager.onLogin(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.logOut msg) {
        SDKManager.logout(this);
    }

    /**
     * 登录界面逻辑
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.setLoginView msg) {
        // Showing hides the progress bar and tips and reveals the login button. Hiding sets the
        // splash to 100 percent, which queues its dismissal through handler message 1.
        if (msg.isShow) {
            mSplashDialog.showTextLogin(true);
            mSplashDialog.show();
        } else {
            mSplashDialog.setPercent(100);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.loading msg) {
        mPercent = msg.mPercent;
        // At 100 the login starts and setLoginView(true) is posted; since this handler runs on the
        // main thread, EventBus's MAIN mode delivers it right away. Removing messages 0 and 2
        // stops the tip ticker and the 10-second retry-button timer.
        if (mPercent == 100) {
            alertUserAgreement();
            EventBus.getDefault().post(new EventCore.setLoginView(true));
            mSplashDialog.mSplashHandler.removeMessages(0);
            mSplashDialog.mSplashHandler.removeMessages(2);
        } else {
            mSplashDialog.setPercent(mPercent);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.setFontColor event) {
        // Color.parseColor throws on a string it cannot parse, and nothing here catches it.
        mSplashDialog.setFontColor(Color.parseColor(event.mColor));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.setTips event) {
        // The JSON array is copied into strings; on JSONException the splash keeps its previous
        // tips. An empty array gives an empty list, which the tip ticker then skips.
        String[] tips = null;
        try {
            tips = new String[event.mTips.length()];
            for (int i = 0; i < event.mTips.length(); i++) {
                tips[i] = event.mTips.getString(i);
            }
            mSplashDialog.setTips(tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.bgColor event) {
        mSplashDialog.setBackgroundColor(Color.parseColor(event.mColor));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.hideSplash event) {
        // The dismissal is delayed, if needed, so that the splash stays up for its minimum display
        // time.
        mSplashDialog.dismissSplash();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.showTextInfo event) {
        mSplashDialog.showTextInfo(event.mShow);
    }

    /**
     * 支付界面逻辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCore.onPayment msg) {
        SDKManager.onPayment(this, msg.mInfo);
    }
}
