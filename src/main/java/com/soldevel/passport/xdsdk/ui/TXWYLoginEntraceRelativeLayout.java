/*
 * Builds a full-screen login entry screen in code, with no XML layout: a centered panel holding a
 * close button, a logo, social login buttons and a bottom row of guest and account entries, with
 * an empty FrameLayout stacked over everything. The constructor applies the background and
 * fill-parent params, then calls exactly one of two builders, chosen by Utils.isHorizontal. Each
 * builder resolves every drawable and view id by name through XDHelper.getIdentifier and takes
 * pixel sizes from TxwyLayout.L1080P's w and h. Both builders give equivalent views the same id
 * names, so code that looks views up by those names works in either orientation.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

/**
 * 登录界面
 */
@Deprecated
public class TXWYLoginEntraceRelativeLayout extends RelativeLayout{

    /**
     * The Activity passed in, used as the Context for every child view and for each resource and
     * id lookup.
     */
    private Activity context;

    public TXWYLoginEntraceRelativeLayout(Activity activity){
        super(activity);
        context = activity;
        initBase();
        // The orientation is read only here, at construction; nothing in this class rebuilds the
        // children afterwards.
        if(Utils.isHorizontal(activity)){
            initHorizontalView();
        }else{
            initPortraitView();
        }

    }

    private void initBase(){
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        // The view fills its parent in both directions.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Landscape variant: a 1000 by 670 panel whose first login button is Twitter or Facebook
     * depending on configuration, plus a terms line and an account entry that can be hidden.
     */
    private void initHorizontalView(){
        RelativeLayout mainLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        mainLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg","drawable"));
        mainLayout.setAlpha(0.97f);
        addView(mainLayout,layoutParams);

        //关闭
        RelativeLayout closeLayout = new RelativeLayout(context);
        // The btn_close id goes on this 76 by 76 container rather than on the 36 by 36 icon
        // centered inside it, so a lookup by that name returns the larger container.
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(76),TxwyLayout.L1080P.h(76));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        mainLayout.addView(closeLayout, layoutParams);

        ImageView closeImageButton = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImageButton.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImageButton, layoutParams);

        // logo
        ImageView logo = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(45);
        logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logo.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        mainLayout.addView(logo, layoutParams);

