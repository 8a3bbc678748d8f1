/*
 * Loads one page's HTML with a POST to the site url and renders it into a single TextView.
 * onCreate reads the extras into pageId before getDataFromWeb runs, because getParams reads that
 * field only when Volley builds the request body. A response that fails to parse and a network
 * error both lead to the same retry view. Its Runnable calls getDataFromWeb again with the same
 * pageId.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.fragments.BlogSingleFragment;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.ImageGetterAndroid;
import com.sytelor.app.soorin.utils.Justifier;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shows one WordPress page, such as About or Rules, from the extras title and pageId. The page
 * comes from getSinglePost and its content is rendered as the blog page renders content.
 */
public class ActivitySimplePage extends BaseActivity {

    TextView html_text;
    /**
     * Empty until onCreate reads the extras, and sent as postId each time a request body is built.
     */
    String pageId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_simple_page);

        String title = "";
        // LoginActivity does not check the rules ID, so pageId may be empty; the server's answer
        // then ends in the retry view.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title", "");
            pageId = getIntent().getExtras().getString("pageId", "");
        }
        setupToolbar(this, title);
        setupDrawer();

        html_text = findViewById(R.id.html_text);
        getDataFromWeb();
    }

    private void getDataFromWeb() {
        // Both listeners call dissmissAll before anything else, so the loading view is gone before
        // the content or the retry view appears.
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // The response must be a JSON array whose first element has a content key. An
                    // empty array, a JSON object or a missing key throws here and falls to the
                    // retry view below.
                    String html = BlogSingleFragment.cleanContent(jsonArray.getJSONObject(0).get("content").toString());

                    // Html.fromHtml asks the image getter for each img tag. The null tag handler
                    // leaves unknown tags to the framework's default handling.
                    html_text.setText(Html.fromHtml(html, new ImageGetterAndroid(html_text, ActivitySimplePage.this), null));
                    // Without LinkMovementMethod the links in the rendered HTML would show but not
                    // respond to taps.
                    html_text.setMovementMethod(LinkMovementMethod.getInstance());
                    // Runs after setText, so it works on the final content.
                    Justifier.justify(ActivitySimplePage.this, html_text);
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
            // Volley calls this when it encodes the form body, so it sees the pageId present at
            // send time.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "getSinglePost");
                hashMap.put("postId", pageId);
                hashMap.put("post_type", "page");
                hashMap.put("isWoo", "false");
                return hashMap;
            }
        };

        // Cache off, so every call, retries included, goes to the network.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
