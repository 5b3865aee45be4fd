/*
 * Groups the event types posted on the greenrobot EventBus between the bridge and the screens.
 * Each class that carries a payload keeps its constructor argument unchanged in a public field.
 * The empty classes are pure signals, where the type alone decides which subscriber runs.
 */
package zykj;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCore {
    public static class onPayment {
        public JSONObject mInfo;
        public onPayment(JSONObject info) {
            mInfo = info;
        }
    }
    public static class login {

    }
    public static class logOut {

    }
    public static class hideSplash {

    }
    public static class setLoginView {
        /**
         * The field is a boxed Boolean, but the constructor takes a primitive, so it is never null
         * when the event is built through that constructor.
         */
        public Boolean isShow;
        public setLoginView(boolean show) {
            isShow = show;
        }
    }
    public static class showTextInfo {
        public boolean mShow;
        public showTextInfo(boolean show) {
            mShow = show;
        }
    }
    public static class loading {
        public int mPercent;
        public loading(int value) {
            mPercent = value;
        }
    }
    public static class bgColor {
        public String mColor;
        public bgColor(String value) {
            mColor = value;
        }
    }
    public static class setFontColor {
        public String mColor;
        public setFontColor(String value) {
            mColor = value;
        }
    }
    public static class setTips {
        public JSONArray mTips;
        public setTips(JSONArray tips) {
            mTips = tips;
        }
    }
    /**
     * Posted by AgreementActivity after the user accepts the agreement.
     */
    public static class checkAndRequestPermission {}
}
