package com.soldevel.passport.xdsdk.fragment;

/**
 * The terms of the sign-in screen; with the argument "isUserCenter" true, opened for reading only.
 */
public class XDTermsFragment extends BaseFragment {

    // TODO(issue 5): onCreateView: the terms and their buttons.
}
