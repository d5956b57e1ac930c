/*
 * Stand-in for the channel SDK's order (NetEase UniSDK, whose billing can't be had). Products are
 * registered by id with their price; an order can only be made for a registered product. The
 * stand-in's SDK answers every order unpaid unless a test's own call lets the buyer pay.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;

public class OrderInfo {
  public static final int ORDER_STATUS_UNPAID = 1;
  public static final int ORDER_STATUS_CHECK_OK = 2;

  static final HashMap<String, Float> s_prices = new HashMap<String, Float>();

  private String orderId, orderEtc, orderDesc, errReason = "";
  private int count, status;

  public OrderInfo(String productId) {
    if (!hasProduct(productId))
      throw new IllegalArgumentException("product not registered: " + productId);
  }

  public static void regProduct(String productId, String productName, float price, int rate) {
    s_prices.put(productId, price);
  }

  public static void regProduct(String productId, String productName, float price, int rate,
                                HashMap<String, String> extras) {
    regProduct(productId, productName, price, rate);
  }

  public static boolean hasProduct(String productId) {
    return s_prices.containsKey(productId);
  }

  public void setOrderId(String orderId) { this.orderId = orderId; }

  public void setOrderEtc(String orderEtc) { this.orderEtc = orderEtc; }

  public void setOrderDesc(String orderDesc) { this.orderDesc = orderDesc; }

  public void setCount(int count) { this.count = count; }

  public String getOrderId() { return orderId; }

  public int getOrderStatus() { return status; }

  public String getOrderErrReason() { return errReason; }

  void setStatus(int status, String reason) {
    this.status = status;
    errReason = reason;
  }
}
