/*
 * Collects a username, email and password, checks them locally, then POSTs registerUser to the
 * site url through the shared Volley queue. A success stores the user in Session and finishes the
 * host after starting MainActivity. A refusal from the server shows its msg text, an unreadable
 * reply shows a generic failure toast, and a network error shows the host's retry view.
 */
package com.sytelor.app.soorin.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.BaseActivity;
import com.sytelor.app.soorin.activity.LoginActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.utils.ConvertToEnglish;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Email sign-up, shown by LoginActivity in its fragment container. It sends registerUser with a
 * password and, on success, keeps the user as the email login does and opens MainActivity.
 */
public class RegisterFragment extends Fragment {

    EditText username_et, email_et, password_et;
    CardView card_register;
    Session session;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched before the button tint below reads the primary colour from it.
        session = Session.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.register_fragment, container, false);

        username_et = rootView.findViewById(R.id.username_et);
        email_et = rootView.findViewById(R.id.email_et);
        password_et = rootView.findViewById(R.id.password_et);
        card_register = rootView.findViewById(R.id.card_register);

        card_register.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap that passes validation sends its own request.
                if (validate()) {
                    sendRegisterToServer();
                }
            }
        });

        return rootView;
    }

    /**
     * The same rules as LoginActivity.validateUP, plus a valid email: a non-empty username and a
     * password of at least 6 characters.
     */
    private boolean validate() {
        // Checks the raw text, so a username of only spaces passes.
        if (username_et.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.incorrect_username_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The email is checked in the same converted form that is sent.
        if (!LoginActivity.isValidEmail(ConvertToEnglish.exec(email_et.getText().toString()))) {
            Toast.makeText(getActivity(), getString(R.string.please_enter_email_correct), Toast.LENGTH_SHORT).show();
            return false;
        }
        // A length of 5 or less is refused, so 6 is the minimum. The raw text is measured, before
        // conversion.
        if (password_et.getText().toString().length() <= 5) {
            Toast.makeText(getActivity(), getString(R.string.short_pw), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendRegisterToServer() {
        // Captured once so that loading, errors, toasts and finish all use the same host. The cast
        // needs a BaseActivity host.
        final BaseActivity activity = (BaseActivity) getActivity();
        // All three fields are read and converted on every call, so a retry sends the fields'
        // current contents.
        final String username = ConvertToEnglish.exec(username_et.getText().toString());
        final String email = ConvertToEnglish.exec(email_et.getText().toString());
        final String password = ConvertToEnglish.exec(password_et.getText().toString());

        activity.showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                activity.dissmissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    // state is compared as text, so a JSON true and the string "true" both count
                    // as success.
                    if (object.get("state").toString().equalsIgnoreCase("true")) {
                        Toast.makeText(activity, activity.getString(R.string.successfully_logged), Toast.LENGTH_SHORT).show();
                        // Kept as LoginActivity keeps an email login.
                        session.setUserName(username_et.getText().toString());
                        // The stored name is the field's raw text, while the server received the
                        // converted username.
                        session.setLogin(object.get("userId").toString());
                        session.setUserEmail(email);
                        startActivity(new Intent(activity, MainActivity.class));
                        // The host is finished so that back from MainActivity does not return to
                        // sign-up.
                        activity.finish();
                    } else {
                        // A refusal without a msg key throws into the catch and shows the generic
                        // failure toast instead.
                        Toast.makeText(activity, "" + object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getString(R.string.registeration_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dissmissAll();
                // The retry calls sendRegisterToServer directly, which skips validate.
                activity.showError(new Runnable() {
                    @Override
                    public void run() {
                        sendRegisterToServer();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "registerUser");
                params.put("username", username);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // Volley's cache is off, and the retry policy below passes a timeout of 0 ms, which
        // Volley's HTTP stack hands to the connection, where 0 means no time limit.
        request.setShouldCache(false);
        // One attempt only, as VerifySms sends registerUser: a repeat would meet the user it has
        // just made.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue runs the request off the main thread and delivers both listeners on it.
        General.getInstance().addToRequestQueue(request);
    }
}
