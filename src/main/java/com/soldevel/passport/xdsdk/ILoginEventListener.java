/*
 * Implemented by the screen that shows sign-in; stopService receives the text to put in front of
 * the player.
 */
package com.soldevel.passport.xdsdk;

/**
 * Sign-in events the sign-in screen shows: the server's stop-service message.
 */
public interface ILoginEventListener {
    void stopService(String message);
}
