/*
 * Two calls: requestVerifyCode passes the boolean isRequestVerifycode, and submit hands over the
 * code the player typed.
 */
package com.soldevel.passport.xdsdk;

/**
 * The captcha step of a sign-in: the passport server asks for a code, the captcha page submits it.
 */
public interface IVerifyListener {
    void requestVerifyCode(boolean isRequestVerifycode);

    void submit(String verifycode);
}
