/*
 * Shows and edits one of the signed-in user's addresses, either shipping or billing, chosen by the
 * "type" extra of the launching intent. onCreate binds the form fields and shows either the
 * billing-only extras or the copy-billing button, then calls getDataFromWeb. That method POSTs
 * action getAddress to the site URL and hands the JSON reply to setupUI, which fills the fields.
 * The submit card calls saveDataOverServer, which packs the field texts into one JSON string and
 * POSTs it with action setAddresses; a "true" status closes the screen. Network or parse failures
 * go to showError with a Runnable that repeats the same call.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddresses extends BaseActivity {

    /**
     * Set once in onCreate; saveDataOverServer reads their current text back, so whatever the user
     * typed or setupUI filled in is what gets sent.
     */
    TextView first_name_et, last_name_et, company_et, city_et, state_et, address_et, address2_et, postal_code_et;
    TextView billing_phone_et, billing_email_et;
    /**
     * Stays the same for the screen's life: it picks the title and visible sections, whether
     * setupUI reads phone and email, and the "type" sent on save.
     */
    String addressType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.addresses_activity);

        first_name_et = findViewById(R.id.first_name_et);
        last_name_et = findViewById(R.id.last_name_et);
        company_et = findViewById(R.id.company_et);
        city_et = findViewById(R.id.city_et);
        state_et = findViewById(R.id.state_et);
        address_et = findViewById(R.id.address_et);
        address2_et = findViewById(R.id.address2_et);
        postal_code_et = findViewById(R.id.postal_code_et);
        billing_phone_et = findViewById(R.id.billing_phone_et);
        billing_email_et = findViewById(R.id.billing_email_et);

        setupToolbar(this, getString(R.string.addresses));
        setupDrawer();

        // Only "shipping" (case ignored) gets the shipping title and layout; any other value falls
        // to the billing branch.
        addressType = getIntent().getExtras().getString("type");

        TextView addressTypeTV = findViewById(R.id.address_type_tv);
        if (addressType.equalsIgnoreCase("shipping"))
            addressTypeTV.setText(getString(R.string.shipping_address));
        else
            addressTypeTV.setText(getString(R.string.billing_address));

        if (addressType.equalsIgnoreCase("shipping")) {
            findViewById(R.id.request_billing).setVisibility(View.VISIBLE);
            // loads the billing address into the form and saves it as the shipping address
            findViewById(R.id.request_billing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The addressType field stays "shipping" here, so setupUI skips phone and
                    // email, and the save sends type "shipping" with the billing values.
                    getDataFromWeb("billing", true);
                }
            });
            findViewById(R.id.billing_extras_LL).setVisibility(View.GONE);
        } else {
            findViewById(R.id.request_billing).setVisibility(View.GONE);
            findViewById(R.id.billing_extras_LL).setVisibility(View.VISIBLE);
        }

        // saveAfter is false, so the first load only fills the form and never saves.
        getDataFromWeb(addressType, false);


        findViewById(R.id.submit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A JSONException while building the payload is only printed, and no request is
                // sent.
                try {
                    saveDataOverServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * addressTypeRequest may differ from the addressType field. Both arguments are captured by the
     * retry Runnables, so a retry repeats exactly the same fetch, including the save that follows
     * it.
     */
    private void getDataFromWeb(final String addressTypeRequest, final boolean saveAfter) {
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The loading view is dismissed for every reply, before parsing, whether the parse
                // later succeeds or fails.
                dissmissAll();
                // Any exception here leads to a refetch offer, including a missing key in setupUI
                // or a failure in the chained save.
                try {
                    setupUI(response, saveAfter);
                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromWeb(addressTypeRequest, saveAfter);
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
                        getDataFromWeb(addressTypeRequest, saveAfter);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getAddress");
                params.put("userId", session.getUserId());
                params.put("type", addressTypeRequest);
                return params;
            }

        };
        // With caching off, each load goes to the server instead of replaying a stored reply.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * jo.get throws JSONException when a key is absent, so every listed key must be present. A
     * JSON null becomes the text "null", so {"city":null} puts "null" in the city field.
     */
    public void setupUI(String json, boolean saveAfter) throws JSONException {

        JSONObject jo = new JSONObject(json);

        String first_name = jo.get("first_name").toString();
        first_name_et.setText(first_name);

        String last_name = jo.get("last_name").toString();
        last_name_et.setText(last_name);

        String company = jo.get("company").toString();
        company_et.setText(company);

        String address_1 = jo.get("address_1").toString();
        address_et.setText(address_1);

        String address_2 = jo.get("address_2").toString();
        address2_et.setText(address_2);

        String city = jo.get("city").toString();
        city_et.setText(city);

        String state = jo.get("state").toString();
        state_et.setText(state);

        String postcode = jo.get("postcode").toString();
        postal_code_et.setText(postcode);

        if (addressType.equalsIgnoreCase("billing")) {
            String phone = jo.get("phone").toString();
            billing_phone_et.setText(phone);

            String email = jo.get("email").toString();
            billing_email_et.setText(email);
        }

        // Only the request_billing path passes true, so only it saves straight after the fields
        // are filled.
        if (saveAfter)
            saveDataOverServer();

    }

    private void saveDataOverServer() throws JSONException {

        showLoading();

        // Email and phone are sent even for shipping, holding whatever the hidden billing fields
        // contain.
        final JSONObject json = new JSONObject();
        json.put("type", addressType);
        json.put("first_name", first_name_et.getText().toString());
        json.put("last_name", last_name_et.getText().toString());
        json.put("company", company_et.getText().toString());
        json.put("address_1", address_et.getText().toString());
        json.put("address_2", address2_et.getText().toString());
        json.put("city", city_et.getText().toString());
        json.put("state", state_et.getText().toString());
        json.put("postcode", postal_code_et.getText().toString());
        json.put("email", billing_email_et.getText().toString());
        json.put("phone", billing_phone_et.getText().toString());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {

                    JSONObject jo = new JSONObject(response);
                    // The value is compared as text, so both a JSON boolean true and the string
                    // "true" count as success; "1" or "yes" would not.
                    String status = jo.get("status").toString();
                    if (status.equalsIgnoreCase("true")) {
                        Toast.makeText(ActivityAddresses.this, R.string.successfully_saved, Toast.LENGTH_LONG).show();

                        // Closing the activity after a successful save returns the user to the
                        // previous screen.
                        finish();
                    } else {
                        // A non-true status and an unparsable reply get the same retry. That retry
                        // rebuilds the payload from the fields as they are when the user taps it.
                        showError(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveDataOverServer();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveDataOverServer();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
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
                        try {
                            saveDataOverServer();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "setAddresses");
                params.put("userId", session.getUserId());
                // Appending "" turns the JSONObject into its string form, sent as a single form
                // parameter.
                params.put("json", json + "");
                return params;
            }

        };
        stringRequest.setShouldCache(false);
        // The arguments are initial timeout 0 ms, maximum retries -1 and backoff multiplier 1.
        // With fewer than zero retries, Volley never resends the save on its own; a resend happens
        // only when the user accepts the showError retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
