/*
 * Shows the comments of one post, named by intent extras, and lets a logged-in user add a comment.
 * onCreate reads the extras, decides whether the overall star bar is shown for isWoo posts, and
 * then calls getCommentDataFromWeb. That method sends the getComment action to the site URL
 * through the shared Volley queue and fills the list from the JSON array reply. Only after a reply
 * parses does it wire the floating button, so the compose dialog cannot open before a load
 * succeeds. The dialog checks the text and rating and calls sendCommentData, which sends
 * insertComment and closes the activity when the server accepts it.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.CommentsAdapter;
import com.sytelor.app.soorin.data.CommentData;
import com.sytelor.app.soorin.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity {

    /**
     * Sent as postId in both the load and the insert request.
     */
    String postId;
    String title;
    RecyclerView recyclerView;
    TextView title_tv;
    TextView no_comment_yet_tv;
    FloatingActionButton fab;
    /**
     * Chooses the rating handling in onCreate, in the reply parser, in the dialog and in the
     * insert parameters.
     */
    boolean isWoo;

    String post_type = "";
    RatingBar rating_overall;
    LinearLayout rating_ll;
    String rating_count = "0";
    String average = "";
    /**
     * Compared case-insensitively with "yes", so any other value, including the initial empty
     * string, counts as no.
     */
    String rating_open = "";
    String rating_required = "";
    View view_side_related_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.comments_activity);
        setupToolbar(this, getString(R.string.comments));

        rating_ll = findViewById(R.id.rating_ll);
        rating_overall = findViewById(R.id.rating_overall);
        recyclerView = findViewById(R.id.latest_comments_recycler);
        title_tv = findViewById(R.id.comment_title_tv);
        no_comment_yet_tv = findViewById(R.id.no_comment_yet_tv);
        fab = findViewById(R.id.fab);
        view_side_related_text = findViewById(R.id.view_side_related_text);

        // The stored primary color has no leading '#', so it is added here, as in every parseColor
        // call below.
        view_side_related_text.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));

        Bundle params = getIntent().getExtras();
        // Without extras no request is made and the list stays empty.
        if (params != null) {
            post_type = params.getString("post_type").toString();
            postId = params.getString("postId").toString();
            title = params.getString("title").toString();
            isWoo = params.getBoolean("isWoo");
            title_tv.setText(getString(R.string.comments_about) + " " + title);
            if (!isWoo) {
                rating_ll.setVisibility(View.GONE);
            } else {
                // A missing or unparsable rating extra ends up in the outer catch, which hides the
                // bar.
                try {
                    rating_count = params.getString("rating_count").toString();
                    average = params.getString("average").toString();
                    // get is used instead of getString, so these extras may be Booleans or
                    // Strings. The site sends WooCommerce's "yes" or "no".
                    rating_open = params.get("rating_open").toString();
                    rating_required = params.get("rating_required").toString();
                    if (rating_open.equalsIgnoreCase("yes")) {
                        rating_ll.setVisibility(View.VISIBLE);
                        // The count must parse as an integer, and zero hides the bar even if an
                        // average is present; for example, count "3" with average "4.33" shows
                        // 4.33 stars.
                        if (Integer.parseInt(rating_count) > 0) {
                            try {
                                rating_overall.setRating(Float.parseFloat(average));
                            } catch (Exception ex) {
                                // If neither parse succeeds, the bar is hidden rather than showing
                                // a wrong value.
                                try {
                                    rating_overall.setRating(Integer.parseInt(average));
                                } catch (Exception e) {
                                    rating_ll.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            rating_ll.setVisibility(View.GONE);
                        }
                    } else {
                        rating_ll.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    rating_ll.setVisibility(View.GONE);
                }
            }
            getCommentDataFromWeb();
        }
    }

    private void getCommentDataFromWeb() {
        // Paired with dissmissAll at the start of both listeners below.
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    // The reply must be a JSON array of objects with id, date and text; if any of
                    // these is missing, parsing stops in the outer catch and no list is shown.
                    JSONArray array = new JSONArray(response);
                    List<CommentData> commentDataList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.get("id").toString();
                        // A missing username leaves an empty name instead of dropping the comment.
                        String name = "";
                        try {
                            name = object.get("username").toString();
                        } catch (Exception e) {

                        }
                        String date = object.get("date").toString();
                        String content = object.get("text").toString();
                        // Stays null for non-isWoo posts or when an entry has no rating, and
                        // CommentData receives that null.
                        String rate = null;
                        if (isWoo) {
                            try {
                                rate = object.get("rating").toString();
                            } catch (Exception ex) {

                            }
                        }
                        commentDataList.add(new CommentData(id, name, date, content, rate));
                    }
                    // Each successful load builds a new adapter and layout manager, which replace
                    // whatever a previous load set.
                    CommentsAdapter adapter = new CommentsAdapter(CommentsActivity.this, commentDataList);
                    recyclerView.setAdapter(null);
                    recyclerView.setLayoutManager(new LinearLayoutManager(CommentsActivity.this, RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                    // The same view serves as the list header, reading either "no comment yet" or
                    // "latest comments".
                    if (commentDataList.size() == 0) {
                        no_comment_yet_tv.setText(getString(R.string.no_comment_yet));
                    } else {
                        no_comment_yet_tv.setText(getString(R.string.latest_comments));
                    }
                    // Set only here, so the button does nothing until a reply has parsed, and a
                    // repeated load replaces the listener.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (session.isLogged()) {
                                Dialog dialog = new Dialog(CommentsActivity.this);
                                dialog.setContentView(R.layout.dialog_send_comment);
                                // This local is the dialog's rating row and shadows the activity
                                // field of the same name, so the header bar is not touched here.
                                LinearLayout rating_ll = dialog.findViewById(R.id.rating_ll);

                                CardView card_submit = dialog.findViewById(R.id.card_submit);
                                EditText etext = dialog.findViewById(R.id.etext_dialog);
                                RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
                                CardView card_cancel = dialog.findViewById(R.id.card_cancel);
                                TextView tv_title = dialog.findViewById(R.id.header_comment_tv);
                                // The dialog's rating row follows isWoo and rating_open only;
                                // unlike onCreate, it ignores the rating count.
                                if (!isWoo) {
                                    rating_ll.setVisibility(View.GONE);
                                } else {
                                    if (rating_open.equalsIgnoreCase("yes")) {
                                        rating_ll.setVisibility(View.VISIBLE);
                                    } else {
                                        rating_ll.setVisibility(View.GONE);
                                    }
                                }
                                tv_title.setBackgroundColor(Color.parseColor("#"+session.getPrimaryColor()));
                                card_cancel.setCardBackgroundColor(Color.parseColor("#"+session.getPrimaryColor()));
                                card_submit.setCardBackgroundColor(Color.parseColor("#"+session.getPrimaryColor()));
                                card_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                card_submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String commentText = etext.getText().toString();
                                        // At least four characters are required: "abc" is refused
                                        // and "abcd" is sent, with spaces counted.
                                        if (commentText.length() > 3) {
                                            if (isWoo) {
                                                if (rating_open.equalsIgnoreCase("yes")) {
                                                    // getProgress gives the bar's integer progress, and
                                                    // the value 0 is refused only when rating_required
                                                    // is "yes".
                                                    int rat = ratingBar.getProgress();
                                                    if (rating_required.equalsIgnoreCase("yes") && rat == 0) {
                                                        Toast.makeText(CommentsActivity.this, getString(R.string.please_submit_rate), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        sendCommentData(commentText, rat);
                                                        dialog.dismiss();
                                                    }
                                                } else {
                                                    // With ratings closed no star is sent: 0, as for
                                                    // an optional rating left empty. For other posts
                                                    // (below) getParams drops the fixed 5.
                                                    sendCommentData(commentText, 0);
                                                    dialog.dismiss();
                                                }

                                            } else {
                                                sendCommentData(commentText, 5);
                                                dialog.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(CommentsActivity.this, getString(R.string.comment_lenght_short), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                // The default dialog frame is replaced by a transparent
                                // background, so only the layout's own drawing shows.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else {
                                // Users who are not logged in get a hint and the login screen, and
                                // this activity stays underneath it.
                                Toast.makeText(CommentsActivity.this, R.string.for_comment_should_login, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CommentsActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dissmissAll();
                // The retry repeats the whole load with the same post.
                CommentsActivity.this.showError(() -> getCommentDataFromWeb());
            }
        }) {

            // Sent as form fields, with isWoo turned into the text "true" or "false".
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getComment");
                params.put("postId", postId);
                params.put("isWoo", "" + isWoo);
                return params;
            }
        };
        // Caching is turned off so each load reaches the server instead of reusing an earlier
        // reply.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The lambdas capture comment and rate, so every retry resends exactly the same text and
     * rating.
     */
    private void sendCommentData(String comment, int rate) {
        showLoading();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dissmissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a status of "false", in any letter case, counts as a refusal; a reply
                    // that is not an object or has no status also reaches the retry through the
                    // catch.
                    if (object.get("status").toString().equalsIgnoreCase("false")) {
                        showError(() -> sendCommentData(comment, rate));
                    } else {
                        Toast.makeText(CommentsActivity.this, getString(R.string.submit_successful), Toast.LENGTH_SHORT).show();
                        // On success the activity closes and returns to the previous screen
                        // instead of reloading the list.
                        finish();
                    }
                } catch (Exception e) {
                    showError(() -> sendCommentData(comment, rate));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network and HTTP errors offer the same resend.
                CommentsActivity.this.showError(() -> sendCommentData(comment, rate));
            }
        }) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "insertComment");
                params.put("postId", postId);
                params.put("userId", session.getUserId());
                params.put("userNumber", session.getUserName());
                params.put("comment", comment);
                if (isWoo) {
                    // The rating is sent as decimal text; for example, 4 becomes "4".
                    params.put("rating", "" + rate);
                }
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
