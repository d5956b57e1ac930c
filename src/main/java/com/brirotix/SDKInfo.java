/*
 * Gives the game the signed-in account under its own type. The constructor hands every value
 * straight to SDKTxwyPassportInfo.
 */
package com.brirotix;

import com.soldevel.passport.sdk.SDKTxwyPassportInfo;

/**
 * The signed-in account as SDKApi hands it to the game; the same values as SDKTxwyPassportInfo.
 */
public class SDKInfo extends SDKTxwyPassportInfo {

    public SDKInfo(int uid, String username, String token, String inType, String guid) {
        super(uid, username, token, inType, guid);
    }
}
