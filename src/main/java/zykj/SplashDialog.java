/*
 * Splash dialog that shows while the game engine loads: a random background, a progress bar with
 * rotating tip text, a retry button after 10 seconds and a login button at the end. MainActivity
 * drives it through setPercent, setTips, showSplash, dismissSplash and the text toggles. All timed
 * work runs on one main-looper handler with message codes: 0 ticks the tips and progress, 1
 * dismisses and records the first launch, 2 reveals retry, and 3 relaunches the app.
 */
package zykj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvafen.wujin.mi.R;

import org.greenrobot.eventbus.EventBus;

import zykj.utils.SPUtils;

public class SplashDialog extends Dialog {
	private View mLayout;
	private TextView mTipsView;
	private ProgressBar mLoading;
	private long mStartTime;
	/**
	 * Minimum display time in seconds; dismissSplash converts it to milliseconds.
	 */
	private long mleastShowTime = 2;
	/**
	 * Default tip list until setTips replaces it.
	 */
	private String[] mTips = {"引擎加载中"};
	private int mIndex = 0;
	private int mPercent = 0;
	private TextView mTxtReload;
	private TextView mTxtLogin;
	private Activity mActivity;

	public SplashDialog(Activity activity) {
		super(activity, R.style.Splash);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_dialog);
		mTipsView = (TextView) findViewById(R.id.tipsView);
		mLayout = findViewById(R.id.layout);
		mLoading = (ProgressBar) findViewById(R.id.pb_loading);
		mTxtReload = (TextView) findViewById(R.id.txtReload);
		mTxtReload.setVisibility(View.INVISIBLE);
		mTxtLogin = (TextView) findViewById(R.id.txtLogin);
		mTxtLogin.setVisibility(View.INVISIBLE);
		// Math.random() * 5 truncates to 0–4, so each of the five backgrounds is equally likely.
		switch ((int) (Math.random() * 5)) {
			case 0:
				mLayout.setBackgroundResource(R.drawable.logo0);
				break;
			case 1:
				mLayout.setBackgroundResource(R.drawable.logo1);
				break;
			case 2:
				mLayout.setBackgroundResource(R.drawable.logo2);
				break;
			case 3:
				mLayout.setBackgroundResource(R.drawable.logo3);
				break;
			case 4:
				mLayout.setBackgroundResource(R.drawable.logo4);
				break;
		}


		// Retry marks the cache for clearing, then relaunches one second later through message 3.
		mTxtReload.setOnClickListener(this::restartApp); // 重试
		mTxtLogin.setOnClickListener((v) -> {
			// 登陆进入游戏的按钮
			EventBus.getDefault().post(new EventCore.login());
		});

		// Shows the retry button after 10 seconds unless MainActivity removes message 2 first,
		// which it does when loading reaches 100.
		mSplashHandler.sendEmptyMessageDelayed(2, 10*1000);
		/** 记录第一次启动app **/
		boolean is_first_launch = SPUtils.contains(JSBridge.mMainActivity, "is_first_launch");
		if(!is_first_launch) {
			String content = "{'step':'1','name':'开始加载','flavor':'mi'}";
			JSBridge.onEventObject("um_plus_game_reg", content);
		}
	}

	private void restartApp(View view) {
		SPUtils.put(mActivity, MainActivity.APP_KEY_CLEAR, true);
		mSplashHandler.sendEmptyMessageDelayed(3, 1000);
	}

	public void setBackgroundColor(int color) {
		mLayout.setBackgroundColor(color);
	}

	public void setFontColor(int color) {
		mTipsView.setTextColor(color);
	}

	/**
	 * Progress never moves backwards. Example: at 40, setPercent(30) keeps 40, setPercent(70)
	 * moves to 70, and setPercent(100) sets 100 and queues the dismissal (message 1). The ticker
	 * is started only while the stored percent is still 0.
	 */
	public void setPercent(int percent) {
		if(mPercent > 100) 
			mPercent = 100;
		if (mPercent < 0) 
			mPercent = 0;
		if(mPercent == 0) 
			mSplashHandler.sendEmptyMessage(0);
		if(mPercent < percent)
				mPercent = percent;
		if (mPercent == 100) 
			mSplashHandler.sendEmptyMessage(1);
		System.out.println("=========================(" + mPercent + "%)");
	}

	public void setTips(String[] tips) {
		mTips = tips;
	}

	/**
	 * The start time is recorded even when the activity is finishing and nothing is shown, and
	 * dismissSplash measures from it.
	 */
	public void showSplash() {
		if (!mActivity.isFinishing()) {
			if (this.isShowing() == false)
			{
				this.show();
			}	
		}
		mStartTime = System.currentTimeMillis();
	}

	public void dismissSplash() {
		long current = System.currentTimeMillis();
		long cost = current - mStartTime;
		// Example: 500 ms after showSplash, dismissal is delayed 1500 ms so the splash stays up at
		// least 2 seconds; later than that it is dismissed at once.
		mSplashHandler.sendEmptyMessageDelayed(1, Math.max(0, mleastShowTime * 1000 - cost));
	}

	public void showTextTip(String value) {
		mTipsView.setText(value);
	}

	public void showTextLogin(boolean show) {
		mLoading.setVisibility(View.INVISIBLE);
		mTipsView.setVisibility(View.INVISIBLE);
		if (show)
			mTxtLogin.setVisibility(View.VISIBLE);
		else
			mTxtLogin.setVisibility(View.INVISIBLE);
	}

	public void showTextInfo(boolean show) {
		if (show)
			mTipsView.setVisibility(View.VISIBLE);
		else
			mTipsView.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Bound to the main looper, so every message updates views on the UI thread, whichever thread
	 * sent it.
	 */
	public Handler mSplashHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Stops ticking and does not reschedule once loading has reached 100.
				if (mPercent == 100)
					return;
				int size = mTips.length;
				if (size > 0) {
					if (mIndex >= size)
						mIndex = 0;
					if (mPercent == 100)
						mPercent = 99;
					mLoading.setProgress(mPercent);
					mTipsView.setText(mTips[mIndex] + "(" + mPercent + "%)");
					mIndex++;
					// Each 500 ms tick shows the next tip and adds 1 percent, which is 2 percent
					// per second, up to 99.
					if (mPercent < 99) mPercent++;
				}
				// Reschedules only while the dialog is visible, so dismissal ends the 500 ms tick
				// chain.
				if(isShowing()){
					mSplashHandler.sendEmptyMessageDelayed(0, 500);
				}
					
				break;
			case 1:
				dismiss();
				// Writing the key here makes this the last step-2 event; steps 0 and 1 stop
				// repeating from the next start.
				boolean is_first_launch = SPUtils.contains(JSBridge.mMainActivity, "is_first_launch");
				if(!is_first_launch) {
					String content = "{'step':'2','name':'加载完成进入游戏','flavor':'mi'}";
					JSBridge.onEventObject("um_plus_game_reg", content);
					SPUtils.put(JSBridge.mMainActivity, "is_first_launch", true);
				}
				break;
			case 3:
				// 重新启动app
				Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getApplication().getPackageName());
				// CLEAR_TOP makes the launch intent reuse the existing task instead of stacking a
				// second copy of the launch activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
				break;
			case 2:
				// 检测10秒还没进入游戏就显示重试按钮
				mTxtReload.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
