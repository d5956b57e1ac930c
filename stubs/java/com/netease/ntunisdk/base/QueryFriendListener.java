/*
 * Stand-in for the channel SDK's friend-query listener (NetEase UniSDK; the SDK can't be had).
 * Only a marker: the stand-in has no friend queries to answer.
 */
package com.netease.ntunisdk.base;

public interface QueryFriendListener {
}
