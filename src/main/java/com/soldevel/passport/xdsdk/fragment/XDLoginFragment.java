package com.soldevel.passport.xdsdk.fragment;

import android.widget.Button;

/**
 * The account form of the sign-in screen: name, password, and btnSubmit signing in with them.
 */
public class XDLoginFragment extends BaseFragment {

    Button btnSubmit;

    // TODO(issue 5): onCreateView: the form; btnSubmit signs in through CometPassport.signIn.
}
