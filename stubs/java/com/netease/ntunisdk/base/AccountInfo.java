/*
 * Stand-in for the channel SDK's account record (NetEase UniSDK; the SDK can't be had). Only a
 * type: the stand-in has no friend queries to answer with accounts.
 */
package com.netease.ntunisdk.base;

public class AccountInfo {
}
