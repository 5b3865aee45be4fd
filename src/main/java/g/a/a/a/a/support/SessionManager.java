/*
 * Persists a session id in the SessionConfig SharedPreferences under the key SessionId. The static
 * helpers go through a singleton that is created when its holder class loads. When the singleton's
 * prefs or editor field is null, getPrefs and getEditor fetch them from DataSDK.application, so
 * that application must be set first.
 */
package g.a.a.a.a.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;

public class SessionManager {

    public SharedPreferences prefs = null;
    public SharedPreferences.Editor editor = null;

    public static class SingletonHolder {
        public static SessionManager getInstance() {
            return instance;
        }

        public static SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public static SharedPreferences getPrefs() {
        SharedPreferences prefs = getInstance().prefs;
        if (prefs == null) {
            prefs = DataSDK.application
                    .getSharedPreferences("SessionConfig", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static SharedPreferences.Editor getEditor() {
        SharedPreferences.Editor editor = getInstance().editor;
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }


    public static void saveSessionId(String sessionId) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("SessionId", sessionId);
        // commit writes synchronously before returning, and its success flag is ignored.
        editor.commit();
    }

    public static String getSessionId() {
        SharedPreferences prefs = getPrefs();
        // An id that was never saved reads back as an empty string, not null.
        return prefs.getString("SessionId", "");
    }

}
