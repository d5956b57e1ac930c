/*
 * Each method starts one kind of sign-in. Those that need credentials get the page's values as
 * given (uname and pwd, sid and bind, username and vcode); guest and the social logins take none.
 */
package com.soldevel.passport.xdsdk;

/**
 * The ways to sign in that the phone/HTML login page asks for (comet://sdk_web_login).
 */
public interface IWebLoginListener {
    void userLogin(String uname, String pwd);

    void tokenLogin(int sid, String bind);

    void guestLogin();

    void facebookLogin();

    void twitterLogin();

    void googleLogin();

    void cellphone(String username, String vcode);
}
