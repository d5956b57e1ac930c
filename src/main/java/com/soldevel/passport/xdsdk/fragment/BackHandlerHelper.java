/*
 * Gives the back key to the activity's fragments before the activity: handleBackPress walks the
 * fragment manager's list and, when no visible FragmentBackHandler takes the key, pops the back
 * stack.
 */
package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Hands the back key to the activity's fragments: the top visible one that handles it itself
 * (FragmentBackHandler) gets it first, else the back stack is popped.
 */
public class BackHandlerHelper {

    /**
     * True when a fragment took the back key or the back stack was popped; false when the
     * activity is to handle it.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Walks from the end of the list, where the latest added fragment sits, so the top one is
        // asked first; a handler that answers false lets the walk go on to the fragments beneath
        // it.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible() && fragment instanceof FragmentBackHandler
                    && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
