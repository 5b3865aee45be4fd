// Small working replacement for the engine's update check: it reads the version file at
// zykj.GameConfig.ApkUpdateUrl off the main thread, takes the text of its <version> element and
// compares it part by part with zykj.GameConfig.AppVersion. On the main thread it answers 1 when
// that version is not newer, 0 when it is newer and -1 when the file can't be read. It downloads
// nothing: GameConfig.IsHandleUpdateAPK is "1", the app handles a new APK itself.
package layaair.autoupdateversion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zykj.GameConfig;
import zykj.network.HttpUtils;

public class AutoUpdateAPK {
    private static final Pattern VERSION = Pattern.compile("<version>\\s*([^<]*?)\\s*</version>");

    public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = check();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceiveValue(result);
                    }
                });
            }
        }).start();
    }

    private static int check() {
        try {
            Matcher matcher = VERSION.matcher(HttpUtils.readAll(new URL(GameConfig.ApkUpdateUrl).openStream()));
            if (!matcher.find()) {
                return -1;
            }
            return isNewer(matcher.group(1), GameConfig.AppVersion) ? 0 : 1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean isNewer(String remote, String local) {
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
            int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
