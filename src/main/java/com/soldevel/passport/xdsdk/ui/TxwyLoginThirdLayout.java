/*
 * Builds, entirely in code, a full-screen login chooser: a centred card with a close button, a
 * logo, one Facebook or Twitter button, a Google button, a divider with a tip, a guest entry, an
 * optional account entry and a policy line at the bottom. The constructor stores the activity,
 * runs initBase for the root's own background and size, then runs initView, which creates every
 * child and places it with RelativeLayout rules that read sibling ids. Each id must be set before
 * another view's rule reads it through getId(). Two config strings from XDHelper pick the social
 * button and decide whether the account entry appears. No listeners are set here.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyLoginThirdLayout extends RelativeLayout {

    /**
     * Used to create every child view and to look up resources; it is assigned in the constructor
     * before initBase and initView run, and both read it.
     */
    private Activity context;

    public TxwyLoginThirdLayout(Activity context) {
        super(context);
        this.context = context;
        // Must come after the field assignment above, since both init methods use context;
        // initBase configures the root itself and initView fills it.
        initBase();
        initView();
    }

    private void initBase() {
        // The root fills its parent in both directions and shows a full-screen background drawable
        // behind the card.
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    @SuppressLint("ResourceType")
    private void initView() {
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The card is 1000 by 750 in the values passed to TxwyLayout.L1080P and is centred in the
        // root; every later view sits inside it, placed against its edges or against siblings.
        LayoutParams layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(750));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_main_bg", "drawable"));
        addView(contentLayout, layoutParams);

        RelativeLayout closeLayout = new RelativeLayout(context);
        // The close container is a 76-unit square pinned to the card's top-right corner, with a
        // 36-unit icon centred inside, so the container is larger than the visible icon.
        LayoutParams closeParams = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        contentLayout.addView(closeLayout, closeParams);

        LayoutParams closeImgParams = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        closeImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView closeImg = new ImageView(context);
        closeImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImg, closeImgParams);

        ImageView logoImg = new ImageView(context);
        LayoutParams logoParams = new LayoutParams(TxwyLayout.L1080P.w(600), TxwyLayout.L1080P.h(120));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoParams.topMargin = TxwyLayout.L1080P.h(30);
        // This id must be set before the social and Google buttons below add BELOW rules against
        // logoImg.getId().
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_xd_login_icon", "drawable"));
        contentLayout.addView(logoImg, logoParams);

        LayoutParams buttonParams;
        // 根据配置显示facebook或twitter登录按钮
        String loginTypeEntry = XDHelper.getFacebookOrTwitter(context, "txwy_login_facebook_or_twitter");
        // Only the exact string "twitter" picks the Twitter button; null, empty or any other value
        // falls to Facebook, because TextUtils.equals returns false for those instead of throwing.
        if (TextUtils.equals(loginTypeEntry, "twitter")) {
            ImageView twitterImg = new ImageView(context);
            LayoutParams twitterParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
            twitterParams.addRule(RelativeLayout.BELOW, logoImg.getId());
            twitterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Both branches anchor BELOW the logo with 150 side margins and a height of 100;
            // Twitter uses a 34 top margin and Facebook 45.
            twitterParams.topMargin = TxwyLayout.L1080P.h(34);
            twitterParams.leftMargin = TxwyLayout.L1080P.h(150);
            twitterParams.rightMargin = TxwyLayout.L1080P.h(150);
            twitterImg.setId(XDHelper.getIdentifier(context, "iv_twitter_login", "id"));
            twitterImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_twitter", "drawable"));
            contentLayout.addView(twitterImg, twitterParams);
        } else {
            ImageView facebookImg = new ImageView(context);
            buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
            buttonParams.addRule(RelativeLayout.BELOW, logoImg.getId());
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonParams.topMargin = TxwyLayout.L1080P.h(45);
            buttonParams.rightMargin = TxwyLayout.L1080P.h(150);
            buttonParams.leftMargin = TxwyLayout.L1080P.h(150);
            facebookImg.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
            facebookImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_facebook", "drawable"));
            contentLayout.addView(facebookImg, buttonParams);
        }

        ImageView googleImg = new ImageView(context);
        LayoutParams googleParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(100));
        googleParams.addRule(RelativeLayout.BELOW, logoImg.getId());
        googleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The Google button is also anchored BELOW the logo, not below the first button, so this
        // 175 margin is what clears it: Facebook runs from 45 to 145, leaving a gap of 30, and
        // Twitter from 34 to 134, leaving 41.
        googleParams.topMargin = TxwyLayout.L1080P.h(175);
        googleParams.leftMargin = TxwyLayout.L1080P.h(150);
        googleParams.rightMargin = TxwyLayout.L1080P.h(150);
        googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_btn_google", "drawable"));
        contentLayout.addView(googleImg, googleParams);

        // 添加分割线
        RelativeLayout dividingLineLayout = new RelativeLayout(context);
        // A fixed literal id, set here because bottomLayout later places itself BELOW this
        // container and its rule reads getId().
        dividingLineLayout.setId(102102);
        LayoutParams dividingLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sits 65 below the Google button; its height wraps the tip text, so the text sets the row
        // height that the two lines centre against.
        dividingLineParams.addRule(RelativeLayout.BELOW, googleImg.getId());
        dividingLineParams.topMargin = TxwyLayout.L1080P.h(65);
        dividingLineParams.leftMargin = TxwyLayout.L1080P.h(150);
        dividingLineParams.rightMargin = TxwyLayout.L1080P.h(150);
        contentLayout.addView(dividingLineLayout, dividingLineParams);
        TextView textView = new TextView(context);
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setId(XDHelper.getIdentifier(context, "login_tips", "id"));
        // The tip comes from a string resource looked up by name; getString throws
        // Resources.NotFoundException if the id found does not name a string.
        textView.setText(context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT", "string")));
        textView.setTextColor( 0xffb5b3b4 );
        // COMPLEX_UNIT_PX makes the value from getFontSize a raw pixel size, with no sp scaling
        // applied on top.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX , TxwyLayout.L1080P.getFontSize(35));
        dividingLineLayout.addView(textView,textViewParams);

        // 添加第一根线
        View lineview1 = new View(context);
        LayoutParams lineParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,1);
        lineParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        // The line is MATCH_PARENT wide, but LEFT_OF the tip text ends it 25 short of the text's
        // left edge, so it spans from the container's left side to just before the text; the
        // second line mirrors this on the right.
        lineParams1.addRule(RelativeLayout.LEFT_OF,textView.getId());
        lineParams1.rightMargin = TxwyLayout.L1080P.h(25);
        lineview1.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        dividingLineLayout.addView(lineview1,lineParams1);
        // 添加另一根线
        View lineview2 = new View(context);
        LayoutParams lineParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,1);
        lineParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        lineParams2.addRule(RelativeLayout.RIGHT_OF,textView.getId());
        lineParams2.leftMargin = TxwyLayout.L1080P.h(25);
        lineview2.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        dividingLineLayout.addView(lineview2,lineParams2);

        TextView termsText = new TextView(context);
        LayoutParams termsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        termsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        termsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned to the card's bottom with a 15 margin; its text is a literal, not a string
        // resource.
        termsParams.bottomMargin = TxwyLayout.L1080P.h(15);
        termsText.setId(XDHelper.getIdentifier(context, "tv_policy_terms", "id"));
        termsText.setText("Privacy Policy & Terms of Service");
        termsText.setTextColor( 0xffb5b3b4 );
        termsText.setTextSize(TypedValue.COMPLEX_UNIT_PX , TxwyLayout.L1080P.getFontSize(22));
        contentLayout.addView(termsText, termsParams);




        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // BELOW the divider row and ABOVE the policy text, each with a 40 margin, so this
        // container sits between them and holds the guest and account entries.
        bottomParams.addRule(RelativeLayout.BELOW, dividingLineLayout.getId());
        bottomParams.addRule(RelativeLayout.ABOVE, termsText.getId());
        bottomParams.topMargin = TxwyLayout.L1080P.h(40);
        bottomParams.bottomMargin = TxwyLayout.L1080P.h(40);
        contentLayout.addView(bottomLayout,bottomParams);

        // Only the exact string "false" hides the account entry; a missing value (null) or any
        // other text keeps it shown.
        String showAccountEntry = XDHelper.getThirdParty(context, "txwy_show_account_entry");
        boolean isShowEntry = true;
        if(TextUtils.equals(showAccountEntry,"false")){
            isShowEntry = false;
        }

        // 分割线
        View viewLine3 = new View(context);
        // The vertical separator gets a fixed literal id so the entries can sit LEFT_OF and
        // RIGHT_OF it; being 1 pixel wide and centred, it puts the two entries on either side of
        // the card's centre line.
        viewLine3.setId(103103);
        viewLine3.setBackgroundResource(XDHelper.getIdentifier(context, "v4_txwy_line", "drawable"));
        LayoutParams lineParams3 = new LayoutParams(1,LayoutParams.WRAP_CONTENT);
        lineParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // When the entry is hidden the separator is never added, and neither entry below then
        // refers to its id, so no rule points at a view missing from bottomLayout.
        if(isShowEntry){
            bottomLayout.addView(viewLine3,lineParams3);
        }

        RelativeLayout gusetLayout = getBtnGuesttLayout();
        gusetLayout.setId(XDHelper.getIdentifier(context, "login_guest_btn_layout_id", "id"));
        buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With both entries shown, guest sits left of the separator and account right of it, each
        // 65 away; otherwise guest alone is centred.
        if(isShowEntry){
            buttonParams.addRule(RelativeLayout.LEFT_OF, viewLine3.getId());
            buttonParams.rightMargin = TxwyLayout.L1080P.w(65);
        }else {
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        bottomLayout.addView(gusetLayout, buttonParams);

        RelativeLayout xdLayout = getBtnAccountLayout();
        xdLayout.setId(XDHelper.getIdentifier(context, "login_account_btn_layout_id", "id"));
        buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(!isShowEntry){
            // The hidden account entry is still added, but GONE gives it no space and no drawing
            // while it stays in the hierarchy with its id.
            xdLayout.setVisibility(GONE);
        }else {
            buttonParams.addRule(RelativeLayout.RIGHT_OF, viewLine3.getId());
            buttonParams.leftMargin = TxwyLayout.L1080P.w(65);
        }
        bottomLayout.addView(xdLayout, buttonParams);


        // An empty FrameLayout covering the whole root, added last so it draws above the
        // background and the card.
        FrameLayout frameLayout = new FrameLayout(context);
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, frameParams);
    }

    /**
     * 游客登录
     */
    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout() {
        // Wrap-content group: a 60 by 42 icon centred vertically with the label RIGHT_OF it, so
        // the icon's 15 right margin is the gap between them.
        RelativeLayout layout = new RelativeLayout(context);
        ImageView guestLoginImg = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgParams.rightMargin = TxwyLayout.L1080P.w(15);
        guestLoginImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_guest", "drawable"));
        layout.addView(guestLoginImg, imgParams);
        TextView textViewGuest = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, guestLoginImg.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewGuest.setId(104104);
        // The label comes from a string resource looked up by name, like the tip text in initView.
        textViewGuest.setText(context.getResources().getString(XDHelper.getIdentifier(context, "GUEST_LOGIN_TEXT", "string")));
        textViewGuest.setTextColor( 0xffb5b3b4 );
        textViewGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX , TxwyLayout.L1080P.getFontSize(35));
        layout.addView(textViewGuest,textParams);
        return layout;
    }

    /**
     * 账号或手机号登录
     */
    private RelativeLayout getBtnAccountLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        ImageView accountLoginImg = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.rightMargin = TxwyLayout.L1080P.w(15);
        accountLoginImg.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        // ConfigInfoUtil.isOpenLoginHtml picks the phone-number icon when true and the account
        // icon otherwise; the icon is also pinned to the group's left edge.
        if(ConfigInfoUtil.isOpenLoginHtml(context)){
            accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_phonenumber", "drawable"));
        }else {
            accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v4_txwy_login_xd", "drawable"));
        }
        layout.addView(accountLoginImg, imgParams);
        TextView textViewXD = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, accountLoginImg.getId());
        // isOpenLoginHtml is called a second time for the label, so icon and label match only if
        // both calls return the same answer.
        if(ConfigInfoUtil.isOpenLoginHtml(context)) {
            textViewXD.setText(context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_PHONE_NUMBER_LOGIN", "string")));
        }else {
            textViewXD.setText(context.getResources().getString(XDHelper.getIdentifier(context, "LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT", "string")));
        }
        textViewXD.setTextColor( 0xffb5b3b4 );
        textViewXD.setTextSize(TypedValue.COMPLEX_UNIT_PX , TxwyLayout.L1080P.getFontSize(35));
        layout.addView(textViewXD,textParams);
        return layout;
    }

}
