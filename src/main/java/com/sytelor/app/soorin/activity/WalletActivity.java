/*
 * Shows the signed-in user's wallet balance and links to an account web page. onCreate colors both
 * cards, shows a dash as a placeholder and calls getDataFromWeb, which posts getWalletData with
 * the session user id. A successful reply fills in the balance using PricesUtils.format and the
 * session currency. It also attaches click listeners that open the returned account URL in a
 * browser, so the cards do nothing before that reply arrives. Any failure offers a retry through
 * showError that repeats the whole load.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.PricesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {

    CardView card_charge_wallet, card_wallet_actions;
    TextView amount_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_wallet);
        setupDrawer();
        setupToolbar(this, getString(R.string.wallet));

        amount_tv = findViewById(R.id.amount_tv);
        card_charge_wallet = findViewById(R.id.card_charge_wallet);
        card_wallet_actions = findViewById(R.id.card_wallet_actions);
        // Both cards take the session's primary color, which is stored without the leading '#'.
        card_charge_wallet.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_wallet_actions.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        // A dash stands in until the server's amount arrives.
        amount_tv.setText("-");
        getDataFromWeb();

    }

    private void getDataFromWeb() {

        showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONObject json = new JSONObject(response);

                    String amount = json.get("amount").toString();

                    // An empty amount is shown as zero: "" becomes "0" before formatting, and the
                    // currency is appended after a space.
                    if (amount.equalsIgnoreCase(""))
                        amount = "0";
                    amount_tv.setText(PricesUtils.format(amount) + " " + session.getCurrency());
                    // myaccount is read before any listener is attached, so if it is missing
                    // neither card gets a listener and the catch shows the retry prompt.
                    final String my_account_url = json.get("myaccount").toString();
                    card_charge_wallet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The charge card sends ref=add and the actions card sends ref=wallet;
                            // both append the session user id as verify-token-xda and open through
                            // ACTION_VIEW.
                            i.setData(Uri.parse(my_account_url + "?ref=add&verify-token-xda=" + session.getUserId()));
                            startActivity(i);
                        }
                    });
                    card_wallet_actions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(my_account_url + "?ref=wallet" + "&verify-token-xda=" + session.getUserId()));
                            startActivity(i);
                        }
                    });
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
                dissmissAll();
                showError(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromWeb();
                    }
                });
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "getWalletData");
                // The session user id selects whose wallet data the server returns.
                hashMap.put("userId", session.getUserId());
                return hashMap;
            }
        };

        // No retry policy is set here, so Volley's default policy applies, unlike the requests in
        // VerifySms.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
