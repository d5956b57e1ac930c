/*
 * Implemented by fragments that want the back key before their stack pops.
 */
package com.soldevel.passport.xdsdk.fragment;

/**
 * A fragment that handles the back key itself; true when it took it.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
