/*
 * Builds, in code, a dimmed full-screen overlay with a centred card offering two stacked choices,
 * a guest button and a phone-or-account button, under a hard-coded Chinese title and a thin rule.
 * The constructor stores the activity, then runs initBase for the root and initView for the
 * children, whose RelativeLayout rules read sibling ids, so each id is set before it is
 * referenced. Ids and drawables are looked up by name through XDHelper.getIdentifier, using
 * several of the same id names as TxwyLoginThirdLayout. Two config flags choose the second
 * button's label; no listeners are set here.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyTapLoginLayout extends RelativeLayout {

    /**
     * Read by every builder method; it is assigned in the constructor before initBase and initView
     * run.
     */
    Activity activity;

    public TxwyTapLoginLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initBase();
        initView();
    }

    private void initBase() {
        // ARGB black with alpha 0x80, about half opacity, so the screen behind stays visible but
        // dimmed.
        setBackgroundColor(0x80000000);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initView() {
        RelativeLayout contentLayout = new RelativeLayout(activity);
        // Card of 1000 by 670 in the values passed to TxwyLayout.L1080P, centred in the root; all
        // later views except the final FrameLayout go inside it.
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(activity, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        TextView textView = new TextView(activity);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = TxwyLayout.L1080P.h(65);
        // A fixed literal id, set before the rule and the guest button below add BELOW rules
        // against it.
        textView.setId(101010);
        textView.setText("选择登录方式");
        textView.setTextColor(0xFF383838);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(50));
        contentLayout.addView(textView, titleParams);

        View lineview1 = new View(activity);
        // A 1-pixel rule 38 below the title with 50 side margins; no other view is placed relative
        // to it.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineParams.addRule(RelativeLayout.BELOW, textView.getId());
        lineParams.topMargin = TxwyLayout.L1080P.h(38);
        lineParams.leftMargin = TxwyLayout.L1080P.h(50);
        lineParams.rightMargin = TxwyLayout.L1080P.h(50);
        lineview1.setBackgroundColor(0xFF888888);
        contentLayout.addView(lineview1, lineParams);

        RelativeLayout gusetLayout = getBtnGuesttLayout();
        gusetLayout.setId(XDHelper.getIdentifier(activity, "login_guest_btn_layout_id", "id"));
        LayoutParams guestParams = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        // The guest button is anchored to the title, not the rule, so its 100 top margin is
        // measured from the title's bottom and clears the rule at 38.
        guestParams.addRule(RelativeLayout.BELOW, textView.getId());
        guestParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        guestParams.topMargin = TxwyLayout.L1080P.h(100);
        contentLayout.addView(gusetLayout, guestParams);

        RelativeLayout phoneLayout = getBtnPhoneLayout();
        phoneLayout.setId(XDHelper.getIdentifier(activity, "login_account_btn_layout_id", "id"));
        LayoutParams phoneParams = new LayoutParams(TxwyLayout.L1080P.w(794), TxwyLayout.L1080P.h(136));
        // 62 below the guest button; the guest layout's id is set before this rule reads
        // gusetLayout.getId().
        phoneParams.addRule(RelativeLayout.BELOW, gusetLayout.getId());
        phoneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phoneParams.topMargin = TxwyLayout.L1080P.h(62);
        contentLayout.addView(phoneLayout, phoneParams);

        // An empty FrameLayout covering the whole root, added last so it draws above the card.
        FrameLayout frameLayout = new FrameLayout(activity);
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(activity, "fl_content", "id"));
        addView(frameLayout, frameParams);
    }

    /**
     * 游客登录
     */
    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // Gravity.CENTER centres the icon-and-label group inside the 794 by 136 button, and the
        // icon's 50 right margin is the gap before the label placed RIGHT_OF it.
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_guest_bg", "drawable"));
        ImageView guestLoginImg = new ImageView(activity);
        LayoutParams imgParams = new LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgParams.rightMargin = TxwyLayout.L1080P.w(50);
        guestLoginImg.setId(XDHelper.getIdentifier(activity, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_guest_icon", "drawable"));
        layout.addView(guestLoginImg, imgParams);
        TextView textViewGuest = new TextView(activity);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, guestLoginImg.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewGuest.setId(104104);
        textViewGuest.setText("游客登录");
        textViewGuest.setTextColor(0xFFEEEAEA);
        textViewGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewGuest, textParams);
        return layout;
    }

    /**
     * 手机或账号登录
     */
    private RelativeLayout getBtnPhoneLayout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // Built like the guest button, with its own background, icon and orange-toned label
        // colour.
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(XDHelper.getIdentifier(activity, "v4_txwy_tap_login_phone_bg", "drawable"));

        ImageView phoneLoginImg = new ImageView(activity);
        LayoutParams imgParams = new LayoutParams(TxwyLayout.L1080P.w(64), TxwyLayout.L1080P.h(64));
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.rightMargin = TxwyLayout.L1080P.w(50);
        phoneLoginImg.setId(XDHelper.getIdentifier(activity, "iv_login", "id"));
        phoneLoginImg.setImageResource(XDHelper.getIdentifier(activity, "txwy_tap_phone_icon", "drawable"));
        layout.addView(phoneLoginImg, imgParams);

        TextView textViewXD = new TextView(activity);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, phoneLoginImg.getId());
        String openTapLoginView = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");
        String openTapLoginViewForCheck = XDHelper.getThirdParty(activity, "txwy_open_tap_for_check");
        // The account-login label is used only when both flags are exactly "true"; if either is
        // missing (null) or holds any other value, the phone-login label is shown.
        if (TextUtils.equals("true", openTapLoginViewForCheck) && TextUtils.equals("true", openTapLoginView)) {
            textViewXD.setText("账号登录");
        } else {
            textViewXD.setText("手机登录");
        }
        textViewXD.setTextColor(0xFFFF6601);
        textViewXD.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(46));
        layout.addView(textViewXD, textParams);
        return layout;
    }

}
