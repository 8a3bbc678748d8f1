/*
 * Signs a user in through one of two panels picked by the session's SMS-panel setting: a phone
 * number that the server sends a code to, or a username or email with a password. Each path POSTs
 * a form to the site URL through the shared Volley queue, with an "action" field naming the server
 * operation, and shows a loading state first. The JSON reply's "state" field decides the outcome.
 * Email login stores the user in Session and opens MainActivity, while the SMS request hands the
 * number to VerifySms. Registration opens as a fragment over this screen, and back closes it
 * before the activity.
 */
package com.sytelor.app.soorin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.fragments.RegisterFragment;
import com.sytelor.app.soorin.utils.ConvertToEnglish;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    CardView login_sms_card, go_login_email;
    EditText mobile_number_et;
    TextView rules_tv;

    /**
     * Root views of the two login panels. onCreate shows exactly one of them and hides the other.
     */
    View login_email_number, login_with_sms;
    EditText email_phone_et;
    EditText email_pass_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.login_activity);
        setupToolbar(this, getString(R.string.login));
        setupDrawer();
        login_sms_card = findViewById(R.id.login_sms_card);
        mobile_number_et = findViewById(R.id.mobile_number_et);
        go_login_email = findViewById(R.id.go_login_email);
        rules_tv = findViewById(R.id.rules_tv);
        // The session colour is joined to "#", so it must be bare hex digits. Color.parseColor
        // throws on anything else, and nothing here catches that.
        login_sms_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        go_login_email.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        login_email_number = findViewById(R.id.login_email_number);
        login_with_sms = findViewById(R.id.login_with_sms);
        email_phone_et = findViewById(R.id.email_phone_et);
        email_pass_et = findViewById(R.id.email_pass_et);
        // Only the value "email", in any letter case, selects the email/password panel. Any other
        // value, including an unexpected one, falls back to the SMS panel.
        if (session.getSmsPanel().equalsIgnoreCase("email")) {
            login_email_number.setVisibility(View.VISIBLE);
            login_with_sms.setVisibility(View.GONE);
        } else {
            login_email_number.setVisibility(View.GONE);
            login_with_sms.setVisibility(View.VISIBLE);
        }

        login_sms_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the raw text, before ConvertToEnglish. The first character
                // must therefore be the ASCII '0', and the text needs at least 10 characters. For
                // example, "0912345678" (10) passes and "091234567" (9) fails. Its length
                // guarantee also makes the later substring(1) in sendSmsToNumber safe.
                if (!mobile_number_et.getText().toString().startsWith("0") || mobile_number_et.getText().toString().length() <= 9) {
                    mobile_number_et.setError(getString(R.string.incorrect_number));
                    Toast.makeText(LoginActivity.this, getString(R.string.enter_english_keyboard), Toast.LENGTH_SHORT).show();
                } else {
                    sendSmsToNumber();
                }
            }
        });
        go_login_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidEmail only sets the is_email flag sent to the server. Input that is not
                // an email address is still sent, as a plain username or phone number.
                if (validateUP()) {
                    sendEmailLoginToServer(isValidEmail(email_phone_et.getText().toString()));
                }
            }
        });

        TextView go_register = findViewById(R.id.go_register);
        String go_register_txt = go_register.getText().toString();
        // The label is rewritten only when it contains this literal word. The word is wrapped in a
        // font tag in the primary colour and rendered as HTML.
        if (go_register_txt.contains("عضویت")) {
            String link = "<font color='#" + session.getPrimaryColor() + "'>" + "عضویت" + "</font>";
            go_register_txt = go_register_txt.replace("عضویت", link);
            go_register.setText(Html.fromHtml(go_register_txt));
        }
        // The container is made visible before the fragment replaces its content. The back-stack
        // entry uses the tag "REGISTER_FRAG", which onBackPressed looks up to decide whether to
        // close the form or the activity.
        findViewById(R.id.go_register_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fragmant_container).setVisibility(View.VISIBLE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.replace(R.id.fragmant_container, new RegisterFragment(), "REGISTER_FRAG");
                ft.addToBackStack("REGISTER_FRAG");
                ft.commit();
            }
        });
        findViewById(R.id.lost_pass_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lostPassword();
            }
        });

        rules_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivitySimplePage receives a display title and the page id held in the session
                // for the rules page.
                Intent intent = new Intent(LoginActivity.this, ActivitySimplePage.class);
                intent.putExtra("title", getString(R.string.rules_and_reg));
                intent.putExtra("pageId", session.getRulesID());
                startActivity(intent);
            }
        });

    }

    /**
     * isEmail arrives as a boolean and is sent as the string "true" or "false". Both the username
     * and the password pass through ConvertToEnglish before sending.
     */
    private void sendEmailLoginToServer(final boolean isEmail) {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the literal "false" counts as failure and shows the server's "msg". Any
                    // other state value takes the success branch. A reply lacking "state",
                    // "userId" or "email", or one that is not JSON, throws and ends in the
                    // connection-failed toast.
                    if (object.get("state").toString().equalsIgnoreCase("false")) {
                        ToastText(object.get("msg").toString());
                    } else {
                        ToastText(getString(R.string.successfully_logged));
                        Session session = Session.getInstance(LoginActivity.this);
                        // The stored user name is the raw field text, not the converted value that
                        // was sent to the server.
                        session.setUserName(email_phone_et.getText().toString());
                        session.setLogin(object.get("userId").toString());
                        session.setUserEmail(object.get("email").toString());
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish() removes the login screen, so back from MainActivity does not
                        // return here.
                        finish();
                    }
                } catch (Exception e) {
                    ToastText(getString(R.string.connection_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissmissAll();
                ToastText(getString(R.string.connection_failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "loginWithEmail");
                params.put("is_email", "" + isEmail);
                params.put("username", ConvertToEnglish.exec(email_phone_et.getText().toString()));
                params.put("password", ConvertToEnglish.exec(email_pass_et.getText().toString()));
                return params;
            }
        };
        // With caching off, Volley neither stores this reply nor serves a cached one.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends only the action name, with no user data. The server replies with a URL for the
     * password-reset page.
     */
    private void lostPassword() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dissmissAll();
                    JSONObject jsonObject = new JSONObject(response);
                    String url = jsonObject.get("url").toString();
                    // Open the returned page in the default browser
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://"));
                    // A bare https URI is resolved to learn which app handles web links by
                    // default. The returned URL is then sent to that app's component explicitly.
                    // If nothing resolves, the null result throws inside the try and the
                    // connection-failed toast is shown.
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(viewIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intentBrowser.setComponent(new ComponentName(packageName,
                            resolveInfo.activityInfo.name));
                    startActivity(intentBrowser);
                } catch (Exception e) {
                    ToastText(getString(R.string.connection_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dissmissAll();
                ToastText(getString(R.string.connection_failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lostPassword");
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * The number is converted and trimmed once, before the request is built. The listeners and
     * getParams all capture the same final value.
     */
    private void sendSmsToNumber() {
        showLoading();
        String target_phone_number = ConvertToEnglish.exec(mobile_number_et.getText().toString());
        String finalTarget_phone_number;
        // When digits sync is "yes", the leading zero is dropped. For example, "09123456789"
        // becomes "9123456789", and that value is both sent and passed to VerifySms.
        if (session.getDigitsSync().equalsIgnoreCase("yes")) {
            finalTarget_phone_number = target_phone_number.substring(1);
        } else {
            finalTarget_phone_number = target_phone_number;
        }
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    // Here only the literal "true" means success, which is the reverse test of the
                    // email path. VerifySms receives the number and the server's "exist" value as
                    // a string.
                    if (object.get("state").toString().equalsIgnoreCase("true")) {
                        Intent intent = new Intent(LoginActivity.this, VerifySms.class);
                        intent.putExtra("number", finalTarget_phone_number);
                        intent.putExtra("exist", object.get("exist").toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "" + object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception je) {
                    // A reply that cannot be parsed is handled like a network error. showError
                    // gets a Runnable that calls this method again, which re-reads the field and
                    // shows loading once more.
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            sendSmsToNumber();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        sendSmsToNumber();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sendRegisterSms");
                params.put("username", finalTarget_phone_number);
                return params;
            }
        };
        request.setShouldCache(false);
        // A negative retry count makes Volley's DefaultRetryPolicy give up after the first
        // attempt. Any failure goes straight to the error listener and its manual retry.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment must exist and be visible. Otherwise back finishes the activity instead of
        // closing registration.
        if (fm.findFragmentByTag("REGISTER_FRAG") != null && fm.findFragmentByTag("REGISTER_FRAG").isVisible()) {
            findViewById(R.id.fragmant_container).setVisibility(View.GONE);
            try {
                // Instead of popping the back stack, every fragment the manager holds is removed,
                // each in its own transaction. Any exception is swallowed so the container still
                // ends up hidden.
                for (Fragment frag : getSupportFragmentManager().getFragments()) {
                    if (frag != null) {
                        getSupportFragmentManager().beginTransaction().remove(frag).commit();
                    }
                }
            } catch (Exception e) {

            }
        } else {
            finish();
        }
    }

    /**
     * The username must be non-empty, and the password needs more than 5 characters. For example,
     * "abcde" fails with the short-password toast and "abcdef" passes. The username is checked
     * first, so only one message appears.
     */
    private boolean validateUP() {
        if (email_phone_et.getText().toString().length() > 0) {
            if (email_pass_et.getText().toString().length() > 5) {
                return true;
            } else {
                ToastText(getString(R.string.short_pw));
                return false;
            }
        } else {
            ToastText(getString(R.string.incorrect_username_email));
            return false;
        }
    }

    /**
     * Before the toast, the soft keyboard is hidden using the focused view's window token. With no
     * focus, a fresh unattached view is used instead. Failures are ignored so the message is still
     * shown.
     */
    private void ToastText(String txt) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false for null or empty input. Otherwise the whole text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
