/*
 * Shows the user agreement full screen and makes the app wait on the user's choice. Accepting
 * stores userAgreementResult as true through SPUtils, closes the screen and posts a
 * checkAndRequestPermission event on the default EventBus. Cancelling ends the whole process. Each
 * of the two document links opens WebActivity with the page address in its url extra.
 */
package zykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvafen.wujin.mi.R;

import org.greenrobot.eventbus.EventBus;

import zykj.utils.SPUtils;

public class AgreementActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement);
        Window window = getWindow();
        // Zero decor padding together with MATCH_PARENT width and height stretches the layout over
        // the whole window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setFinishOnTouchOutside(true);
        initEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onSubmitClicked(View v) {
        // The flag is written before the activity finishes and before the permission event goes
        // out.
        SPUtils.put(this,"userAgreementResult",true);
        finish();
        EventBus.getDefault().post(new EventCore.checkAndRequestPermission());
    }

    private void openUserAgreement(View v) {
        Intent in = new Intent(this,WebActivity.class);
        in.putExtra("url","https://cdn.game.example/zcxy.html");
        startActivity(in);
    }

    private void openPrivacyPolicy(View v) {
        Intent in = new Intent(this,WebActivity.class);
        in.putExtra("url"," https://cdn.game.example/ysxy.html");
        startActivity(in);
    }

    public void initEvent() {
        findViewById(R.id.tv_submit).setOnClickListener(v -> onSubmitClicked(v));
        // Cancel kills the process itself rather than only this activity, so nothing continues
        // without the user's agreement.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> android.os.Process.killProcess(android.os.Process.myPid()));
        findViewById(R.id.txt_zcxy).setOnClickListener(v -> openUserAgreement(v));
        findViewById(R.id.txt_ysxy).setOnClickListener(v -> openPrivacyPolicy(v));
    }
}
