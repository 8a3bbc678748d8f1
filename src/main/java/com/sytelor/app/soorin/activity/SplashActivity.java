/*
 * Shows a full-screen, portrait splash screen styled from values saved in Session by an earlier
 * launch, then downloads the app's remote configuration. onCreate applies the theme, locale and
 * saved colours, text and images, then calls LicenseChecker, which hands off to getDataFromWeb.
 * getDataFromWeb posts action=getIndex to the site URL and, on success, copies each known response
 * key into Session. It then calls getIndexData, which shows any pending update dialog first and
 * otherwise stores the index value and opens MainActivity. Network and parse failures retry once
 * on their own, then show a try-again view whose button re-runs the request.
 */
package com.sytelor.app.soorin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    LinearLayout splashLinear;
    Session session;
    /**
     * Holds an update dialog prepared by the response handler. getIndexData shows it while it is
     * non-null; cancelling the dialog or pressing its cancel button sets it back to null so the
     * next getIndexData call can move on to MainActivity.
     */
    AlertDialog.Builder updateBuilder;
    /**
     * Counts getDataFromWeb calls and is never reset. The error listener retries on its own only
     * while the count is below 2, so only the first failed attempt is retried automatically.
     */
    int counter = 0;
    ImageView main_image_view, splash_bg_iv;
    TextView title, subtitle;
    /**
     * Try-again view that replaces the loading indicator after a failure; showError attaches the
     * retry action to it.
     */
    View tryAgain;
    AVLoadingIndicatorView avi;
    int licenseCounter = 0;

    /**
     * Styles the splash before any network work, using values saved in Session. Each styling step
     * sits in its own try block, so a missing or malformed saved value only skips that step.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the inflated views pick up the
        // right-to-left or left-to-right theme. The locale and layout direction are written into
        // the shared Resources configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getString(R.string.LANG).equalsIgnoreCase("fa")) {
                setTheme(R.style.AppThemeRTL);
                Locale locale = new Locale("fa");
                Configuration configuration = getResources().getConfiguration();
                configuration.setLayoutDirection(locale);
                configuration.setLocale(locale);
                createConfigurationContext(configuration);
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            } else {
                setTheme(R.style.AppThemeLTR);
                Configuration configuration = getResources().getConfiguration();
                configuration.setLayoutDirection(Locale.ENGLISH);
                configuration.setLocale(Locale.ENGLISH);
                createConfigurationContext(configuration);
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        }
        // requestWindowFeature must come before setContentView; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        session = Session.getInstance(this);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        main_image_view = findViewById(R.id.main_image_view);
        splashLinear = findViewById(R.id.splashLinear);
        splash_bg_iv = findViewById(R.id.splash_bg_iv);
        avi = findViewById(R.id.avi);
        try {
            String splashColor = session.getSplashColor();
            // Colours are saved without a leading hash, so one is added here. For example,
            // "1a2b3c" becomes "#1a2b3c". A value that Color.parseColor rejects throws, and the
            // catch leaves the layout's default colours.
            splashLinear.setBackgroundColor(Color.parseColor("#" + splashColor));
            avi.setIndicatorColor(Color.parseColor("#" + session.getSplashTextColor()));
            // When isSecond is false, the saved colours are replaced with a fixed dark background
            // and a white indicator.
            if (!session.isSecond()) {
                splashLinear.setBackgroundColor(Color.parseColor("#111111"));
                avi.setIndicatorColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception ignored) {
        }
        try {
            String appName = session.getAppName();
            // An empty saved name falls back to the please-be-patient resource string. A null
            // value throws on equalsIgnoreCase and is silently skipped.
            if (!appName.equalsIgnoreCase("")) {
                title.setText(appName);
            } else {
                title.setText(getString(R.string.please_be_patient));
            }
        } catch (Exception ignored) {
        }
        try {
            String appMotto = session.getAppMotto();
            if (!appMotto.equalsIgnoreCase("")) {
                subtitle.setText(appMotto);
            } else {
                subtitle.setText("");
            }

        } catch (Exception ignored) {
        }
        // If the saved text colour is missing or cannot be parsed, both labels fall back to white.
        try {
            String splashTextColor = session.getSplashTextColor();
            title.setTextColor(Color.parseColor("#" + splashTextColor));
            subtitle.setTextColor(Color.parseColor("#" + splashTextColor));
        } catch (Exception e) {
            subtitle.setTextColor(Color.WHITE);
            title.setTextColor(Color.WHITE);
        }

        String splashBackground = session.getSplashBackground();

        try {
            // The background image loads only when a non-empty URL was saved. A null value throws
            // and is ignored.
            if (splashBackground.length() > 0) {
                Glide.with(this).load(splashBackground).into(splash_bg_iv);
            }
        } catch (Exception ignored) {
        }

        String appLogo = session.getAppLogo();

        try {
            // The logo is requested at 512 by 512 pixels.
            Glide.with(this).load(appLogo).apply(new RequestOptions().override(512, 512)).into(main_image_view);
        } catch (Exception ignored) {
        }

        avi.show();


        tryAgain = findViewById(R.id.tryAgain);
        // The session is logged out on every launch, before the request that refreshes the
        // configuration.
        session.logOut();
        // A "target" extra in the launching intent is saved as the demo target. It also overrides
        // the styling above with the fixed dark background, white text and fixed label strings.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("target") != null) {
            String target = getIntent().getExtras().get("target").toString();
            session.setDemoTarget(target);
            splashLinear.setBackgroundColor(Color.parseColor("#111111"));
            avi.setIndicatorColor(Color.parseColor("#ffffff"));
            subtitle.setText("\u067e\u06cc\u0634 \u0646\u0645\u0627\u06cc\u0634 \u0634\u0631\u06a9\u062a\u06cc");
            title.setText("\u0644\u0637\u0641\u0627 \u0634\u06a9\u06cc\u0628\u0627 \u0628\u0627\u0634\u06cc\u062f");
            title.setTextColor(Color.parseColor("#ffffff"));
            subtitle.setTextColor(Color.parseColor("#ffffff"));
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network. In that case the request is
        // not sent; the try-again button starts it instead.
        if (active_network != null && active_network.isConnected()) {
            LicenseChecker();
        } else {
            Toast.makeText(SplashActivity.this, getString(R.string.please_check_internet), Toast.LENGTH_SHORT).show();
            showError(new Runnable() {
                @Override
                public void run() {
                    LicenseChecker();
                }
            });

        }
    }

    /**
     * Delegates directly to getDataFromWeb; the offline path in onCreate uses it as its retry
     * action.
     */
    private void LicenseChecker() {
        getDataFromWeb();
    }

    private void getDataFromWeb() {
        // Every attempt resets the view to loading, hiding any try-again view left by an earlier
        // failure.
        avi.setVisibility(View.VISIBLE);
        tryAgain.setVisibility(View.GONE);
        counter++;
        StringRequest indexRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only this parse can throw the JSONException caught below, because every key
                    // read that follows has its own catch. A missing key therefore leaves the
                    // previously saved Session value unchanged. org.json returns its null marker
                    // for a JSON null, so such a value is stored as the text "null".
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        String value = jsonObject.get("appLogo").toString();
                        session.setAppLogo(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("toolbarLogo").toString();
                        session.setToolbarLogo(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("header_type").toString();
                        session.setToolbarStyle(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        // The bottom navigation style is always set to "square", whatever the
                        // response contains.
                        session.setBottomNavBar("square");
                    } catch (Exception ignored) {
                    }
                    try {
                        // When sidemenu_custom_links is missing or not an array, an empty array's
                        // text "[]" is stored instead, so this setting is always overwritten on a
                        // successful parse.
                        JSONArray jsonArray = jsonObject.getJSONArray("sidemenu_custom_links");
                        session.setSideMenuCustomLinks(jsonArray.toString());
                    } catch (Exception ignored) {
                        JSONArray jsonArray = new JSONArray();
                        session.setSideMenuCustomLinks(jsonArray.toString());
                    }

                    try {
                        String value = jsonObject.get("search_in_header").toString();
                        session.setSearchInHeader(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("main_page_bg").toString();
                        session.setMainPageBG(value);

                    } catch (Exception ignored) {
                    }



                    try {
                        String value = jsonObject.get("digits_sync").toString();
                        session.setDigitsSync(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("drawer_background").toString();
                        session.setDrawerBg(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("splashBackground").toString();
                        session.setSplashBackground(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        // The item style is always set to "small", whatever the response contains.
                        session.setItemStyle("small");
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("toolbarColor").toString();
                        session.setToolbarColor(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("toolbarTextColor").toString();
                        session.setToolbarTextColor(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("splashTextColor").toString();
                        session.setSplashTextColor(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("splashColor").toString();
                        session.setSplashColor(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("appName").toString();
                        session.setAppName(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("font").toString();
                        session.setFont(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("appMotto").toString();
                        session.setAppMotto(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("appColor").toString();
                        session.setPrimaryColor(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("registerType").toString();
                        session.setSmsPanel(value);
                    } catch (Exception ignored) {
                    }


                    try {
                        session.setSupportText(jsonObject.get("supportText").toString());
                    } catch (Exception ignored) {
                    }

                    try {
                        session.setAboutID(jsonObject.get("about").toString());
                        session.setAboutID(jsonObject.get("aboutID").toString());
                    } catch (Exception ignored) {
                    }


                    try {
                        // These reads run in sequence, so if rules exists but rulesID is missing,
                        // the text is saved and the ID keeps its old value.
                        session.setRulesText(jsonObject.get("rules").toString());
                        session.setRulesID(jsonObject.get("rulesID").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setWelcomeText(jsonObject.get("drawer_welcome").toString());
                    } catch (Exception ignored) {
                    }

                    try {
                        // The four keys are read in order, and the first missing one stops the
                        // rest. Keys read before it are still saved.
                        session.setBlogPostType(jsonObject.get("blog_post_type").toString());
                        session.setBlogTaxonomy(jsonObject.get("blog_taxonomy").toString());
                        session.setShopPostType(jsonObject.get("shop_post_type").toString());
                        session.setShopTaxonomy(jsonObject.get("shop_taxonomy").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setFacebook(jsonObject.get("facebook").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setYoutube(jsonObject.get("youtube").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setInstagram(jsonObject.get("instagram").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setWhats(jsonObject.get("whats").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setTwitter(jsonObject.get("twitter").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setTelegram(jsonObject.get("telegram").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setAparat(jsonObject.get("aparat").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        session.setLinkedIn(jsonObject.get("linkedin").toString());
                    } catch (Exception ignored) {
                    }
                    try {
                        // Prepares an update prompt but does not show it. Missing versionCode,
                        // versionLink or isForce, or a versionCode that is not an integer, leaves
                        // updateBuilder untouched.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        String versionCode = jsonObject.get("versionCode").toString();
                        String version_link = jsonObject.get("versionLink").toString();
                        final String isForce = jsonObject.get("isForce").toString();
                        int appVersion = Integer.parseInt(versionCode);
                        // The dialog is prepared only when versionCode parses above 2. For
                        // example, "3" builds it and "2" does not.
                        if (appVersion > 2) {
                            builder.setTitle(getString(R.string.update));
                            // A forced update (isForce equal to "true", case-insensitive) is not
                            // cancelable and has no cancel button, so neither path that re-enters
                            // getIndexData is available from it.
                            if (isForce.equalsIgnoreCase("true")) {
                                builder.setMessage(getString(R.string.should_update));
                                builder.setCancelable(false);
                            } else {
                                builder.setMessage(getString(R.string.new_update_available));
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the builder before calling getIndexData makes
                                        // that call skip the dialog and go on to store the index
                                        // and start MainActivity.
                                        updateBuilder = null;
                                        getIndexData(jsonObject);
                                    }
                                });
                            }
                            builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens versionLink through a chooser rather than a fixed app.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(version_link));
                                    startActivity(Intent.createChooser(intent, getString(R.string.open_link_using)));
                                }
                            });
                            updateBuilder = builder;
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        String enable = jsonObject.get("woocommerce_enable").toString();
                        // Any value other than a case-insensitive "true" disables WooCommerce; a
                        // missing key leaves the saved flag as it was.
                        if (enable.equalsIgnoreCase("true")) {
                            session.setWooCommerceEnable(true);
                        } else {
                            session.setWooCommerceEnable(false);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("woo_wallet_active").toString();
                        session.setWooWalletActivation(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("currency").toString();
                        session.setCurrency(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("guest_checkout").toString();
                        session.setGuestCheckout(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("blog_display").toString();
                        // Empty and "false" values are not saved, so the previously stored display
                        // name is kept.
                        if (!value.equalsIgnoreCase("") && !value.equalsIgnoreCase("false"))
                            session.setBlogDisplayName(value);
                    } catch (Exception ignored) {
                    }
                    try {
                        String value = jsonObject.get("blog_status").toString();
                        session.setBlogStatus(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("blog_publish_date").toString();
                        session.setBlogPublishDate(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("design_blog").toString();
                        session.setDesignSingleBlog(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("poster_shop").toString();
                        session.setProductPosterType(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("poster_blog").toString();
                        session.setBlogPosterType(value);

                    } catch (Exception ignored) {
                    }

                    try {
                        session.setTax(jsonObject.getJSONObject("tax"));
                    } catch (Exception ignored) {
                    }

                    try {
                        session.setTransportFee(jsonObject.getJSONObject("transport"));
                    } catch (Exception ignored) {
                    }

                    try {
                        // This either shows the pending update dialog or starts MainActivity and
                        // finishes. Either way it returns, and the keys below are still written to
                        // Session in the same callback.
                        getIndexData(jsonObject);
                    } catch (Exception e) {
                    }
                    try {
                        String value = jsonObject.get("shop_status").toString();
                        session.setShopStatus(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("cart_toolbar").toString();
                        session.setCartToolbarStatus(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("default_img").toString();
                        session.setDefaultImgLink(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("shop_display").toString();
                        // As with blog_display, empty and "false" values leave the stored shop
                        // display name unchanged.
                        if (!value.equalsIgnoreCase("") && !value.equalsIgnoreCase("false"))
                            session.setShopDisplayName(value);
                    } catch (Exception ignored) {
                    }

                    try {
                        String value = jsonObject.get("single_shop").toString();
                        session.setDesignSingleShop(value);

                    } catch (Exception ignored) {
                    }


                } catch (JSONException e) {
                    // Reached when the body is not a JSON object. The try-again view re-runs the
                    // whole request.
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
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
                try {
                    if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 ||
                            error.networkResponse.statusCode == 303 || error.networkResponse.statusCode == 304 || error.networkResponse.statusCode == 305) {
                        session.setSiteScheme("https://");
                        getDataFromWeb();
                        return;
                    }
                } catch (Exception ignored) {
                }
                // Example: the first attempt fails with counter at 1, so it is resent
                // automatically. If that attempt fails with counter at 2, the try-again view
                // appears. Later taps raise counter further, so each later failure goes straight
                // to the error view.
                if (counter < 2) {
                    getDataFromWeb();
                    return;
                }
                Toast.makeText(SplashActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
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
                // Sent as a POST form body containing only action=getIndex.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "getIndex");
                return params;
            }
        };
        // Caching is off so every launch fetches fresh configuration.
        indexRequest.setShouldCache(false);
        // Volley waits 10 seconds for the first attempt and makes one extra attempt with a backoff
        // multiplier of 1. These retries happen before the error listener runs.
        indexRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        General.getInstance().addToRequestQueue(indexRequest);
    }

    /**
     * Swaps the loading indicator for the try-again view and binds the given action to its click.
     * A later call replaces the earlier listener.
     */
    private void showError(final Runnable runnable) {
        avi.setVisibility(View.GONE);
        tryAgain.setVisibility(View.VISIBLE);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runnable.run();
            }
        });
    }

    /**
     * Gate between the update prompt and MainActivity. Both the dialog's cancel button and its
     * cancel listener clear updateBuilder and call back in here, so the second pass reaches the
     * else branch.
     */
    public void getIndexData(final JSONObject jsonObject) {
        try {
            if (updateBuilder != null) {
                // The cancel listener handles back-press dismissal of a cancelable dialog, giving
                // the same outcome as pressing its cancel button.
                updateBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateBuilder = null;
                        getIndexData(jsonObject);
                    }
                });
                updateBuilder.create().show();
            } else {
                // A response without an index key throws here. The catch shows the try-again view,
                // which repeats the full request rather than just this step.
                String value = jsonObject.get("index").toString();
                session.setIndex(value);
                // MainActivity starts only after index is saved. finish removes the splash from
                // the back stack.
                startActivity(new Intent(this, MainActivity.class));
                finish();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes any activities below this one in the same task.
        finishAffinity();
    }
}
