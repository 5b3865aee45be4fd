// Plain stand-in for the game-service SDK's entry point (sign-in, billing, exit); the service
// itself is not rebuilt. Login answers 0 with a local account whose uid and session this stand-in
// makes, or a test's own call to setLoginCode sets another code and no account; payment answers unpaid (-18004) unless a test's own call to setPayCode sets another code;
// exit answers 10001.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    public static final int PAY_UNPAID = -18004;

    private static final MiCommplatform sInstance = new MiCommplatform();

    private int mPayCode = PAY_UNPAID;
    private int mLoginCode = 0;

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void setPayCode(int code) {
        mPayCode = code;
    }

    public void setLoginCode(int code) {
        mLoginCode = code;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (mLoginCode != 0) {
            listener.finishLoginProcess(mLoginCode, null);
            return;
        }
        String uid = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L));
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(mPayCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
