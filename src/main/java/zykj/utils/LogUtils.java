/*
 * Wraps android.util.Log so each message is prefixed with the calling class, method and line, and
 * is tagged by default with the caller's source file name. Every public logging method first
 * checks the isDebug switch, then compares the fixed LEVEL against its own level, then reads the
 * caller's stack frame and passes it to getDefaultTag and getLogInfo to build the tag and prefix.
 * The two-argument overloads use the given tag unless it is null or empty.
 */
package zykj.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static boolean isDebug = true; //有时候我们需要打印Log，但是又不想让它显示在正式版的时候，可以自己加一个开关
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    /**
     * Each method logs only when LEVEL is at most its own level. With LEVEL at VERBOSE (1) all
     * five levels log; setting it to WARN (4) would leave only w and e, since the check 4 <= 2
     * fails for d.
     */
    public static final int LEVEL = VERBOSE;
    public static final String SEPARATOR = ",";

    public static void v(String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= VERBOSE) {
            // Frame 3 is read as the direct caller of v, because frames 0 to 2 are taken up by the
            // stack-reading calls and by this method. Calling v through another helper would shift
            // the reported location to that helper.
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.v(getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void v(String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= VERBOSE) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            // A null or empty tag falls back to the caller's file name, so v(null, msg) is tagged
            // the same as v(msg).
            Log.v(!TextUtils.isEmpty(tag) ? tag : getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void d(String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= DEBUG) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.d(getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void d(String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= DEBUG) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.d(!TextUtils.isEmpty(tag) ? tag : getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void i(String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= INFO) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.i(getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void i(String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= INFO) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.i(!TextUtils.isEmpty(tag) ? tag : getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void w(String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= WARN) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.w(getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void w(String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= WARN) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.w(!TextUtils.isEmpty(tag) ? tag : getDefaultTag(e), getLogInfo(e) + msg);
        }

    }

    public static void e(String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= ERROR) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.e(getDefaultTag(e), getLogInfo(e) + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (LEVEL <= ERROR) {
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            Log.e(!TextUtils.isEmpty(tag) ? tag : getDefaultTag(e), getLogInfo(e) + msg);
        }
    }

    /**
     * Keeps the text before the first dot of the caller's source file name, so "MainActivity.java"
     * gives "MainActivity". A name with no dot is returned whole.
     */
    public static String getDefaultTag(StackTraceElement stackTraceElement) {
        String fileName = stackTraceElement.getFileName();
        String stringArray[] = fileName.split("\\.");
        return stringArray[0];
    }

    /**
     * Builds the prefix put in front of each message, such as "[
     * className=com.example.Main,methodName=onCreate,lineNumber=42 ] ". The trailing space lets
     * the message text follow the prefix directly.
     */
    public static String getLogInfo(StackTraceElement stackTraceElement) {
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ ");
        stringBuilder.append("className=");
        stringBuilder.append(className).append(",");
        stringBuilder.append("methodName=");
        stringBuilder.append(methodName).append(",");
        stringBuilder.append("lineNumber=");
        stringBuilder.append(lineNumber);
        stringBuilder.append(" ] ");
        return stringBuilder.toString();
    }

    /**
     * Throwing here keeps the class static-only, even if the constructor is reached through
     * reflection.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
}
