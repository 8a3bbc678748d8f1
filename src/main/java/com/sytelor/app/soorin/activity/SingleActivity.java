/*
 * Shows one post, either a blog post or a shop product, in a fragment filled from the site
 * endpoint. onCreate takes the post id, post type and kind from either a deep-link path or Intent
 * extras, then calls getDataFromWeb. That method posts action "getSinglePost" and hands the first
 * object of the returned JSON array to BlogSingleFragment or ProductSingleFragment. The text-size
 * dialog stores a new size in the session and repeats the load. Media players collected in the two
 * public lists are paused in onPause and stopped and released in onDestroy, and the back button
 * closes the activity when a single-post fragment is visible.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.ExoPlayer;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.fragments.BlogSingleFragment;
import com.sytelor.app.soorin.fragments.ProductSingleFragment;
import com.sytelor.app.soorin.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleActivity extends BaseActivity {

    /**
     * Both fragments are created once in onCreate and reused on every reload, so each reload
     * removes and re-adds the same instance.
     */
    Fragment blogSingleFragment, productFragment;
    public String postId = "";
    public String post_type = "";
    /**
     * Code outside this class can add players to these public lists. This class only pauses, stops
     * and releases what they hold, and it never removes entries.
     */
    public List<MediaPlayer> mpLists;
    public List<ExoPlayer> exoPlayers;
    /**
     * Sets both the request's "isWoo" parameter and which fragment shows the response.
     */
    boolean isWoo = false;
    FrameLayout fragmant_container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.single_activity);

        setupToolbar(this, session.getAppName());
        setupDrawer();
        mpLists = new ArrayList<>();
        exoPlayers = new ArrayList<>();
        productFragment = new ProductSingleFragment();
        blogSingleFragment = new BlogSingleFragment();
        fragmant_container = findViewById(R.id.fragmant_container);
        // Without this container nothing is loaded, since both fragments are added to it.
        if (fragmant_container != null) {
            if (getIntent().getData() != null && getIntent().getData()
                                                            .getPath() != null) {
                String url = getIntent().getData()
                                        .getPath();
                // Link path: /{postId}/{post_type}/{"blog" or product}
                try {
                    // For example, the path "/123/product/shop" splits into ["", "123", "product",
                    // "shop"], where the leading slash gives the empty first element. The fourth
                    // section is not "blog", so isWoo becomes true. A path with fewer than four
                    // sections throws ArrayIndexOutOfBoundsException and falls back to post "0" of
                    // type "post", shown as a blog post.
                    String[] sections = url.split("/");
                    postId = sections[1];
                    post_type = sections[2];
                    if (sections[3].equalsIgnoreCase("blog")) {
                        isWoo = false;
                    } else {
                        isWoo = true;
                    }
                } catch (Exception e) {
                    postId = "0";
                    post_type = "post";

                    isWoo = false;
                }
                getDataFromWeb();
            } else {
                // The extras path reads "postId", "post_type" and the boolean "woo". If
                // getExtras() returns null, the exception is swallowed and no request is made,
                // which leaves the screen empty.
                try {
                    postId = getIntent().getExtras()
                                        .getString("postId");
                    post_type = getIntent().getExtras()
                                           .getString("post_type");
                    isWoo = getIntent().getExtras()
                                       .getBoolean("woo");
                    getDataFromWeb();
                } catch (Exception e) {
                }

            }
        }


    }

    /**
     * Lets the user pick a font size from 0 to 7, stored in the session; SeekBar clamps a stored
     * value above 7 to the maximum. Only changes made by the user are saved, so the initial
     * setProgress does not write back. Tapping yes reloads the post so the content is set up again
     * after the change. Closing the dialog any other way keeps the stored size but does not
     * reload.
     */
    public void showDialogTextSettings() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.text_settings_dialog);
        SeekBar seek_bar = dialog.findViewById(R.id.seek_bar);
        int currentFontSize = session.getCurrentFontSize();
        seek_bar.setMax(7);

        seek_bar.setProgress(currentFontSize);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    session.setCurrentFontSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.findViewById(R.id.yes)
              .setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                      getDataFromWeb();
                  }
              });

        dialog.getWindow()
              .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Posts postId, post_type and isWoo, and expects a JSON array whose first element is the post.
     * Errors in parsing, in the fragment swap or in setupLayout all lead to showError with a retry
     * of this method.
     */
    public void getDataFromWeb() {
        showLoading();
        StringRequest sr =
                new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dissmissAll();
                                if (isWoo) {
                                    try {
                                        // An empty array makes getJSONObject(0) throw, which shows
                                        // the retry error.
                                        JSONArray jsonArray = new JSONArray(response);

                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        FragmentTransaction fragmentTransaction =
                                                getSupportFragmentManager().beginTransaction();

                                        // If the fragment is still added from an earlier load, it
                                        // is removed and re-added in one transaction, so a reload
                                        // replaces the content shown. addToBackStack records each
                                        // load as a separate back-stack entry.
                                        if (getSupportFragmentManager().findFragmentByTag(
                                                "PRODUCT_SINGLE") != null) {
                                            fragmentTransaction.remove(productFragment);
                                        }
                                        fragmentTransaction.add(R.id.fragmant_container,
                                                productFragment, "PRODUCT_SINGLE");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        // executePendingTransactions runs the commit immediately,
                                        // so the fragment is already added when setupLayout
                                        // receives the JSON.
                                        getSupportFragmentManager().executePendingTransactions();

                                        ((ProductSingleFragment) productFragment).setupLayout(
                                                jsonObject);
                                    } catch (Exception e) {
                                        showError(new Runnable() {
                                            @Override
                                            public void run() {
                                                getDataFromWeb();
                                            }
                                        });
                                    }
                                } else {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);

                                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                                        FragmentTransaction fragmentTransaction =
                                                getSupportFragmentManager().beginTransaction();
                                        if (getSupportFragmentManager().findFragmentByTag(
                                                "BLOG_SINGLE") != null) {
                                            fragmentTransaction.remove(blogSingleFragment);
                                        }
                                        fragmentTransaction.add(R.id.fragmant_container,
                                                blogSingleFragment, "BLOG_SINGLE");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        getSupportFragmentManager().executePendingTransactions();

                                        ((BlogSingleFragment) blogSingleFragment).setupLayout(
                                                jsonObject);

                                    } catch (Exception e) {
                                        showError(new Runnable() {
                                            @Override
                                            public void run() {

                                                getDataFromWeb();
                                            }
                                        });
                                    }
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
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();
                        params.put("action", "getSinglePost");
                        params.put("postId", postId);
                        params.put("post_type", post_type);
                        // String concatenation sends the boolean as "true" or "false".
                        params.put("isWoo", "" + isWoo);


                        return params;
                    }
                };
        // Only caching is turned off. No retry policy is set, so Volley's default applies, unlike
        // the requests in ProfileActivity.
        sr.setShouldCache(false);
        General.getInstance().addToRequestQueue(sr);
    }

    /**
     * The checks run in order. An open attribute fragment is closed first. Otherwise, a visible
     * single-post fragment finishes the activity outright instead of popping the back-stack
     * entries added by each load. Anything else falls through to the default behavior.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();


        if (fragmentManager.findFragmentByTag("ATTR_FRAGMENT") != null &&
                fragmentManager.findFragmentByTag("ATTR_FRAGMENT")
                               .isVisible()) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The removal is not added to the back stack, so a later back press cannot undo it.
            fragmentTransaction.remove(fragmentManager.findFragmentByTag("ATTR_FRAGMENT"));
            fragmentTransaction.commit();


        } else if ((fragmentManager.findFragmentByTag("BLOG_SINGLE") != null &&
                fragmentManager.findFragmentByTag("BLOG_SINGLE")
                               .isVisible()) || (fragmentManager.findFragmentByTag("PRODUCT_SINGLE") != null &&
                fragmentManager.findFragmentByTag("PRODUCT_SINGLE")
                               .isVisible())) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Players are paused here, not released. Each player has its own try so that one failing
     * player does not stop the rest from pausing, and super.onPause runs last.
     */
    @Override
    protected void onPause() {

        try {
            for (int i = 0; i < exoPlayers.size(); i++) {
                try {
                    exoPlayers.get(i)
                              .setPlayWhenReady(false);
                } catch (Exception e) {

                }

            }
        } catch (Exception e) {

        }
        try {
            if (mpLists != null) {
                for (int i = 0; i < mpLists.size(); i++) {
                    try {
                        mpLists.get(i)
                               .pause();
                    } catch (Exception e) {

                    }

                }
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs before the players are stopped and released.
        super.onDestroy();
        exoplayersStop();
        MediaPlayerStop();
    }

    /**
     * Stops and then releases each ExoPlayer, skipping any that throw. The released players stay
     * in the list.
     */
    private void exoplayersStop() {
        if (exoPlayers != null) {
            for (int i = 0; i < exoPlayers.size(); i++) {
                try {
                    exoPlayers.get(i)
                              .stop();
                    exoPlayers.get(i)
                              .release();
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Stops and then releases each MediaPlayer. The list entries are not removed, so released
     * players stay in it.
     */
    private void MediaPlayerStop() {
        if (mpLists != null) {
            for (int i = 0; i < mpLists.size(); i++) {
                try {
                    mpLists.get(i)
                           .stop();
                    mpLists.get(i)
                           .release();
                } catch (Exception e) {
                    // stop throws in the idle or error state; the player is still released
                    mpLists.get(i)
                           .release();
                }

            }
        }
    }
}
