package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * The SDK's fragments, shown in the sign-in screen's fl_content.
 */
public class BaseFragment extends Fragment {
}
