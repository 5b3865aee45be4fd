/*
 * Exposes static entry points for the game script and answers the script through ConchJNI.RunJS.
 * Most UI calls become EventCore events on the default EventBus, and onlogin stores server
 * addresses in GameConfig. The HTTP helpers pass requests to HttpUtils and then call a named
 * script function with the result. Methods that need a Context or start activities rely on
 * mMainActivity being set first, and openWebview moves to the main thread through m_Handler.
 */
package zykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import zykj.common.ReporterManager;
import zykj.common.SDKManager;
import zykj.network.HttpCallbackStringListener;
import zykj.network.HttpUtils;

public class JSBridge {
    /**
     * Serves as the Context for version lookups, event reporting, HTTP calls, getPackageName and
     * opening web pages, so it must be assigned before any of those run.
     */
    public static Activity mMainActivity = null;
    public static Activity mWebActivity = null;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * calls the bridge.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static String getFlavor() {
        return "mi";
    }
    public static void log(String str) {
        System.out.println("zykj---------------" + str);
    }
    public static void bgColor(String color) {
        EventBus.getDefault().post(new EventCore.bgColor(color));
    }
    public static void setFontColor(String color) {
        EventBus.getDefault().post(new EventCore.setFontColor(color));
    }
    public static void setTips(JSONArray tips) {
        EventBus.getDefault().post(new EventCore.setTips(tips));
    }
    public static void loading(int value) {
        EventBus.getDefault().post(new EventCore.loading(value));
    }
    public static void showTextInfo(boolean show) {
        EventBus.getDefault().post(new EventCore.showTextInfo(show));
    }
    public static void hideSplash() {
        EventBus.getDefault().post(new EventCore.hideSplash());
    }
    public static void submitRoleData(String args) {
    }
    // 获取版本号
    public static String getVersionCode() {
        return Utils.getAppVersionCode(mMainActivity);
    }
    public static String getVersionName() {
        return Utils.getAppVersionName(mMainActivity);
    }
    public static void initAd() {
        // Calls GameMain.onInitAD in the script and passes the version code as a single-quoted
        // string literal.
        ConchJNI.RunJS("GameMain.onInitAD('" + Utils.getAppVersionCode(mMainActivity) + "')");
    }
    public static void showAd(String adInfo) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    public static void onUserAgreed(Boolean value) {
    }
    public static void onEventObject(final String event, String parametersJson) {
        // The JSON is parsed separately for each consumer, so each one gets its own JSONObject.
        // Text that fails to parse reaches both consumers as null.
        ReporterManager.onEventObject(mMainActivity, event, getJson(parametersJson));
        SDKManager.onEventObject(mMainActivity, event, getJson(parametersJson));
    }
    public static void onlogin(JSONObject value) {
        try {
            // getString throws when a key is missing, which stops the reading at that point.
            // Without login_url neither address changes, and without query_order_url only
            // AppLoginUrl is updated.
            GameConfig.AppLoginUrl = value.getString("login_url");
            GameConfig.AppOrderUrl = value.getString("query_order_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void onPayment(JSONObject value) {
        EventBus.getDefault().post(new EventCore.onPayment(value));
    }
    public static void onlogOut(JSONObject value) {
        // The argument is never read; only the logOut signal is posted.
        EventBus.getDefault().post(new EventCore.logOut());
    }
    public static void openWebview(final String url) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The Intent is built inside the runnable, so the activity starts on the main
                // thread. The address goes in the url extra, the same key AgreementActivity uses.
                Intent in = new Intent(mMainActivity,WebActivity.class);
                in.putExtra("url",url);
                mMainActivity.startActivity(in);
            }
        });
    }

    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject(jsonStr);
            // Copies only the top-level keys. Nested objects and arrays stay as JSONObject and
            // JSONArray values, and JSON null stays JSONObject.NULL. Any parse failure, including
            // text that is not an object, is printed and returns null.
            Iterator<String> keyIter= jsonObject.keys();
            String key;
            Object value ;
            Map<String, Object> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public static JSONObject getJson(String jsonStr) {
        try {
            // Returns null instead of throwing when the text is not a JSON object.
            return new JSONObject(jsonStr);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Turns an HTTP response into a literal that can be placed in a script call. Null becomes
     * null. Parsed objects, arrays, numbers, booleans and JSON null are emitted as JSON text,
     * while anything else, or text that fails to parse, is quoted as a string. For example,
     * {"a":1} stays {"a":1}, 42 stays 42, and hello becomes "hello" with quotes.
     */
    private static String toScriptValue(String response) {
        if (response == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(response).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean
                    || value == JSONObject.NULL) {
                return value.toString();
            }
        } catch (JSONException e) {
        }
        return JSONObject.quote(response);
    }
    public static void httpDoGet(final String url,final String callSucceed,final String callError) {
        HttpUtils.doGet(mMainActivity, url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                // On success the code calls callSucceed, or GameMain.doGet when no name is given,
                // in the form f('succeed', url, value). For example, callSucceed Game.onData with
                // url u and response 42 runs Game.onData('succeed','u',42). On error the third
                // argument is an empty string and the exception itself is not passed on.
                String value = toScriptValue(response);
                if(!TextUtils.isEmpty(callSucceed)) {
                    ConchJNI.RunJS(callSucceed + "('succeed','" + url + "'," + value + ")");
                }else {
                    ConchJNI.RunJS("GameMain.doGet('succeed','" + url + "'," + value + ")");
                }
            }
            @Override
            public void onError(Exception e) {
                if(!TextUtils.isEmpty(callError)) {
                    ConchJNI.RunJS(callError + "('error','" + url + "','')");
                }else {
                    ConchJNI.RunJS("GameMain.doGet('error','" + url + "','')");
                }
            }
        });
    }
    public static void httpDoPost(final String url,final String params,final String callSucceed,final String callError) {
        // params is converted before the request is made. Text that is not a JSON object gives a
        // null map, which is still handed to doPost.
        Map<String,Object> mapParams = getMapForJson(params);
        HttpUtils.doPost(mMainActivity, url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                // Uses the same callback scheme as httpDoGet, with GameMain.doPost as the default
                // function.
                String value = toScriptValue(response);
                if(!TextUtils.isEmpty(callSucceed)) {
                    ConchJNI.RunJS(callSucceed + "('succeed','" + url + "'," + value + ")");
                }else {
                    ConchJNI.RunJS("GameMain.doPost('succeed','" + url + "'," + value + ")");
                }
            }
            @Override
            public void onError(Exception e) {
                if(!TextUtils.isEmpty(callError)) {
                    ConchJNI.RunJS(callError + "('error','" + url + "','')");
                }else {
                    ConchJNI.RunJS("GameMain.doPost('error','" + url + "','')");
                }
            }
        }, mapParams);
    }
    public static String getPackageName() {
        // mMainActivity must be set, since a null activity throws NullPointerException here.
        return mMainActivity.getPackageName();
    }
}
