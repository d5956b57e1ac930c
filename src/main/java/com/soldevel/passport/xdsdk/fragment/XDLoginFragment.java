/*
 * Builds the account sign-in form in code and sends its name and password to CometPassport's
 * sign-in. onCreateView makes a vertical, centered form with two fields built by field and a
 * submit button. This fragment is the button's listener, so onClick reads the fields kept in
 * etName and etPassword. Those fields exist only after onCreateView has run.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * The account form of the sign-in screen: name, password, and btnSubmit signing in with them.
 */
public class XDLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read in onClick; they are null before the view is created.
     */
    EditText etName, etPassword;
    Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER);
        form.setBackgroundColor(0xF0263238);
        // A clickable root takes the touches on its empty space, so they do not fall through to
        // views beneath it in the container.
        form.setClickable(true);
        etName = field(activity, form, "et_name", "LOGIN_ACCOUNT_HINT", InputType.TYPE_CLASS_TEXT);
        etPassword = field(activity, form, "et_password", "LOGIN_PASSWORD_HINT", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btnSubmit = new Button(activity);
        btnSubmit.setText(getString(XDHelper.getIdentifier(activity, "LOGIN_SUBMIT", "string")));
        btnSubmit.setOnClickListener(this);
        // The button gets the same width as the fields, so the form's column lines up.
        form.addView(btnSubmit, new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(700), LinearLayout.LayoutParams.WRAP_CONTENT));
        return form;
    }

    /**
     * Adds a single-line field to the form, with its id and hint looked up by name through
     * XDHelper, and returns it so the caller can keep it.
     */
    private EditText field(Activity activity, LinearLayout form, String id, String hint, int inputType) {
        EditText field = new EditText(activity);
        field.setId(XDHelper.getIdentifier(activity, id, "id"));
        field.setHint(XDHelper.getIdentifier(activity, hint, "string"));
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setTextColor(0xFFFFFFFF);
        field.setHintTextColor(0xFFB0BEC5);
        form.addView(field, new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(700), LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Signs in with the name and the password as the passport server takes it, md5(appid + password);
     * an empty name or password does nothing.
     */
    @Override
    public void onClick(View v) {
        // The name is trimmed but the password is not, so spaces in a password are part of what
        // gets hashed; for an app id of "A" and a password of "p", md5 is taken of "Ap".
        String uname = etName.getText().toString().trim();
        String pwd = etPassword.getText().toString();
        if (!uname.isEmpty() && !pwd.isEmpty()) {
            String appid = SP.getString(getActivity(), Constants.APPID, "");
            CometPassport.model().signIn(getActivity(), uname, CometUtility.md5(appid + pwd), "", "", 0, "");
        }
    }
}
