/*
 * Gates Android logging behind one static switch. Each of the four level methods passes its
 * message to Log only while debugEnabled is true, and the switch stays false until
 * setDebugEnabled(true) is called or the public field is written directly.
 */
package g.a.a.a.a.support;

import android.util.Log;

public class DebugLog {

    public static void setDebugEnabled(boolean open) {
        debugEnabled = open;
    }

    public static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }
    public static void info(String tag,String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.w(tag, msg);
        }
    }
    public static void error(String tag,String msg) {
        if (isDebugEnabled()) {
            Log.e(tag, msg);
        }
    }
}
