package zykj;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvafen.wujin.mi.R;

import org.junit.Test;

/**
 * The start: runs the app in its host here (Robolectric) and prints what the screen holds.
 * Not picked up by the default test run; start it with `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        System.out.println("update check reads " + GameConfig.ApkUpdateUrl);
        launch();
        View content = activity.findViewById(android.R.id.content);
        System.out.println("content view: " + ((android.view.ViewGroup) content).getChildAt(0));
        System.out.println("splash showing: " + activity.mSplashDialog.isShowing());
        TextView tips = splashView(R.id.tipsView);
        ProgressBar progress = splashView(R.id.pb_loading);
        System.out.println("splash tip: " + tips.getText() + ", progress: " + progress.getProgress() + "%");
        for (String line : logs("ConchJNI")) {
            System.out.println("ConchJNI: " + line);
        }
        for (String line : logs("TalkingData")) {
            System.out.println("TalkingData: " + line);
        }
    }
}
