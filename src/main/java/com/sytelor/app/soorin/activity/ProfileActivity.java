/*
 * Shows and edits the signed-in user's profile (name, family, email, display name) against the
 * site endpoint. When WooCommerce is enabled in the session, it also shows cards that lead to
 * downloads, past orders and the shipping or billing address screens. onCreate wires the views and
 * then calls getDataFromWeb to fill the four fields. The submit card checks the email and calls
 * sendDataToWeb, whose success path calls getDataFromWeb again so the form shows what the server
 * stored. Both requests POST an "action" parameter and the session's user id to General's site
 * URL, and any failure goes to showError with a Runnable that repeats the same request.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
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
import com.sytelor.app.soorin.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    /**
     * These views are found in onCreate and read later by click handlers and request callbacks, so
     * they must be assigned before getDataFromWeb runs.
     */
    CardView submit_card, downloads_card;
    EditText email_et, name_et, family_et, display_name_et;
    CardView last_orders_card;
    CardView card_addresses;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below look views up in the layout given here, so they must come
        // after this call.
        setupLayout(R.layout.profile_activity);
        submit_card = findViewById(R.id.submit_card);
        // The session color is stored without the leading "#", so "FF5722" becomes "#FF5722".
        // Color.parseColor throws IllegalArgumentException if the joined string is not a valid
        // color.
        submit_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        email_et = findViewById(R.id.email_et);
        family_et = findViewById(R.id.family_et);
        name_et = findViewById(R.id.name_et);
        display_name_et = findViewById(R.id.display_name_et);
        downloads_card = findViewById(R.id.card_downloads);
        last_orders_card = findViewById(R.id.card_last_orders);
        card_addresses = findViewById(R.id.card_addresses);
        // The three shop cards are shown and wired only when WooCommerce is enabled. Otherwise the
        // else branch sets them to GONE, so they take no layout space and have no listeners.
        if (session.getWooCommerceEnable()) {
            downloads_card.setVisibility(View.VISIBLE);
            downloads_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            downloads_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ProfileActivity.this, ActivityDownloads.class));
                }
            });

            last_orders_card.setVisibility(View.VISIBLE);
            last_orders_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            last_orders_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ProfileActivity.this, ActivityLastOrders.class));

                }
            });
            card_addresses.setVisibility(View.VISIBLE);
            card_addresses.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            card_addresses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap. Each listener dismisses it, so the
                    // user's choice either opens ActivityAddresses or simply closes the dialog.
                    final Dialog dialog_select;
                    dialog_select = new Dialog(ProfileActivity.this);
                    dialog_select.setContentView(R.layout.dialog_select_address);

                    // The yes button only closes the dialog and opens nothing.
                    dialog_select.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_select.dismiss();

                        }
                    });
                    dialog_select.findViewById(R.id.card_shipping_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProfileActivity.this, ActivityAddresses.class);
                            // The "type" extra tells ActivityAddresses which address to show; the
                            // billing card below sends "billing" instead.
                            intent.putExtra("type", "shipping");
                            startActivity(intent);
                            dialog_select.dismiss();
                        }
                    });

                    dialog_select.findViewById(R.id.card_billing_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProfileActivity.this, ActivityAddresses.class);
                            intent.putExtra("type", "billing");
                            startActivity(intent);
                            dialog_select.dismiss();
                        }
                    });
                    // A transparent window background keeps the dialog window's own background
                    // from showing around the layout.
                    dialog_select.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_select.show();

                }
            });
        }else {
            downloads_card.setVisibility(View.GONE);
            last_orders_card.setVisibility(View.GONE);
            card_addresses.setVisibility(View.GONE);
        }
        submit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email is accepted; a non-empty one must be valid
                if (email_et.getText().toString().length() != 0 && ! isValidEmail(email_et.getText()
                                                                                     .toString())) {
                    // For example, "abc" is non-empty and fails the pattern, so only this toast
                    // appears and no request is sent. An empty field skips the check and is
                    // submitted as an empty email.
                    Toast.makeText(ProfileActivity.this,
                            R.string.please_enter_email_correct,
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendDataToWeb();
                }

            }
        });
        submit_card.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        setupToolbar(this, getString(R.string.profile));
        setupDrawer();
        // The first load runs after the listeners and toolbar are set up, and it shows the loading
        // state until the response arrives.
        getDataFromWeb();
    }

    /**
     * Returns false for null or empty input before the pattern runs, so only the caller's length
     * check lets an empty email through. Any other input must match Android's EMAIL_ADDRESS
     * pattern as a whole.
     */
    public static boolean isValidEmail(CharSequence target) {
        return ! TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
                                                                    .matches();
    }

    /**
     * Posts action "setProfileDetails" with the four edited fields. The save counts as a success
     * when the JSON "status" reads "true" in any letter case. Then the email is copied to the
     * session, a toast confirms the save, and getDataFromWeb reloads the form. A false status,
     * malformed JSON, a missing "status" key or a network error all end in showError, whose
     * Runnable calls this method again.
     */
    private void sendDataToWeb() {
        showLoading();
        StringRequest sr =
                new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The loading state started by showLoading is cleared on every
                                // response, before the outcome is checked.
                                dissmissAll();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Calling get("status") and then toString accepts a JSON
                                    // boolean true and the string "true" or "TRUE" alike. A
                                    // missing key throws JSONException, which the catch below
                                    // turns into the retry error.
                                    if (jsonObject.get("status")
                                                  .toString()
                                                  .equalsIgnoreCase("true")) {
                                        // The session email is read again from the field at
                                        // success time, not taken from the sent parameters.
                                        session.setUserEmail(email_et.getText().toString());
                                        Toast.makeText(ProfileActivity.this,
                                                R.string.your_data_saved_successfully,
                                                Toast.LENGTH_SHORT).show();
                                        getDataFromWeb();
                                    } else {
                                        showError(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendDataToWeb();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    showError(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendDataToWeb();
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
                                sendDataToWeb();
                            }
                        });
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // Volley calls getParams when it builds the request body, so the fields
                        // are read at send time, not when sendDataToWeb was called.
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "setProfileDetails");
                        params.put("userId", session.getUserId());
                        params.put("name", name_et.getText().toString());
                        params.put("family", family_et.getText().toString());
                        params.put("email", email_et.getText().toString());
                        params.put("display_name", display_name_et.getText().toString());

                        return params;
                    }
                };
        sr.setShouldCache(false);
        // The policy has a zero initial timeout and a maximum of -1 retries, so Volley's retry
        // check fails after the first attempt. A failed request is never retried automatically and
        // goes straight to the error listener, where the user can retry by hand.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, - 1, 1.0f));
        General.getInstance().addToRequestQueue(sr);
    }

    /**
     * Loads the profile with action "getProfileDetails". The response must contain "status",
     * "email", "name", "family" and "display_name". If any of these keys is missing, get throws
     * and the catch shows the error with a retry.
     */
    private void getDataFromWeb() {
        showLoading();
        StringRequest sr =
                new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dissmissAll();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.get("status")
                                                  .toString()
                                                  .equalsIgnoreCase("true")) {
                                        String email = jsonObject.get("email")
                                                                 .toString();
                                        String name = jsonObject.get("name")
                                                                .toString();
                                        String family = jsonObject.get("family")
                                                                  .toString();
                                        String display_name = jsonObject.get("display_name")
                                                                        .toString();
                                        // The session email is replaced only when the server sends
                                        // a non-empty one, so a blank value never clears a stored
                                        // email. The four fields are overwritten regardless, even
                                        // with empty strings.
                                        if (email.length() > 0) {
                                            session.setUserEmail(email);
                                        }
                                        email_et.setText(email);
                                        name_et.setText(name);
                                        family_et.setText(family);
                                        display_name_et.setText(display_name);
                                    } else {
                                        dissmissAll();
                                        showError(new Runnable() {
                                            @Override
                                            public void run() {
                                                getDataFromWeb();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    showError(new Runnable() {
                                        @Override
                                        public void run() {
                                            getDataFromWeb();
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
                                getDataFromWeb();
                            }
                        });
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();
                        params.put("action", "getProfileDetails");
                        // Only the user id identifies the profile, so the session must already
                        // hold it.
                        params.put("userId", session.getUserId());

                        return params;
                    }
                };
        sr.setShouldCache(false);
        sr.setRetryPolicy(new DefaultRetryPolicy(0, - 1, 1.0f));
        General.getInstance().addToRequestQueue(sr);
    }
}
