// Stand-in for the game-service SDK's purchase description.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String mCpOrderId;
    private String mCpUserInfo;
    private String mPurchaseName;
    private int mAmount;
    private int mCount;

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        mCpUserInfo = cpUserInfo;
    }

    public void setPurchaseName(String purchaseName) {
        mPurchaseName = purchaseName;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
