// Part of the analytics SDK's small working replacement (see TalkingDataSDK): a player's profile.
package com.tendcloud.tenddata;

public class TalkingDataProfile {
    private String mName;
    private TalkingDataProfileType mType;
    private Object mProperty1;
    private Object mProperty2;
    private Object mProperty3;

    public static TalkingDataProfile createProfile() {
        return new TalkingDataProfile();
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(TalkingDataProfileType type) {
        mType = type;
    }

    public void setProperty1(Object value) {
        mProperty1 = value;
    }

    public void setProperty2(Object value) {
        mProperty2 = value;
    }

    public void setProperty3(Object value) {
        mProperty3 = value;
    }

    @Override
    public String toString() {
        return "{name=" + mName + ", type=" + mType + ", property1=" + mProperty1
                + ", property2=" + mProperty2 + ", property3=" + mProperty3 + "}";
    }
}
