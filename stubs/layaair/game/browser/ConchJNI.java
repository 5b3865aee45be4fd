// Stand-in for the game engine's script bridge: the script that the app hands to the game is
// written to the Android log (tag "ConchJNI") instead of being run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static final String TAG = "ConchJNI";

    public static void RunJS(String script) {
        Log.i(TAG, script);
    }
}
