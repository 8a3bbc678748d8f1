/*
 * Shows a paged, filterable list of blog posts or shop products, fetched from the site with
 * form-encoded POST requests through Volley. onCreate picks shop or blog mode from the intent and
 * the session, reads any search text or starting category, wires the search, sort, stock, price
 * and category controls, and requests page 1. Most filter controls end by triggering search_btn's
 * click handler, which resets to page 1 and calls getDataFromWeb, and getParams reads the current
 * filter fields when Volley builds the request. A page-1 answer rebuilds the adapter and paginator
 * in makePaginate, while later pages are appended. The paginator polls isLoadingInProgress and
 * loadEnded to decide when to ask for more.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.RecyclerArchiveAdapter;
import com.sytelor.app.soorin.data.PostModel;
import com.sytelor.app.soorin.fragments.CategoryFilterFragment;
import com.sytelor.app.soorin.utils.ConvertToEnglish;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.SoorinTextWatcherPrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingActivity extends BaseActivity {
    /**
     * Items parsed from the latest response: on page 1 they are handed to a new adapter, and on
     * later pages they are appended to the current one.
     */
    List<PostModel> dataLast;
    /**
     * Number of the last requested page. Every new search or filter sets it to 1, onLoadMore
     * increments it, and a failed later page steps it back by one.
     */
    private int defPage = 1;
    RecyclerView recyclerArchive;
    /**
     * Read by the paginator through isLoading. It is set before each request and cleared when a
     * current answer arrives or a later page fails.
     */
    private boolean isLoadingInProgress = false;
    /**
     * Read by the paginator through hasLoadedAllItems. It is set once an answer holds fewer than
     * 10 entries and cleared by each page-1 request.
     */
    private boolean loadEnded = false;
    /**
     * Counts the page-1 requests; an answer sent for an earlier count belongs to a listing since
     * replaced and is dropped.
     */
    private int reloads = 0;
    RecyclerArchiveAdapter adapter;
    TextView no_post_avail;
    /**
     * Null until a search is made or passed in, and "" after the field is cleared. getParams sends
     * it only when it is non-null and non-empty, so both mean no search.
     */
    String search_text = null;
    EditText search_et;
    String post_type;
    String taxonomy;
    String term_name;
    /**
     * Comma-joined slugs of the selected categories, or null for no category filter. It is sent as
     * "terms" only when non-empty.
     */
    String term_slug;
    CheckBox checkBoxInStock;
    /**
     * True for the shop listing. It chooses the session settings, which controls are shown,
     * whether price and stock fields are parsed, and whether price bounds are sent.
     */
    boolean isWoo = false;
    /**
     * Category list taken from the first page-1 answer that has one. Once set it is never
     * replaced, and it is passed to the category dialog.
     */
    JSONArray cat_arr;
    /**
     * Sent as "sort". "default" and "date_desc" both check the first menu item.
     */
    String sort_option = "default";
    /**
     * "true" while the in-stock box is checked; otherwise null and left out of the request.
     */
    private String global_instock = null;
    private Paginate paginate;
    CardView cat_filter_card;
    LinearLayout price_filter_ll;
    LinearLayout price_filter_settings_ll;
    ImageView search_btn;
    ImageView dot_price_filter;
    TextView tv_price_filter;
    /**
     * Selected category slugs, handed to the category dialog cast to ArrayList.
     */
    List<String> termSlugs;
    /**
     * Price bounds kept as the output of ConvertToEnglish.execOnlyNumber. An empty string means no
     * bound, and shop requests send them even when empty.
     */
    String price_filter_low = "";
    String price_filter_high = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.shop_activity);
        no_post_avail = findViewById(R.id.no_post_avail);
        recyclerArchive = findViewById(R.id.recyclerArchive);
        search_btn = findViewById(R.id.search_btn);
        search_et = findViewById(R.id.search_et);
        cat_filter_card = findViewById(R.id.cat_filter_card);
        checkBoxInStock = findViewById(R.id.checkBoxInStock);
        tv_price_filter = findViewById(R.id.tv_price_filter);
        dot_price_filter = findViewById(R.id.dot_price_filter);
        price_filter_ll = findViewById(R.id.price_filter_ll);
        price_filter_settings_ll = findViewById(R.id.price_filter_settings_ll);
        EditText from_price_et = findViewById(R.id.from_price_et);
        EditText to_price_et = findViewById(R.id.to_price_et);

        from_price_et.addTextChangedListener(new SoorinTextWatcherPrice(from_price_et));
        to_price_et.addTextChangedListener(new SoorinTextWatcherPrice(to_price_et));


        // With a data URI the mode comes from its scheme: "sr_shop", compared case-insensitively,
        // gives the shop, and any other scheme gives the blog.
        if (getIntent() != null && getIntent().getData() != null) {
            if (getIntent().getData().getScheme().equalsIgnoreCase("sr_shop")) {
                term_slug = null;
                post_type = session.getShopPostType();
                taxonomy = session.getShopTaxonomy();
                isWoo = true;
                term_name = session.getShopDisplayName();
            } else {

                term_slug = null;
                post_type = session.getBlogPostType();
                taxonomy = session.getBlogTaxonomy();
                isWoo = false;
                term_name = session.getBlogDisplayName();
            }
        } else {

            // Without a data URI the listing is the shop unless the "isWoo" extra's string form is
            // exactly "false". Missing extras mean the shop, and any exception falls back to the
            // blog.
            try {

                if (getIntent().getExtras() != null && getIntent().getExtras().get("isWoo") != null && getIntent().getExtras().get("isWoo").toString().equals("false")) {
                    term_slug = null;
                    post_type = session.getBlogPostType();
                    taxonomy = session.getBlogTaxonomy();
                    isWoo = false;
                    term_name = session.getBlogDisplayName();
                } else {
                    term_slug = null;
                    post_type = session.getShopPostType();
                    taxonomy = session.getShopTaxonomy();
                    isWoo = true;
                    term_name = session.getShopDisplayName();
                }
            } catch (Exception ex) {
                term_slug = null;
                post_type = session.getBlogPostType();
                taxonomy = session.getBlogTaxonomy();
                isWoo = false;
                term_name = session.getBlogDisplayName();
            }
        }
        termSlugs = new ArrayList<>();
        if (getIntent().getExtras() != null) {


            Bundle extras = getIntent().getExtras();
            try {
                // A "search_text" extra wins over "term_slug": the field is prefilled and no
                // category card is shown. If "term_title" is absent, its toString throws before
                // term_slug is set, and the exception is ignored.
                if (getIntent().getExtras().get("search_text") != null) {
                    search_text = getIntent().getExtras().get("search_text").toString();
                    search_et.setText(search_text);
                    setupCatFilterUi(null);
                } else {

                    if (extras.get("term_slug") == null) {
                        term_slug = null;
                        setupCatFilterUi(null);
                    } else {
                        String term_title = extras.get("term_title").toString();
                        String slug = extras.get("term_slug").toString();
                        term_slug = slug;
                        // Seeding termSlugs as well keeps the category dialog's selection in step
                        // with the starting term.
                        termSlugs.add(slug);
                        term_name = term_title;
                        setupCatFilterUi(term_title);
                    }

                }

            } catch (Exception e) {
            }


        } else {
            setupCatFilterUi(null);

        }


        // Only shop mode offers the in-stock box and the price filter.
        if (isWoo) {

            no_post_avail.setText(getString(R.string.no_product_available_here));
            setupToolbar(this, session.getShopDisplayName());
            checkBoxInStock.setVisibility(View.VISIBLE);
            // Toggling stores "true" or null and reruns the search through search_btn, so paging
            // restarts at page 1.
            checkBoxInStock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        global_instock = "true";
                    } else {
                        global_instock = null;
                    }
                    search_btn.callOnClick();

                }
            });


            // The price filter starts collapsed with a "+" label. The dot stays hidden while no
            // price bound is in effect.
            findViewById(R.id.price_btn_ll).setVisibility(View.VISIBLE);
            price_filter_ll.setVisibility(View.VISIBLE);
            tv_price_filter.setText("+ " + getString(R.string.price_filter_plus));
            dot_price_filter.setVisibility(View.GONE);
            price_filter_settings_ll.setVisibility(View.GONE);
            tv_price_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandAndFilter();

                }
            });

        } else {
            findViewById(R.id.price_btn_ll).setVisibility(View.GONE);
            price_filter_ll.setVisibility(View.GONE);
            no_post_avail.setText(getString(R.string.no_post_available_here));
            setupToolbar(this, session.getBlogDisplayName());
            checkBoxInStock.setVisibility(View.GONE);

        }


        setupDrawer();

        // The first load uses search_text, which is null unless the intent carried one.
        getDataFromWeb(defPage, search_text);


        // This watcher is added after the intent text is set, so prefilling the field does not
        // fire it.
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field reloads page 1 with no search at once. Other edits do nothing
                // until Done or the search button.
                if (editable.toString().length() == 0) {
                    search_text = "";
                    defPage = 1;
                    getDataFromWeb(defPage, search_text);
                    General.hideKeyboard(ListingActivity.this);

                }
            }
        });


        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the Done action runs the search. Returning false for other actions leaves
                // them to the default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    search_text = search_et.getText().toString();
                    defPage = 1;
                    getDataFromWeb(defPage, search_text);
                    General.hideKeyboard(ListingActivity.this);
                    search_et.clearFocus();
                    return true;
                }

                return false;
            }
        });

        findViewById(R.id.sort_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ListingActivity.this, findViewById(R.id.sort_ll));
                //inflating menu from xml resource
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());

                // price sorting only applies to shop listings
                if (!isWoo) {
                    // Items 2 and 3 are taken to be the price sorts, matching the cases below, so
                    // this depends on item order in popup_menu.
                    popup.getMenu().getItem(2).setVisible(false);
                    popup.getMenu().getItem(3).setVisible(false);
                }
                // Group 0 is made single-choice, and the checked item reflects the current
                // sort_option.
                popup.getMenu().setGroupCheckable(0, true, true);
                switch (sort_option) {
                    case "date_desc":
                        popup.getMenu().getItem(0).setChecked(true);
                        break;
                    case "date_asc":
                        popup.getMenu().getItem(1).setChecked(true);
                        break;
                    case "cheap":
                        popup.getMenu().getItem(2).setChecked(true);
                        break;
                    case "expensive":
                        popup.getMenu().getItem(3).setChecked(true);
                        break;
                    default:
                        popup.getMenu().getItem(0).setChecked(true);
                        break;
                }

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Each choice stores its sort key and reruns the search from page
                                // 1. Returning true marks the click as handled.
                                item.setChecked(true);
                                switch (item.getItemId()) {
                                    case R.id.date_sort_desc:
                                        sort_option = "date_desc";
                                        search_btn.callOnClick();
                                        break;
                                    case R.id.date_sort_asc:
                                        sort_option = "date_asc";
                                        search_btn.callOnClick();
                                        break;
                                    case R.id.cheap_sort:
                                        sort_option = "cheap";
                                        search_btn.callOnClick();
                                        break;
                                    case R.id.expensive_sort:
                                        sort_option = "expensive";
                                        search_btn.callOnClick();
                                        break;
                                }
                                return true;
                            }
                        });

                popup.show();

                popup.show(); //showing popup menu


            }
        });
        // This is the common reload path. It rereads the field text, so a filter change also
        // applies whatever is typed there, even without Done.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_text = search_et.getText().toString();
                defPage = 1;
                General.hideKeyboard(ListingActivity.this);
                getDataFromWeb(defPage, search_text);
                search_et.clearFocus();
            }
        });


    }

    /**
     * Opens the price settings and points the label's click at collapseFilter. It binds the Apply
     * and Clear cards again on every expand, each new listener replacing the last.
     */
    private void expandAndFilter() {

        tv_price_filter.setText("- " + getString(R.string.price_filter_plus));
        price_filter_settings_ll.setVisibility(View.VISIBLE);
        tv_price_filter.setOnClickListener(null);
        tv_price_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFilter();
            }
        });

        EditText from_price_et = findViewById(R.id.from_price_et);
        EditText to_price_et = findViewById(R.id.to_price_et);

        findViewById(R.id.filter_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                General.hideKeyboard(ListingActivity.this);
                // Apply trims both fields and stores them through ConvertToEnglish.execOnlyNumber.
                // The dot shows when either bound is non-empty.
                price_filter_low = ConvertToEnglish.execOnlyNumber(from_price_et.getText().toString().trim());
                price_filter_high = ConvertToEnglish.execOnlyNumber(to_price_et.getText().toString().trim());


                if (price_filter_low.length() == 0 && price_filter_high.length() == 0) {
                    dot_price_filter.setVisibility(View.GONE);
                } else {
                    dot_price_filter.setVisibility(View.VISIBLE);
                }

                // It reloads with the new bounds, then clicks the label, whose listener now
                // collapses the panel.
                search_btn.callOnClick();
                tv_price_filter.callOnClick();


            }
        });

        findViewById(R.id.clear_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.hideKeyboard(ListingActivity.this);
                // Setting the text also runs the SoorinTextWatcherPrice watchers attached in
                // onCreate.
                from_price_et.setText("");
                to_price_et.setText("");
                dot_price_filter.setVisibility(View.GONE);
                price_filter_low = "";
                price_filter_high = "";
                search_btn.callOnClick();
                tv_price_filter.callOnClick();


            }
        });


    }

    /**
     * Mirrors expandAndFilter: it hides the settings and points the label back at expanding.
     */
    private void collapseFilter() {
        tv_price_filter.setText("+ " + getString(R.string.price_filter_plus));
        price_filter_settings_ll.setVisibility(View.GONE);
        tv_price_filter.setOnClickListener(null);
        tv_price_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                expandAndFilter();
            }
        });

    }

    /**
     * Replaces the category selection with the given list. For example, ["shoes","bags"] becomes
     * term_slug "shoes,bags", and an empty or null list clears the term filter. termSlugs takes
     * the passed list object itself.
     */
    public void setTermArrAndReload(List<String> termsList, String filterResultTitle) {
        termSlugs = termsList;
        if (termSlugs != null && termSlugs.size() > 0) {
            term_slug = TextUtils.join(",", termsList.toArray(new String[termsList.size()]));
            search_btn.callOnClick();
            setupCatFilterUi(filterResultTitle);
        } else {
            term_slug = null;
            setupCatFilterUi(null);
            search_btn.callOnClick();
        }


    }

    public void getDataFromWeb(int page, String search) {

        // Page 1 starts a new listing: it shows loading, reopens paging, and moves to a new reload
        // count.
        if (page == 1) {
            showLoading();
            loadEnded = false;
            if (paginate != null)
                paginate.setHasMoreDataToLoad(true);
            reloads++;
        }
        // Both callbacks compare this captured count. If page 1 is sent with count 3 and the user
        // then searches (count 4), the late answer for 3 returns without touching the list. A
        // later page in flight is dropped the same way.
        final int reload = reloads;
        isLoadingInProgress = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (reload != reloads)
                            return;
                        isLoadingInProgress = false;
                        dissmissAll();
                        int received = 0;
                        try {
                            // A fresh list is made before parsing. If the JSON fails, it stays
                            // empty rather than null, so page 1 shows the empty message.
                            dataLast = new ArrayList<>();

                            JSONObject object = new JSONObject(response);

                            JSONArray posts = object.getJSONArray("response");
                            // received counts raw entries, including ones skipped below. Paging
                            // therefore ends on the server's count, not on how many parsed.
                            received = posts.length();

                            for (int i = 0; i < posts.length(); i++) {

                                // A post missing any field read here is skipped. In shop mode that
                                // includes the price, offer and stock fields.
                                try {
                                    JSONObject post = posts.getJSONObject(i);
                                    String title = post.get("title").toString();
                                    String id = post.get("id").toString();
                                    String date = post.get("date").toString();
                                    String human_diff = post.get("human_diff").toString();
                                    String image = post.get("image").toString();
                                    String post_type = post.get("post_type").toString();
                                    String sale_price="";
                                    String in_stock=null;
                                    String reg_price="";
                                    String special_offer = null;
                                    if (isWoo) {
                                        sale_price = post.get("sale_price").toString();
                                        reg_price = post.get("regular_price").toString();
                                        special_offer =  post.get("special_offer").toString();
                                        in_stock = post.get("in_stock").toString();
                                    }

                                    PostModel model = new PostModel(isWoo, id, title, image, post_type, null, reg_price, sale_price, special_offer, in_stock);
                                    model.setDate(date);
                                    model.setHumanDiff(human_diff);
                                    dataLast.add(model);
                                } catch (Exception ignored) {

                                }
                            }
                            // Categories are read only from a page-1 answer while cat_arr is
                            // unset, and the category tap handler is bound at the same time. If
                            // "categories" is missing, the JSONException comes after the posts
                            // were parsed, so they are still shown.
                            if (page == 1 && cat_arr == null) {
                                cat_arr = object.getJSONArray("categories");

                                findViewById(R.id.category_filter_ll).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showCatFragmentDialog();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // dataLast is always non-null here. Page 1 rebuilds the list and paging,
                        // and later pages append.
                        if (dataLast != null) {
                            if (page == 1) {
                                makePaginate();
                            } else {
                                adapter.add(dataLast);
                            }

                        }
                        // fewer than a full page means there is nothing more to load
                        if (dataLast == null || received < 10) {
                            // For example, 10 entries leave paging open and 7 close it. An answer
                            // whose JSON cannot be read counts 0 and closes it. This runs after
                            // makePaginate has reset loadEnded, so a short first page still ends
                            // paging.
                            if (paginate != null)
                                paginate.setHasMoreDataToLoad(false);
                            loadEnded = true;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (reload != reloads)
                    return;

                // Only a failed first page offers a retry; later pages fail without any UI and are
                // asked for again on the next scroll. The retry reuses the captured page and search.
                // Filters are read again in getParams, so the retry uses the current filters.
                if (page == 1) {
                    // While the error is shown, isLoadingInProgress stays true, so the paginator
                    // asks for nothing more. Retrying calls page 1 again, which moves to a new
                    // reload count.
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromWeb(page, search);
                        }
                    });
                } else {
                    isLoadingInProgress = false;
                    // For example, if page 3 fails, defPage becomes 2, and the next onLoadMore
                    // raises it to 3 and asks again. loadEnded is left unchanged.
                    defPage = page - 1;
                }


            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getListingPosts");
                params.put("post_type", post_type);
                params.put("taxonomy", taxonomy);
                if (global_instock != null) {
                    params.put("in_stock", global_instock);

                }

                if (term_slug != null && term_slug.length() > 0) {
                    params.put("terms", term_slug);
                }

                params.put("isWoo", isWoo + "");
                // Uses the page captured for this request, not the current defPage.
                params.put("page", page + "");
                if (search != null && !search.equalsIgnoreCase("")) {
                    params.put("search", search);
                }
                if (isWoo) {

                    params.put("low_price", price_filter_low);
                    params.put("high_price", price_filter_high);
                }
                params.put("sort", sort_option); //(date_desc,date_asc,"expensive","cheap")


                return params;
            }


        };
        // Caching is off, so each reload goes to the server.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);


    }

    /**
     * Any open "dialog" fragment is removed in the same transaction as the new one is shown, so
     * one category dialog is open at a time. The transaction is also added to the back stack.
     */
    private void showCatFragmentDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        CategoryFilterFragment.newInstance(cat_arr, (ArrayList<String>) termSlugs).show(ft, "dialog");
    }


    /**
     * Builds a fresh adapter and paginator for a page-1 result. onLoadMore asks for the next page
     * with the current search_text.
     */
    private void makePaginate() {
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                defPage++;
                isLoadingInProgress = true;
                getDataFromWeb(defPage, search_text);

            }

            @Override
            public boolean isLoading() {
                return isLoadingInProgress;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return loadEnded;
            }
        };

        // The old adapter is detached before the new one is set.
        if (recyclerArchive.getAdapter() != null) {
            recyclerArchive.setAdapter(null);
        }

        adapter = new RecyclerArchiveAdapter(this, dataLast, isWoo);

        recyclerArchive.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerArchive.setAdapter(adapter);
        // The previous paginator is unbound so only the new one drives loading.
        if (paginate != null)
            paginate.unbind();

        // Loading is triggered when the list is within one item of its end, and a loading row is
        // added while a page is fetched.
        paginate = Paginate.with(recyclerArchive, callbacks)
                .setLoadingTriggerThreshold(1)
                .addLoadingListItem(true)
                .build();
        loadEnded = false;

        // An empty first page unbinds paging at once and swaps the list for the no-posts message.
        if (dataLast.size() == 0) {
            paginate.unbind();
            if (adapter.getItemCount() == 0)
                recyclerArchive.setVisibility(View.GONE);
            recyclerArchive.setVisibility(View.GONE);
            no_post_avail.setVisibility(View.VISIBLE);
        } else {

            recyclerArchive.setVisibility(View.VISIBLE);
            no_post_avail.setVisibility(View.GONE);
        }

    }

    /**
     * Selects a single term. Null or "0" means all categories. It reloads page 1 directly, so
     * unlike search_btn it does not reread the search field.
     */
    public void setCatId(String term_slug, String term_name) {

        defPage = 1;
        this.term_name = term_name;
        if (term_slug == null || term_slug.equalsIgnoreCase("0")) {
            this.term_slug = null;
        } else {
            this.term_slug = term_slug;
        }
        setupCatFilterUi(this.term_name);
        getDataFromWeb(defPage, search_text);


    }

    /**
     * The card shows only for a non-empty title. Its remove icon clears the filter through
     * setCatId and then empties termSlugs so the dialog opens with nothing selected.
     */
    private void setupCatFilterUi(String term_name) {
        if (term_name == null || term_name.equalsIgnoreCase("")) {
            cat_filter_card.setVisibility(View.GONE);
        } else {
            cat_filter_card.setVisibility(View.VISIBLE);
            TextView cat_name_tv = findViewById(R.id.cat_filter_tv);
            cat_name_tv.setText(term_name);
            ImageView remove_filter_iv = findViewById(R.id.remove_filter_iv);
            remove_filter_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCatId(null, null);
                    termSlugs = new ArrayList<>();
                }
            });
        }
    }
}
