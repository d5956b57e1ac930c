/*
 * Shows the terms text in a scrolling area above one button that pops this fragment off its
 * fragment manager's back stack. The isUserCenter argument, read in onCreateView, picks the
 * button's label and decides whether onBackPressed lets BackHandlerHelper pop the stack.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;

/**
 * The terms of the sign-in screen; with the argument "isUserCenter" true, opened for reading only.
 * Shown at the start, they are agreed to with their button, and the back key does not pass them.
 */
public class XDTermsFragment extends BaseFragment implements FragmentBackHandler {

    private boolean isUserCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // A missing arguments bundle counts as false, so the terms open in their sign-in mode.
        isUserCenter = getArguments() != null && getArguments().getBoolean("isUserCenter", false);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFFFFFFFF);
        page.setClickable(true);
        ScrollView scroll = new ScrollView(activity);
        TextView terms = new TextView(activity);
        terms.setText(XDHelper.getIdentifier(activity, "TERMS_TEXT", "string"));
        terms.setTextColor(0xFF383838);
        scroll.addView(terms);
        // Height 0 with weight 1 lets the scroll area take all the room the button leaves.
        page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button button = new Button(activity);
        button.setText(XDHelper.getIdentifier(activity, isUserCenter ? "TERMS_CLOSE" : "TERMS_AGREE", "string"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        page.addView(button);
        return page;
    }

    @Override
    public boolean onBackPressed() {
        // In sign-in mode, true tells BackHandlerHelper the key was taken, so nothing pops; in
        // reading mode, false lets it pop the stack and close the terms.
        return !isUserCenter;
    }
}
