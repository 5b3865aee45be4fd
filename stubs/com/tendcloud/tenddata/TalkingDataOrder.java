// Part of the analytics SDK's small working replacement (see TalkingDataSDK): an order and its items.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataOrder {
    private final String mOrderId;
    private final int mTotal;
    private final String mCurrencyType;
    private final List<String> mItems = new ArrayList<>();

    private TalkingDataOrder(String orderId, int total, String currencyType) {
        mOrderId = orderId;
        mTotal = total;
        mCurrencyType = currencyType;
    }

    public static TalkingDataOrder createOrder(String orderId, int total, String currencyType) {
        return new TalkingDataOrder(orderId, total, currencyType);
    }

    public TalkingDataOrder addItem(String id, String category, String name, int unitPrice, int amount) {
        mItems.add("{id=" + id + ", category=" + category + ", name=" + name + ", unitPrice=" + unitPrice
                + ", amount=" + amount + "}");
        return this;
    }

    @Override
    public String toString() {
        return "{orderId=" + mOrderId + ", total=" + mTotal + ", currencyType=" + mCurrencyType
                + ", items=" + mItems + "}";
    }
}
