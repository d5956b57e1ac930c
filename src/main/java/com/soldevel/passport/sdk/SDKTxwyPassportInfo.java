/*
 * A fixed snapshot of the account. getPassportInfo fills it from the stored preferences, so it
 * does not change after a later sign-in or sign-out.
 */
package com.soldevel.passport.sdk;

/**
 * The signed-in account, as sign-in keeps it: uid 0 and empty values when no one is signed in.
 */
public class SDKTxwyPassportInfo {

    public final int uid;
    public final String username;
    public final String token;
    /**
     * The way the account signed in: guest, txwy, facebook, google, twitter, phonenumber, ...
     */
    public final String inType;
    public final String guid;

    public SDKTxwyPassportInfo(int uid, String username, String token, String inType, String guid) {
        this.uid = uid;
        this.username = username;
        this.token = token;
        this.inType = inType;
        this.guid = guid;
    }
}
