/*
 * Builds a full-screen login screen entirely in code, with no XML layout. The root shows a
 * centered panel holding a close button, two wide image buttons stacked vertically, a divider row
 * with centered text between two lines, a guest-login row and a bottom policy/terms label. An
 * empty full-size FrameLayout is added last. Every drawable, string and most ids are looked up by
 * name through XDHelper.getIdentifier, so those resource names must exist in the host app's
 * resources. Sizes are given on the TxwyLayout.L1080P scale. No click listeners are set here;
 * views are identified by the ids assigned below.
 */
package com.soldevel.passport.xdsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

public class TxwyLoginLYQMLayout extends RelativeLayout {

    /**
     * Activity used for creating every child view and for each resource lookup, so it must be set
     * before initBase and initView run.
     */
    private Activity context;

    public TxwyLoginLYQMLayout(Activity context) {
        super(context);
        this.context = context;
        // initBase must run first so the root's background and MATCH_PARENT params are in place
        // before children are added.
        initBase();
        initView();
    }

    private void initBase(){
        this.setBackgroundResource(XDHelper.getIdentifier(context,"txwy_main_activity_bg_lyqm","drawable"));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    /**
     * Lint's resource-type check is suppressed because ids here come from runtime name lookups and
     * numeric literals rather than R constants.
     */
    @SuppressLint("ResourceType")
    private void initView(){
        RelativeLayout rl_main = new RelativeLayout(context);
        // Panel is 1000 by 680 design units, with width scaled through w() and height through h().
        LayoutParams params_rl_main = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(680));
        params_rl_main.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_main.setId(XDHelper.getIdentifier(context,"rl_main","id"));
        rl_main.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_xd_login_main_bg","drawable"));
        addView(rl_main, params_rl_main);
        //关闭按钮
        RelativeLayout rl_close = new RelativeLayout(context);
        // The 76 by 76 tap area at the panel's top-right holds a 36 by 36 icon centered inside it,
        // so the touch target is larger than the drawn icon.
        LayoutParams params_rl_close = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        params_rl_close.addRule(ALIGN_PARENT_TOP);
        params_rl_close.addRule(ALIGN_PARENT_RIGHT);
        rl_close.setId(XDHelper.getIdentifier(context,"btn_close","id"));
        rl_main.addView(rl_close, params_rl_close);

        LayoutParams params_iv_close = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        params_iv_close.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView iv_close = new ImageView(context);
        iv_close.setImageResource(XDHelper.getIdentifier(context,"txwy_xd_btn_close","drawable"));
        rl_close.addView(iv_close, params_iv_close);
        ImageView iv_gg_login = new ImageView(context);
        // Width fills the panel minus the side margins, which are scaled with h() rather than w().
        LayoutParams params_iv_gg_login = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(110));
        params_iv_gg_login.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_iv_gg_login.topMargin = TxwyLayout.L1080P.h(100);
        params_iv_gg_login.leftMargin = TxwyLayout.L1080P.h(100);
        params_iv_gg_login.rightMargin = TxwyLayout.L1080P.h(100);
        iv_gg_login.setId(XDHelper.getIdentifier(context,"iv_gg_login","id"));
        iv_gg_login.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_btn_google_lyqm","drawable"));
        rl_main.addView(iv_gg_login, params_iv_gg_login);

