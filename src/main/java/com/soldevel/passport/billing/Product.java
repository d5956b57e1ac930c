/*
 * Holds one pending purchase: the server, mark, product and level it was made with, and the
 * listener to tell. The fields are package-private, so other billing classes in this package read
 * and fill them directly.
 */
package com.soldevel.passport.billing;

import com.soldevel.passport.sdk.SDKTxwyPassport;

/**
 * mOrderId is not a constructor argument; getOrderID fills it from the server reply.
 */
public class Product {
    String mSvrID;
    String mMark;
    String mProductID;
    int mLevel;
    String mOrderId;
    SDKTxwyPassport.PaymentListener mListener;

    public Product(String svrID, String mark, String productID, int level, SDKTxwyPassport.PaymentListener listener) {
        mSvrID = svrID;
        mMark = mark;
        mProductID = productID;
        mLevel = level;
        mListener = listener;
    }

}
