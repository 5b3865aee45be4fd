// Part of the analytics SDK's small working replacement (see TalkingDataSDK).
package com.tendcloud.tenddata;

public enum TalkingDataProfileType {
    REGISTERED
}