        ImageView iv_fb_login = new ImageView(context);
        LayoutParams params_iv_fb_login = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(110));
        // Placed 45 units under the first button, with wider side margins (150) so it is narrower
        // than the first button.
        params_iv_fb_login.addRule(RelativeLayout.BELOW, iv_gg_login.getId());
        params_iv_fb_login.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_iv_fb_login.topMargin = TxwyLayout.L1080P.h(45);
        params_iv_fb_login.rightMargin = TxwyLayout.L1080P.h(150);
        params_iv_fb_login.leftMargin = TxwyLayout.L1080P.h(150);
        iv_fb_login.setId(XDHelper.getIdentifier(context,"iv_fb_login","id"));
        iv_fb_login.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_btn_facebook_lyqm","drawable"));
        rl_main.addView(iv_fb_login, params_iv_fb_login);
        //分割线
        RelativeLayout rl_xian = new RelativeLayout(context);
        // A fixed numeric id is needed because the guest row's BELOW rule anchors on this
        // container.
        rl_xian.setId(102102);
        LayoutParams rl_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_layoutParams.addRule(RelativeLayout.BELOW, iv_fb_login.getId());
        rl_layoutParams.topMargin = TxwyLayout.L1080P.h(65);
        rl_layoutParams.leftMargin = TxwyLayout.L1080P.h(150);
        rl_layoutParams.rightMargin = TxwyLayout.L1080P.h(150);
        rl_main.addView(rl_xian, rl_layoutParams);

        TextView mTvLine = new TextView(context);
        LayoutParams paramsLine = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        paramsLine.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTvLine.setId(XDHelper.getIdentifier(context,"login_tips","id"));
        mTvLine.setText( context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_OTHER_TYPE_ALERT","string")));
        mTvLine.setTextColor(0xffB5B3B4);
        // Size is passed as raw pixels, so the value from getFontSize is applied without further
        // density scaling.
        mTvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,TxwyLayout.L1080P.getFontSize(35));
        rl_xian.addView(mTvLine,paramsLine);

        View lineview=new View(context);
        // MATCH_PARENT combined with LEFT_OF stretches the line across the space left of the text,
        // less the 25-unit gap. The height is one raw pixel and is not scaled.
        LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.LEFT_OF, mTvLine.getId());
        layoutParams.rightMargin=TxwyLayout.L1080P.h(25);
        lineview.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_line","drawable"));
        rl_xian.addView(lineview, layoutParams);

        View lineview2=new View(context);
        LayoutParams layoutParams2=new LayoutParams(LayoutParams.MATCH_PARENT,1);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF,  mTvLine.getId());
        layoutParams2.leftMargin=TxwyLayout.L1080P.h(25);
        lineview2.setBackgroundResource(XDHelper.getIdentifier(context,"v4_txwy_line","drawable"));
        rl_xian.addView(lineview2,layoutParams2);
        //游客登陆
        RelativeLayout mTvGuestLogin = getBtnGuesttLayout();
        mTvGuestLogin.setId(XDHelper.getIdentifier(context,"login_guest_btn_layout_id","id"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, rl_xian.getId());
        params.topMargin = TxwyLayout.L1080P.h(30);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_main.addView(mTvGuestLogin, params);
        //隐私协议
        TextView tv_policy_terms = new TextView(context);
        LayoutParams paramsPolicyTerms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPolicyTerms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsPolicyTerms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsPolicyTerms.bottomMargin = TxwyLayout.L1080P.h(20);
        tv_policy_terms.setId(XDHelper.getIdentifier(context,"tv_policy_terms","id"));
        // Fixed text, not looked up from string resources like the other labels.
        tv_policy_terms.setText("Privacy Policy & Terms of Service");
        tv_policy_terms.setTextColor(0xffB5B3B4);
        tv_policy_terms.setTextSize(TypedValue.COMPLEX_UNIT_PX,TxwyLayout.L1080P.getFontSize(22));
        rl_main.addView(tv_policy_terms,paramsPolicyTerms);

        // Added last to the root, so it is drawn above the panel and covers the whole screen. It
        // is empty here and is reachable by its fl_content id.
        FrameLayout fl_content = new FrameLayout(context);
        LayoutParams params_fl_content = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params_fl_content.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_fl_content.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_fl_content.addRule(RelativeLayout.ALIGN_PARENT_START);
        fl_content.setId(XDHelper.getIdentifier(context,"fl_content","id"));
        addView(fl_content, params_fl_content);
    }

    @SuppressLint("ResourceType")
    private RelativeLayout getBtnGuesttLayout(){
        RelativeLayout guestLayout = new RelativeLayout(context);
        ImageView iv_guest_login = new ImageView(context);
        LayoutParams params_iv_guest_login = new LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        params_iv_guest_login.addRule(CENTER_VERTICAL);
        params_iv_guest_login.rightMargin = TxwyLayout.L1080P.w(15);
        iv_guest_login.setId(XDHelper.getIdentifier(context,"iv_guest_login","id"));
        iv_guest_login.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_guest","drawable"));
        guestLayout.addView(iv_guest_login, params_iv_guest_login);

        TextView textView_guest = new TextView(context);
        LayoutParams params_textView_guest = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_textView_guest.addRule(RelativeLayout.RIGHT_OF,iv_guest_login.getId());
        params_textView_guest.addRule(RelativeLayout.CENTER_VERTICAL);
        textView_guest.setId(104104);
        textView_guest.setText(context.getResources().getString(XDHelper.getIdentifier(context,"GUEST_LOGIN_TEXT","string")));
        textView_guest.setTextColor(0xffB5B3B4);
        textView_guest.setTextSize(TypedValue.COMPLEX_UNIT_PX,TxwyLayout.L1080P.getFontSize(35));
        guestLayout.addView(textView_guest,params_textView_guest);
        return guestLayout;
    }
    /**
     * Builds an account-login row shaped like the guest row.
     * ConfigInfoUtil.isOpenLoginHtml(context) picks a phone-number icon and text when true, and
     * the other icon and text when false.
     */
    private RelativeLayout getBtnAccountLayout(){
        RelativeLayout accountLayout = new RelativeLayout(context);
        ImageView iv_login = new ImageView(context);
        LayoutParams params_iv_login = new LayoutParams(TxwyLayout.L1080P.w(60), TxwyLayout.L1080P.h(42));
        params_iv_login.addRule(CENTER_VERTICAL);
        // Pins the icon to the row's left edge so the label follows it via RIGHT_OF.
        params_iv_login.addRule(ALIGN_PARENT_LEFT);
        params_iv_login.rightMargin = TxwyLayout.L1080P.w(15);
        iv_login.setId(XDHelper.getIdentifier(context,"iv_login","id"));
        if(ConfigInfoUtil.isOpenLoginHtml(context)){
            iv_login.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_phonenumber","drawable"));
        }else{
            iv_login.setImageResource(XDHelper.getIdentifier(context,"v4_txwy_login_xd","drawable"));
        }
        accountLayout.addView(iv_login, params_iv_login);

        TextView textView_account = new TextView(context);
        LayoutParams params_textView_account = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_textView_account.addRule(RelativeLayout.CENTER_VERTICAL);
        params_textView_account.addRule(RelativeLayout.RIGHT_OF,iv_login.getId());
        // The flag is read again here rather than reused, so icon and label match only if both
        // calls return the same value.
        if(ConfigInfoUtil.isOpenLoginHtml(context)){
            textView_account.setText(context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_PHONE_NUMBER_LOGIN","string")));
        }else{
            textView_account.setText(context.getResources().getString(XDHelper.getIdentifier(context,"LOGIN_THIRD_VIEW_OTHER_TYPE_ACCOUNT","string")));
        }
        textView_account.setTextColor(0xffB5B3B4);
        textView_account.setTextSize(TypedValue.COMPLEX_UNIT_PX,TxwyLayout.L1080P.getFontSize(35));
        accountLayout.addView(textView_account,params_textView_account);
        return accountLayout;
    }
}
