/*
 * Supplies a shared base activity that sets up a themed, locale-aware drawer screen: a
 * configurable toolbar, a search dialog, loading and error panels, and a navigation drawer, all
 * driven by values read from Session. onCreate applies the theme, locale and status bar colour,
 * inflates the base drawer layout and assigns session, drawerLayout and mContainer. It must run
 * before any other method here, because they all read those fields. Subclasses can then add
 * content with setupLayout or setupLayoutFullWidth and call setupToolbar and setupDrawer, whose
 * buttons lead to the search dialog, the drawer and other activities. The cart dot captured by
 * setupToolbar is re-checked in onResume.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.DrawerRecyclerAdapter;
import com.sytelor.app.soorin.adapters.SocialNetworkAdapter;
import com.sytelor.app.soorin.data.DrawerDataModel;
import com.sytelor.app.soorin.data.SocialNetworkModel;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the toolbar view inflated by the latest setupToolbar call whose style matched one of
     * its two branches. A style that matches neither branch leaves this field as it was.
     */
    View toolbar;
    public RecyclerView drawerRecycler;
    /**
     * These three fields are assigned in onCreate and dereferenced by the setup, loading and
     * drawer methods. A subclass must call super.onCreate before using any of them, or those
     * methods fail with a NullPointerException.
     */
    public Session session;
    public DrawerLayout drawerLayout;
    public LinearLayout mContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and locale are applied before setContentView, so the inflated layout
        // picks up the RTL or LTR theme and layout direction. Below API 17 neither branch runs and
        // the manifest theme applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only the LANG string resource decides the direction. The value "fa", in any letter
            // case, selects the RTL theme and a Persian locale. Any other value selects the LTR
            // theme and English.
            if (getString(R.string.LANG).equalsIgnoreCase("fa")) {
                setTheme(R.style.AppThemeRTL);
                Locale locale = new Locale("fa");
                Configuration configuration = getResources().getConfiguration();
                configuration.setLayoutDirection(locale);
                configuration.setLocale(locale);

                createConfigurationContext(configuration);
                // updateConfiguration rewrites this activity's Resources in place. Strings and
                // layouts loaded afterwards, including setContentView below, therefore resolve
                // against the chosen locale and layout direction.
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

        Window window = this.getWindow();
        // The status bar must not be translucent and must draw its own background for
        // setStatusBarColor to take effect. Clearing the one flag and adding the other is what
        // lets the black colour show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
        // The base layout provides drawerLayout, containerMain, toolbar_ll and the drawer views
        // that later methods look up by id. Screen content is inserted into containerMain by
        // setupLayout.
        setContentView(R.layout.base_drawer_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        session = Session.getInstance(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        mContainer = findViewById(R.id.containerMain);
    }

    /**
     * Builds one of two toolbar styles chosen by session.getToolbarStyle(). It colours the title,
     * background and icons from Session hex values and wires the back, drawer, cart and search
     * buttons. It then places the result as the first child of toolbar_ll. The context argument is
     * used only for inflation. The activity's own findViewById locates toolbar_ll, so it must run
     * after onCreate.
     */
    public void setupToolbar(Context context, String title) {
        // "first_type" is matched case-sensitively here, while the else branch compares
        // "second_type" ignoring case. Any other value inflates nothing and does not touch
        // dot_shopping_cart.
        if (session.getToolbarStyle().equals("first_type")) {
            toolbar = LayoutInflater.from(context).inflate(R.layout.material_toolbar, null, false);
            if (title != null) {
                TextView titleTv = toolbar.findViewById(R.id.title_tv);
                titleTv.setText(title);
                try {
                    // The stored colour is hex without a leading hash. For example, "ff0000"
                    // becomes "#ff0000", which parses to red. A value that Color.parseColor
                    // rejects falls through to colorPrimary.
                    titleTv.setTextColor(Color.parseColor("#" + session.getToolbarTextColor()));
                } catch (Exception e) {
                    titleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            LinearLayout toolbarMain = toolbar.findViewById(R.id.toolbar_main);
            try {
                toolbarMain.setBackgroundColor(Color.parseColor("#" + session.getToolbarColor()));
            } catch (Exception e) {
                toolbarMain.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            ImageView backIv = toolbar.findViewById(R.id.back_iv);

            // Unlike the title and background, the icon tints have no fallback. The stored text
            // colour must parse, or the exception leaves setupToolbar part-way through.
            backIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.this.finish();
                }
            });


            ImageView logoIv = toolbar.findViewById(R.id.logo_toolbar);
            // The logo is hidden for an empty value or the literal "false" in any case. Glide
            // below still loads into the view either way, so only the visibility decides whether
            // it shows.
            if (session.getToolbarLogo().length() == 0 || session.getToolbarLogo().equalsIgnoreCase("false")) {
                logoIv.setVisibility(View.GONE);
            } else {
                logoIv.setVisibility(View.VISIBLE);
            }
            Glide.with(this).load(session.getToolbarLogo()).apply(new RequestOptions().override(100, 100)).into(logoIv);

            ImageView drawerIv = toolbar.findViewById(R.id.drawer_iv);
            drawerIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));

            ImageView cartIv = toolbar.findViewById(R.id.cart_iv);
            // The dot is kept in a field so that checkCartForDot can refresh it later from
            // onResume without looking it up in the toolbar again.
            dot_shopping_cart = toolbar.findViewById(R.id.dot_shopping_cart);
            cartIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));


            // The cart icon appears only when WooCommerce is enabled and the cart status is
            // anything other than "disable". Otherwise the icon and its dot are both GONE.
            if (session.getWooCommerceEnable()) {
                if (!session.getCartToolbarStatus().equalsIgnoreCase("disable")) {
                    cartIv.setVisibility(View.VISIBLE);
                    cartIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // For example, a guest-checkout value of "YES" opens the cart without
                            // login. A value of "no" opens the cart only for a logged-in user. A
                            // logged-out user instead gets a toast and is sent to LoginActivity.
                            if (session.getGuestCheckout().equalsIgnoreCase("yes")) {
                                startActivity(new Intent(BaseActivity.this, ActivityCart.class));
                            } else {
                                if (session.isLogged()) {
                                    startActivity(new Intent(BaseActivity.this, ActivityCart.class));
                                } else {
                                    Toast.makeText(BaseActivity.this, R.string.you_should_login_first, Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    });

                    // This sets the dot's initial state from the current cart. onResume repeats
                    // the check when the user returns to the screen.
                    checkCartForDot(dot_shopping_cart);

                } else {
                    cartIv.setVisibility(View.GONE);
                    dot_shopping_cart.setVisibility(View.GONE);
                }
            } else {
                cartIv.setVisibility(View.GONE);
                dot_shopping_cart.setVisibility(View.GONE);
            }


            ImageView searchIv = toolbar.findViewById(R.id.search_header_iv);

            searchIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));

            // Only "disable", in any case, hides the search icon. Any other value, including an
            // empty one, shows it and opens the search dialog.
            if (session.getSearchInHeader().equalsIgnoreCase("disable")) {
                searchIv.setVisibility(View.GONE);
            } else {
                searchIv.setVisibility(View.VISIBLE);
                searchIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showSearchDialog();
                    }
                });
            }
            drawerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openDrawer();
                }
            });

            LinearLayout toolbarLl = findViewById(R.id.toolbar_ll);
            // Existing children are removed so that calling setupToolbar again replaces the
            // toolbar instead of stacking a second one. Index 0 keeps it first in toolbar_ll.
            if (toolbarLl.getChildCount() > 0) toolbarLl.removeAllViews();
            toolbarLl.addView(toolbar, 0);
        } else {
            if (session.getToolbarStyle().equalsIgnoreCase("second_type")) {
                // The second style matches the first except that it adds a subtitle under the
                // title. It also wires its listeners in a slightly different order, which has no
                // effect on behaviour.
                toolbar = LayoutInflater.from(context).inflate(R.layout.secont_type_toolbar, null, false);
                if (title != null) {
                    TextView titleTv = toolbar.findViewById(R.id.title_tv);
                    titleTv.setText(title);
                    try {
                        titleTv.setTextColor(Color.parseColor("#" + session.getToolbarTextColor()));
                    } catch (Exception e) {
                        titleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    // set app motto
                    TextView subtitleTv = toolbar.findViewById(R.id.subtitle_tv);
                    // The motto is set only inside the title check. A null title therefore leaves
                    // both the title and the subtitle at their layout defaults.
                    subtitleTv.setText(session.getAppMotto());
                    try {
                        subtitleTv.setTextColor(Color.parseColor("#" + session.getToolbarTextColor()));
                    } catch (Exception e) {
                        subtitleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
                LinearLayout toolbarMain = toolbar.findViewById(R.id.toolbar_main);
                try {
                    toolbarMain.setBackgroundColor(Color.parseColor("#" + session.getToolbarColor()));
                } catch (Exception e) {
                    toolbarMain.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                ImageView backIv = toolbar.findViewById(R.id.back_iv);

                backIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));


                ImageView cartIv = toolbar.findViewById(R.id.cart_iv);
                dot_shopping_cart = toolbar.findViewById(R.id.dot_shopping_cart);
                cartIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));


                // The cart visibility and login routing repeat those of the first style. Both
                // branches need the same change whenever either one changes.
                if (session.getWooCommerceEnable()) {
                    if (!session.getCartToolbarStatus().equalsIgnoreCase("disable")) {
                        cartIv.setVisibility(View.VISIBLE);
                        cartIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (session.getGuestCheckout().equalsIgnoreCase("yes")) {
                                    startActivity(new Intent(BaseActivity.this, ActivityCart.class));
                                } else {
                                    if (session.isLogged()) {
                                        startActivity(new Intent(BaseActivity.this, ActivityCart.class));
                                    } else {
                                        Toast.makeText(BaseActivity.this, R.string.you_should_login_first, Toast.LENGTH_SHORT).show();

                                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                                    }
                                }
                            }
                        });
                        checkCartForDot(dot_shopping_cart);
                    } else {
                        cartIv.setVisibility(View.GONE);
                        dot_shopping_cart.setVisibility(View.GONE);
                    }
                } else {
                    cartIv.setVisibility(View.GONE);
                    dot_shopping_cart.setVisibility(View.GONE);
                }

                backIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseActivity.this.finish();
                    }
                });

                ImageView logoIv = toolbar.findViewById(R.id.logo_toolbar);
                if (session.getToolbarLogo().length() == 0 || session.getToolbarLogo().equalsIgnoreCase("false")) {
                    logoIv.setVisibility(View.GONE);
                } else {
                    logoIv.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(session.getToolbarLogo()).apply(new RequestOptions().override(100, 100)).into(logoIv);

                ImageView drawerIv = toolbar.findViewById(R.id.drawer_iv);
                drawerIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));
                drawerIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        openDrawer();
                    }
                });


                ImageView searchIv = toolbar.findViewById(R.id.search_header_iv);

                searchIv.setColorFilter(Color.parseColor("#" + session.getToolbarTextColor()));

                if (session.getSearchInHeader().equalsIgnoreCase("disable")) {
                    searchIv.setVisibility(View.GONE);
                } else {
                    searchIv.setVisibility(View.VISIBLE);
                    searchIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showSearchDialog();
                        }
                    });
                }

                LinearLayout toolbarLl = findViewById(R.id.toolbar_ll);
                if (toolbarLl.getChildCount() > 0) toolbarLl.removeAllViews();
                toolbarLl.addView(toolbar, 0);
            }
        }
    }

    /**
     * Opens a dialog with a text field and, when shop search applies, a blog/shop choice.
     * Submitting non-empty text opens ListingActivity with the term and an isWoo flag for the
     * chosen source. Button and keyboard submissions share one click handler.
     */
    public void showSearchDialog() {


        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setContentView(R.layout.dialog_search);
        View yes_card;
        final EditText term_text_et = dialog.findViewById(R.id.term_text_et);
        yes_card = dialog.findViewById(R.id.yes_card);
        yes_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchIn;
                // The choice is "shop" only when WooCommerce is enabled and shop_rb is checked. If
                // neither radio is checked, the search goes to the blog. With the radios hidden,
                // the state of shop_rb from the layout still decides.
                if (session.getWooCommerceEnable()) {
                    if (((RadioButton) dialog.findViewById(R.id.shop_rb)).isChecked()) {
                        searchIn = "shop";
                    } else {
                        searchIn = "blog";
                    }
                } else {
                    searchIn = "blog";
                }

                String SearchText = term_text_et.getText().toString();
                // The text is not trimmed. "  " passes this check and is searched as two spaces,
                // while an empty field only shows the please-enter-text toast.
                if (SearchText.length() != 0) {
                    Intent intent;
                    // An exception while building or starting the intent is swallowed. The dialog
                    // then stays open and the keyboard is left as it was.
                    try {

                        // isWoo tells ListingActivity which source to search: false for the blog
                        // and true for the shop.
                        if (searchIn.equalsIgnoreCase("blog")) {
                            intent = new Intent(BaseActivity.this, ListingActivity.class);
                            intent.putExtra("isWoo", false);
                        } else {
                            intent = new Intent(BaseActivity.this, ListingActivity.class);
                            intent.putExtra("isWoo", true);
                        }
                        intent.putExtra("search_text", SearchText);
                        startActivity(intent);
                        General.hideKeyboard(BaseActivity.this);
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(BaseActivity.this, R.string.please_enter_text, Toast.LENGTH_SHORT).show();
                }
            }
        });
        term_text_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the confirm button's click handler through
                // callOnClick, so both paths validate and navigate the same way. Other editor
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dialog.findViewById(R.id.yes_card).callOnClick();
                    return true;
                }
                return false;
            }
        });

        View ll_radios = dialog.findViewById(R.id.ll_radios);
        if (session.getWooCommerceEnable()) {

            // The radios show when WooCommerce is on and either the shop status or the cart status
            // is not "disable". They hide only when both are disabled.
            if (!session.getShopStatus().equalsIgnoreCase("disable") || !session.getCartToolbarStatus().equalsIgnoreCase("disable")) {
                ll_radios.setVisibility(View.VISIBLE);

                final RadioButton blog_rb = dialog.findViewById(R.id.blog_rb);
                blog_rb.setText(session.getBlogDisplayName());
                final RadioButton shop_rb = dialog.findViewById(R.id.shop_rb);
                shop_rb.setText(session.getShopDisplayName());
                // Each listener unchecks the other button when its own becomes checked, so at most
                // one of the two stays selected.
                blog_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            shop_rb.setChecked(false);
                        }
                    }
                });
                shop_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            blog_rb.setChecked(false);
                        }
                    }
                });

            } else {
                ll_radios.setVisibility(View.GONE);
            }
        } else {
            ll_radios.setVisibility(View.GONE);
        }
        // The window background is made transparent so that only the dialog layout's own drawing
        // is visible around its content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }


    /**
     * Shows the dot when the cart is non-empty and hides it when the cart is empty. If WooCommerce
     * is off, the dot is removed entirely. An exception from reading the cart is swallowed and
     * leaves the dot's visibility unchanged.
     */
    public void checkCartForDot(ImageView dot_shopping_cart) {
        if (session.getWooCommerceEnable()) {
            try {
                if (session.getCart().length() > 0) {
                    dot_shopping_cart.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the dot's space in the toolbar, so the icons do not shift as
                    // items are added or removed. GONE is used only when WooCommerce is off.
                    dot_shopping_cart.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
        } else {
            dot_shopping_cart.setVisibility(View.GONE);
        }
    }


    /**
     * This field is set by setupToolbar and stays null until a matching toolbar style has been
     * inflated. onResume checks it for null before use.
     */
    ImageView dot_shopping_cart;

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * The indicator lookup and its primary-colour tint sit outside the try block. The layout must
     * therefore contain avi and the colour must parse. Only the panel toggling tolerates missing
     * views.
     */
    public void showLoading() {
        AVLoadingIndicatorView avi = findViewById(R.id.avi);
        avi.setIndicatorColor(Color.parseColor("#" + session.getPrimaryColor()));
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // The keyboard is hidden so it does not cover the loading panel, for example after a
        // search was submitted from an input field.
        General.hideKeyboard(BaseActivity.this);
    }


    /**
     * Hides both the loading and the error panels. On a screen whose layout lacks either view, the
     * resulting NullPointerException is caught and the call does nothing further.
     */
    public void dissmissAll() {
        try {
            findViewById(R.id.error_ll).setVisibility(View.GONE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }


    /**
     * Shows the error panel instead of the loading panel and tints the retry card with the primary
     * colour. Any failure, such as a missing view or an unparseable colour, is swallowed and can
     * leave the panels part-way switched.
     */
    public void showError(final Runnable retryAction) {
        try {
            findViewById(R.id.error_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_ll).setVisibility(View.GONE);
            ((CardView) findViewById(R.id.retry)).setCardBackgroundColor((Color.parseColor("#" + this.session.getPrimaryColor())));
            // Each call replaces the retry listener, so a click runs only the most recent
            // retryAction. That action runs once per click.
            findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryAction.run();
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // While the start drawer is open, the first back press only closes it. The activity
        // finishes only on a later press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Closes the drawer without animation, so it is already shut if another screen starts right
     * after this call. It does nothing when the drawer is closed.
     */
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START, false);
    }


    /**
     * Inflating with a null parent drops the root layout parameters from the XML, so the view gets
     * containerMain's defaults. Adding at index 0 places it before any existing children.
     */
    public void setupLayout(int resource) {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(resource, null, false);
        mContainer.addView(v, 0);

    }

    /**
     * Restores MATCH_PARENT in both directions, which inflating without a parent would otherwise
     * discard. The view then fills containerMain.
     */
    public void setupLayoutFullWidth(int resource) {
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(resource, null, false);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mContainer.addView(v, 0);
    }

    /**
     * Returns the fully qualified name of the runtime subclass, not of BaseActivity. setupDrawer
     * uses it to tell which screen is showing.
     */
    public final String getName() {
        return this.getClass().getName();
    }

    /**
     * Builds the drawer entries in display order from login state and Session flags, then fills
     * drawerRecycler. It also sets the header name and welcome text, the background and the social
     * icons. For a logged-in user it fetches the avatar. It must run after onCreate and can be
     * called again to rebuild the drawer.
     */
    public void setupDrawer() {


        List<DrawerDataModel> mArray = new ArrayList<>();

        // The match is a substring test on the full class name. Any subclass whose name contains
        // "MainActivity" leaves out the Home entry, since it is already the home screen.
        if (!getName().contains("MainActivity")) {
            mArray.add(new DrawerDataModel(getString(R.string.home), R.drawable.ic_home, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }));
        }

        TextView usernameTv = findViewById(R.id.username_drawer_tv);
        if (session.isLogged()) {
            usernameTv.setText(session.getUserName());
        } else {
            usernameTv.setText(getString(R.string.guest_user));
        }


        // Search is the only entry that is added unconditionally. It opens the same dialog as the
        // toolbar search icon.
        mArray.add(new DrawerDataModel(getString(R.string.search), R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        }));


        if (session.isLogged()) {
            // After logging out, finishAffinity closes this task's activities and the splash
            // screen restarts the app. No signed-in screen remains in the back stack.
            mArray.add(new DrawerDataModel(getString(R.string.logout), R.drawable.ic_log_out, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    session.logOut();
                    finishAffinity();
                    startActivity(new Intent(BaseActivity.this, SplashActivity.class));
                }
            }));

            mArray.add(new DrawerDataModel(getString(R.string.profile), R.drawable.profile_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseActivity.this, ProfileActivity.class));
                }
            }));

            if (session.getWooCommerceEnable()) {
                // The wallet entry needs a logged-in user, WooCommerce enabled and wallet
                // activation equal to "true" in any case.
                if (session.getWooWalletActivation().equalsIgnoreCase("true")) {
                    mArray.add(new DrawerDataModel(getString(R.string.wallet), R.drawable.wallet_ic, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(BaseActivity.this, WalletActivity.class));
                        }
                    }));
                }
            }


        } else {
            mArray.add(new DrawerDataModel(getString(R.string.login), R.drawable.ic_login, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }));


        }


        if (session.getWooCommerceEnable()) {
            // The shop, its categories and, for logged-in users, last orders appear only when
            // WooCommerce is on and the shop status is not "disable" in any case.
            if (!session.getShopStatus().equalsIgnoreCase("disable")) {
                mArray.add(new DrawerDataModel(session.getShopDisplayName(), R.drawable.ic_shopping_basket, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(BaseActivity.this, ListingActivity.class));

                    }
                }));


                // Every "xxxx" in the categories string is replaced with the display name. One
                // string resource therefore labels both the shop categories and the blog
                // categories.
                mArray.add(new DrawerDataModel(getString(R.string.categories_shop).replace("xxxx", session.getShopDisplayName()), R.drawable.filter_ic, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BaseActivity.this, ActivitySelectCategories.class);
                        intent.putExtra("isWoo", true);
                        startActivity(intent);

                    }
                }));

                if (session.isLogged()) {
                    mArray.add(new DrawerDataModel(getString(R.string.last_orders), R.drawable.last_orders_ic, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(BaseActivity.this, ActivityLastOrders.class));
                        }
                    }));

                }
            }
        }
        // Compared case-sensitively, so only a lowercase "disable" hides the blog entries. Shop
        // status, above, ignores case.
        if (!session.getBlogStatus().equals("disable")) {
            mArray.add(new DrawerDataModel(session.getBlogDisplayName(), R.drawable.blog_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, ListingActivity.class);
                    intent.putExtra("isWoo", false);

                    startActivity(intent);
                }
            }));

            mArray.add(new DrawerDataModel(getString(R.string.categories_shop).replace("xxxx", session.getBlogDisplayName()), R.drawable.blog_categories_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, ActivitySelectCategories.class);
                    intent.putExtra("isWoo", false);
                    startActivity(intent);
                }
            }));
        }

        // An empty page id skips the entry. The non-empty id is passed as pageId so that
        // ActivitySimplePage loads that page.
        if (!session.getAboutID().equalsIgnoreCase("")) {
            mArray.add(new DrawerDataModel(getString(R.string.about_us), R.drawable.about_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(BaseActivity.this, ActivitySimplePage.class);
                    intent.putExtra("title", getString(R.string.about_us));
                    intent.putExtra("pageId", session.getAboutID());
                    startActivity(intent);
                }
            }));
        }


        if (!session.getRulesID().equalsIgnoreCase("")) {
            mArray.add(new DrawerDataModel(getString(R.string.rules_and_reg), R.drawable.rules_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivity.this, ActivitySimplePage.class);
                    intent.putExtra("title", getString(R.string.rules_and_reg));
                    intent.putExtra("pageId", session.getRulesID());
                    startActivity(intent);
                }
            }));
        }


        // The support entry exists only when there is support text, which a dialog then shows with
        // a single dismiss button.
        if (session.getSupportText().length() > 0) {
            mArray.add(new DrawerDataModel(getString(R.string.support), R.drawable.support_ic, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Dialog dialog = new Dialog(BaseActivity.this);
                    dialog.setContentView(R.layout.support_dialog);

                    TextView desc_tv = dialog.findViewById(R.id.desc_tv);
                    desc_tv.setText(session.getSupportText());
                    View yes_card;
                    yes_card = dialog.findViewById(R.id.yes);
                    yes_card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }
            }));
        }

        // Each link object must contain image, title and value. A missing key or a malformed
        // element throws, and the catch then drops that link and every link after it. Links added
        // earlier stay in the drawer.
        try {
            JSONArray arr = session.getSideMenuCustomLinks();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.get("image").toString();
                String title = obj.get("title").toString();
                final String url = obj.get("value").toString();
                // This constructor takes the image as a string, where the built-in entries above
                // pass drawable resource ids.
                mArray.add(new DrawerDataModel(title, image, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // An empty value makes the entry do nothing when clicked. The unused
                        // ACTION_VIEW intent i is used only in the sr_ branch.
                        if (url.length() > 0) {
                            // A value starting with "sr_" is sent as a URI to the single package
                            // named here. If no activity there handles it, startActivity throws
                            // ActivityNotFoundException.
                            if (!url.startsWith("http") && url.startsWith("sr_")) {
                                i.setData(Uri.parse(url));
                                i.setPackage("soorin.ontest.ir");
                                BaseActivity.this.startActivity(i);

                            } else {
                                // open the link in the default browser; with none, the system picks the handler
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (resolveInfo != null)
                                    linkIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                                BaseActivity.this.startActivity(linkIntent);
                            }
                        }

                    }
                }));
            }
        } catch (Exception e) {

        }


        drawerRecycler = findViewById(R.id.drawerRecycler);
        // The old adapter and layout manager are cleared first, so a repeated setupDrawer call
        // starts from an empty list before the new entries are attached.
        drawerRecycler.setAdapter(null);
        drawerRecycler.setLayoutManager(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        drawerRecycler.setLayoutManager(layoutManager);


        // The adapter receives mArray in the order built above, so that order is the order shown
        // in the drawer.
        DrawerRecyclerAdapter drawerAdapter = new DrawerRecyclerAdapter(this, mArray);
        drawerRecycler.setAdapter(drawerAdapter);

        TextView welcomeTv = findViewById(R.id.welcome);
        // An empty welcome text from Session falls back to the default welcome string resource.
        if (session.getWelcomeText().length() > 0) {
            welcomeTv.setText(session.getWelcomeText());
        } else {
            welcomeTv.setText(getString(R.string.welcome));
        }

        final FrameLayout drawer_frame = findViewById(R.id.drawer_frame);
        if (drawer_frame != null) {
            // The primary colour is a placeholder background. The Glide target below replaces it
            // once the drawer image loads, and it stays if loading fails.
            drawer_frame.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        }
        String drawerBg = session.getDrawerBg();


        // A custom target is used because the image goes into the FrameLayout background rather
        // than into an ImageView.
        Glide.with(BaseActivity.this).load(drawerBg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                try {
                    // The try also covers a null drawer_frame, which the check above allows.
                    drawer_frame.setBackground(resource);
                } catch (Exception e) {

                }
            }
        });

        RecyclerView socialNetworks = findViewById(R.id.social_networks_recycler);


        // Networks are added in a fixed order, each only when its value is non-empty. For example,
        // five non-empty entries in the four-column grid give one full row and a second row with
        // one icon.
        List<SocialNetworkModel> list = new ArrayList<>();
        if (session.getInstagram().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.insta_ic, session.getInstagram()));
        }

        if (session.getTelegram().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.telegram_ic, session.getTelegram()));
        }


        if (session.getWhats().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.whats_ic, session.getWhats()));
        }


        if (session.getAparat().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.aparat_logo, session.getAparat()));
        }

        if (session.getYoutube().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.youtube_icon, session.getYoutube()));


        }


        if (session.getTwitter().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.twitter_ic, session.getTwitter()));
        }

        if (session.getFacebook().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.facebook_ic, session.getFacebook()));
        }

        if (session.getLinkedIn().length() > 0) {
            list.add(new SocialNetworkModel(R.drawable.linkedin_ic, session.getLinkedIn()));
        }


        if (list.size() > 0) {
            SocialNetworkAdapter adapter = new SocialNetworkAdapter(this, list);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            socialNetworks.setLayoutManager(gridLayoutManager);
            socialNetworks.setAdapter(adapter);
        } else {
            socialNetworks.setVisibility(View.GONE);
        }

        // The avatar is requested only for a logged-in user, because the request sends the stored
        // user id.
        if (session.isLogged()) {
            requestUserAvatar();
        }
    }


    // Loads the logged-in user's avatar into the drawer header.
    void requestUserAvatar() {
        // Sends a POST to the site URL and expects a JSON body whose "url" field is the avatar
        // image. Volley delivers the response on the main thread, so the view can be updated
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String image = object.get("url").toString();
                    ImageView side_image_iv = findViewById(R.id.side_image_iv);
                    // Clearing the colour filter removes any tint from the placeholder so the
                    // photo shows in its real colours. It is then cropped to a circle.
                    side_image_iv.clearColorFilter();
                    Glide.with(BaseActivity.this).load(image).apply(new RequestOptions().circleCrop()).into(side_image_iv);

                } catch (Exception e) {

                }


            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, and the header keeps its placeholder image.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these parameters as form fields in the POST body. The action value
                // selects the avatar lookup for the given userId.
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserAvatar");
                params.put("userId", session.getUserId());
                return params;
            }
        };

        // The request is queued on the shared queue held by General and runs asynchronously after
        // setupDrawer returns.
        General.getInstance().addToRequestQueue(request);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only delegates to the superclass, so fragments and subclasses still receive their
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {


            // This refreshes the cart dot when the user returns from another screen, such as the
            // cart, where the cart may have changed. It is skipped when no toolbar has set the
            // dot.
            if (dot_shopping_cart != null) {
                checkCartForDot(dot_shopping_cart);
            }
        } catch (Exception e) {

        }
    }
}
