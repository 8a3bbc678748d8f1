/*
 * Verifies an SMS code for a phone number, then logs that number in or registers it, and offers a
 * timed resend of the code. The launching intent supplies the number and an exist flag. The submit
 * card calls checkValidation, and if the code is accepted it calls sendDataToWeb. sendDataToWeb
 * picks loginUser or registerUser from exist and, on success, stores the user in the session and
 * opens MainActivity. A handler-driven 60-second countdown keeps the resend link disabled, and
 * clicking the link calls sendSmsToNumber and restarts the countdown. Every request posts to the
 * same site URL, and every failure offers a retry through showError that repeats the same call.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.utils.ConvertToEnglish;
import com.sytelor.app.soorin.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySms extends BaseActivity {

    CardView submit_card, change_number_card;
    EditText code_et;
    /**
     * number is the phone number shown on screen and sent in every request; exist, trimmed and
     * compared case-insensitively with "true", chooses login over registration.
     */
    String number, exist;
    TextView show_number_tv, send_again_tv;

    /**
     * Seconds left before a resend is allowed; the countdown runnable decrements it and each
     * resend click sets it back to 60.
     */
    int timer = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.verify_activity);
        setupToolbar(this, getString(R.string.confirm_code));
        setupDrawer();

        submit_card = findViewById(R.id.submit_card);
        code_et = findViewById(R.id.code_et);
        show_number_tv = findViewById(R.id.show_number_tv);
        send_again_tv = findViewById(R.id.send_again_tv);
        change_number_card = findViewById(R.id.change_number_card);


        // The stored primary color lacks the leading '#', so a value such as FF5722 becomes
        // #FF5722; Color.parseColor throws on a malformed value.
        change_number_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with both number and exist set.
        number = getIntent().getExtras().getString("number");
        exist = getIntent().getExtras().getString("exist");

        submit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The code is sent as typed, with no local length or emptiness check; the server
                // decides whether it is valid.
                final String code = code_et.getText().toString();
                checkValidation(code);

            }
        });

        show_number_tv.setText(getString(R.string.sent_code).replace("xxx", number));
        change_number_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VerifySms.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // The starting state matches timer = 60: the xx placeholder shows 60, and the link stays
        // grey and disabled until the countdown reaches zero.
        send_again_tv.setText(getString(R.string.resend_code_in).replace("xx", timer + ""));
        send_again_tv.setTextColor(Color.DKGRAY);
        send_again_tv.setClickable(false);
        send_again_tv.setEnabled(false);
        final Handler handler = new Handler();
        // Counts down once per second; at zero the resend option becomes clickable
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The countdown ends with the screen.
                if (isDestroyed())
                    return;
                // The first tick runs one second after onCreate, so 60 ticks take timer from 60 to
                // 0, about one minute.
                timer--;
                if (timer == 0) {
                    send_again_tv.setText(getString(R.string.click_to_resend));
                    send_again_tv.setTextColor(Color.BLACK);
                    send_again_tv.setClickable(true);
                    send_again_tv.setEnabled(true);
                    // Inside the click listener below, this would mean the listener, so the
                    // runnable is kept here to be posted again.
                    final Runnable countdown = this;
                    send_again_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The resend request and the countdown restart happen together; the
                            // countdown starts again whether or not the request succeeds.
                            sendSmsToNumber();
                            timer = 60;
                            send_again_tv.setText(getString(R.string.resend_code_in).replace("xx", timer + ""));
                            send_again_tv.setTextColor(Color.DKGRAY);
                            send_again_tv.setClickable(false);
                            send_again_tv.setEnabled(false);
                            // Reposting the same runnable restarts ticking from 60; the listener
                            // stays attached, but the disabled link ignores taps until the count
                            // reaches zero again.
                            handler.postDelayed(countdown, 1000);
                        }
                    });
                } else {

                    send_again_tv.setText(getString(R.string.resend_code_in).replace("xx", timer + ""));
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * First step of verification: posts checkTokenValidation to ask whether code matches number,
     * and calls sendDataToWeb with the same code only if the server confirms it.
     */
    public void checkValidation(final String code) {

        showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {

                    JSONObject json_response = new JSONObject(response);
                    // This reply is read from the status key. get throws when the key is missing,
                    // and the catch below turns that into a retry prompt. toString() lets a JSON
                    // true and the string "true" match alike.
                    String status = json_response.get("status").toString();
                    if (status.equalsIgnoreCase("true")) {
                        sendDataToWeb(number, code);
                    } else {
                        Toast.makeText(VerifySms.this, getString(R.string.invalid_code_entered), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            checkValidation(code);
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
                        checkValidation(code);
                    }
                });

            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "checkTokenValidation");
                // The number is sent here as stored, while sendDataToWeb and sendSmsToNumber pass
                // it through ConvertToEnglish.exec first.
                params.put("number", number);
                params.put("code", "" + code);
                return params;
            }
        };

        stringRequest.setShouldCache(false);

        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier; a retry
        // count of -1 leaves no automatic retry, so one failure goes straight to the error
        // listener, and the user retries through showError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));

        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Second step: logs in an existing number or registers a new one with the verified code. The
     * number parameter shadows the field, so a retry repeats exactly the same call.
     */
    public void sendDataToWeb(final String number, final String code) {


        showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dissmissAll();

                try {
                    JSONObject json_response = new JSONObject(response);
                    // This reply is read from the state key, not from status as in
                    // checkValidation.
                    String status = json_response.get("state").toString();
                    if (status.equalsIgnoreCase("true")) {
                        // The session keeps the number as passed in, without
                        // ConvertToEnglish.exec, and the userId from the reply marks the user as
                        // logged in.
                        session.setUserName(number);
                        session.setLogin(json_response.get("userId").toString());
                        Toast.makeText(VerifySms.this, getString(R.string.successfully_logged), Toast.LENGTH_SHORT).show();
                        Intent intent_logged = new Intent(VerifySms.this, MainActivity.class);
                        startActivity(intent_logged);
                        finish();
                    } else {
                        String msg = getString(R.string.registeration_failed);
                        // isNull is true for a missing key as well as for a JSON null, so the
                        // server message is appended, after " : ", only when it is present.
                        if (!json_response.isNull("msg")) {
                            msg += " : " + json_response.get("msg").toString();
                        }
                        Toast.makeText(VerifySms.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            sendDataToWeb(number, code);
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
                        sendDataToWeb(number, code);
                    }
                });

            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // A trimmed exist equal to "true", in any case, logs in; any other value
                // registers.
                if (exist.trim().equalsIgnoreCase("true")) {
                    params.put("action", "loginUser");
                    params.put("username", ConvertToEnglish.exec(number));
                    params.put("code", code);
                } else {
                    params.put("action", "registerUser");
                    params.put("username", ConvertToEnglish.exec(number));
                    params.put("code", code);
                    // Registration sends an empty password; apart from that, both branches send
                    // the same username and code.
                    params.put("password", "");
                }

                return params;

            }
        };

        stringRequest.setShouldCache(false);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to send a new code to the number; it is called only from the resend link
     * once the countdown reaches zero.
     */
    private void sendSmsToNumber() {

        showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONObject json_response = new JSONObject(response);
                    String status = json_response.get("state").toString();
                    if (status.equalsIgnoreCase("true")) {
                        Toast.makeText(VerifySms.this, getString(R.string.new_code_sent), Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure the server's msg is shown as it is; if msg is missing, get
                        // throws and the catch offers a retry instead.
                        Toast.makeText(VerifySms.this, "" + json_response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "sendRegisterSms");
                params.put("username", ConvertToEnglish.exec("" + number));
                return params;
            }
        };

        stringRequest.setShouldCache(false);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
