/*
 * Holds only an order type, written through setType.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.data;

/**
 * 订单，由 Gson 填充
 */
public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