        //facebook or twitter
        String type = XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter");
        // Only the exact string "twitter" selects the Twitter button; any other value, including
        // null (TextUtils.equals accepts null), falls through to Facebook. Both buttons take the
        // same slot, 660 by 110 below the logo with a top margin of h(34), but carry different
        // ids.
        if(TextUtils.equals(type, "twitter")){
            //twitter
            ImageView twitter = new ImageView(context);
            layoutParams = new LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
            layoutParams.addRule(RelativeLayout.BELOW, logo.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = TxwyLayout.L1080P.h(34);
            twitter.setId(XDHelper.getIdentifier(context, "iv_twitter_login", "id"));
            twitter.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_twitter", "drawable"));
            mainLayout.addView(twitter, layoutParams);
        }else{
            ImageView facebook = new ImageView(context);
            layoutParams = new LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
            layoutParams.addRule(RelativeLayout.BELOW, logo.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = TxwyLayout.L1080P.h(34);
            facebook.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
            facebook.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
            mainLayout.addView(facebook, layoutParams);
        }

        //google
        ImageView google = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
        // Anchored below the logo rather than below the social button, so the rule does not depend
        // on which of the two button ids exists. In the arguments passed to h, the margin of 179
        // equals 34 + 110 + 35, leaving room for the button above plus a gap.
        layoutParams.addRule(RelativeLayout.BELOW, logo.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(179);
        google.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        google.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        mainLayout.addView(google, layoutParams);

        //policy & terms
        TextView termsPolicy = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = TxwyLayout.L1080P.h(15);
        termsPolicy.setId(XDHelper.getIdentifier(context, "tv_policy_terms", "id"));
        // The label is hard-coded English, and the color is opaque ARGB.
        termsPolicy.setText("Privacy Policy & Terms of Service");
        termsPolicy.setTextColor(0xffb5b3b4);
        // COMPLEX_UNIT_PX makes the value from getFontSize count as raw pixels, matching the pixel
        // sizes used elsewhere.
        termsPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(22.0f));
        mainLayout.addView(termsPolicy,layoutParams);

        //guest login
        RelativeLayout guestLayout = new RelativeLayout(context);
        // A full-width row placed directly above the terms line; it holds the guest and account
        // entries.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ABOVE, termsPolicy.getId());
        mainLayout.addView(guestLayout, layoutParams);

        // The account entry is hidden only when this value is exactly "false"; null or any other
        // value keeps it visible.
        String entry = XDHelper.getThirdParty(context, "txwy_show_account_entry");
        boolean showAccountEntry = true;
        if(TextUtils.equals(entry, "false")){
            showAccountEntry = false;
        }

        //快速登陆
        ImageView fastLogin = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With both entries shown, the guest button sits at the left edge with margin h(100) and
        // the account button mirrors it on the right. With the account entry hidden, the guest
        // button is centered in the row.
        if(showAccountEntry){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = TxwyLayout.L1080P.h(100);
        }else{
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        fastLogin.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        fastLogin.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        guestLayout.addView(fastLogin, layoutParams);

        //账号登陆
        ImageView accountLogin = new ImageView(context);
        // The hidden account button is still created and added, with GONE visibility, so a view
        // with the iv_login id exists in both cases.
        if(!showAccountEntry){
            accountLogin.setVisibility(View.GONE);
        }
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(100);
        accountLogin.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLogin.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        guestLayout.addView(accountLogin, layoutParams);

        // This frame is added to the root last, so it is drawn above the panel and spans the whole
        // screen. It has no children here; fl_content is the only handle to it.
        FrameLayout frameLayout = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout,layoutParams);
    }

    /**
     * Portrait variant: a 960 by 764 panel that always shows Facebook and Google, has no terms
     * line, and always shows both bottom entries.
     */
    private void initPortraitView() {

        RelativeLayout mainLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(960), TxwyLayout.L1080P.h(764));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        mainLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg","drawable"));
        mainLayout.setAlpha(0.97f);
        addView(mainLayout,layoutParams);

        RelativeLayout closeLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(76),TxwyLayout.L1080P.h(76));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        mainLayout.addView(closeLayout, layoutParams);

        ImageView closeImageButton = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImageButton.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImageButton,layoutParams);

        // logo
        ImageView logo = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(60);
        logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logo.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        mainLayout.addView(logo, layoutParams);

        //facebook
        ImageView facebook = new ImageView(context);
        // The social buttons here are 680 by 115, larger than the 660 by 110 used in landscape.
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        layoutParams.addRule(RelativeLayout.BELOW, logo.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(80);
        facebook.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        facebook.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        mainLayout.addView(facebook, layoutParams);

        //google
        ImageView google = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        // Unlike the landscape variant, Google is chained below the Facebook button, so the gap
        // between them is just the h(40) margin.
        layoutParams.addRule(RelativeLayout.BELOW, facebook.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(40);
        google.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        google.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        mainLayout.addView(google, layoutParams);

        //guest login
        RelativeLayout guestLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        // The bottom row is pinned to the panel's bottom edge and has its own background drawable,
        // instead of sitting above a terms line.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        guestLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom","drawable"));
        mainLayout.addView(guestLayout, layoutParams);

        //快速登陆
        ImageView fastLogin = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both entries use a margin of h(80) from their edges here, against h(100) in landscape.
        layoutParams.leftMargin = TxwyLayout.L1080P.h(80);
        fastLogin.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        fastLogin.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        guestLayout.addView(fastLogin, layoutParams);

        //账号登陆
        ImageView accountLogin = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(80);
        accountLogin.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLogin.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        guestLayout.addView(accountLogin, layoutParams);

        // The same full-screen overlay frame as in landscape, under the same fl_content id, again
        // added after the panel so it is drawn above it.
        FrameLayout frameLayout = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, layoutParams);
    }
}
