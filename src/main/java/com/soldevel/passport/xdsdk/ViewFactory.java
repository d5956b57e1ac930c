/*
 * Chooses the sign-in screen's root view from a TypeView value.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.view.View;

import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TXWYLoginEntraceRelativeLayout;

/**
 * The sign-in screen's layout on the wegames platform: the third-party layout for the Japanese
 * build, the main login entrance otherwise.
 */
public class ViewFactory {

    public enum TypeView {
        JP_RO_LOGIN, MAIN_LOGIN
    }

    public static View getLoginLayout(Activity activity, TypeView type) {
        // Only JP_RO_LOGIN gets the "third" content view from BaseLayout. MAIN_LOGIN, and a null
        // type, get a new TXWYLoginEntraceRelativeLayout.
        if (type == TypeView.JP_RO_LOGIN) {
            return BaseLayout.getContentView(activity, "third");
        }
        return new TXWYLoginEntraceRelativeLayout(activity);
    }
}
