/*
 * Shows one taxonomy term's posts or products, loaded page by page from the site endpoint, with
 * sort, in-stock and price filters for Woo listings. onCreate reads the term from a deep-link path
 * or from intent extras and asks for page 1. Every filter or sort change goes through
 * recallLoading, which resets paging and asks for page 1 again. getDataFromWeb posts the current
 * filter fields and the page number, then parses the JSON array into PostModel items. A page-1
 * answer rebuilds the list through makePaginate, and any later page is appended to the adapter.
 * The shared fields defPage, isLoadingInProgress and loadEnded drive the endless-scroll callbacks,
 * and the reloads counter drops answers that belong to a replaced listing.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.RecyclerArchiveAdapter;
import com.sytelor.app.soorin.data.PostModel;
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

/**
 * The query for the current listing (term, post type, filters) lives in fields that getParams
 * reads at request time, so changing a field and calling recallLoading is enough to fetch again.
 */
public class ArchiveActivity extends BaseActivity {

    RecyclerArchiveAdapter adapter;
    /**
     * Holds only the items parsed from the latest response and is replaced on every answer, so it
     * holds one page rather than the whole list.
     */
    List<PostModel> dataLast;

    RecyclerView recyclerArchive;
    TextView no_post_avail;
    CheckBox checkBoxInStock;
    Spinner sort_spinner;
    LinearLayout price_filter_ll, price_filter_settings_ll;
    TextView tv_price_filter;
    ImageView dot_price_filter;


    String taxonomy;
    String term_name;
    String post_type;
    String author_id;

    boolean loadingInProgress = false;
    private Paginate paginate;
    /**
     * The last page requested: onLoadMore raises it, recallLoading resets it to 1, and a failed
     * later page steps it back by one.
     */
    private int defPage = 1;
    /**
     * Reported to Paginate through isLoading, so no second page request starts while one is
     * pending.
     */
    private boolean isLoadingInProgress = false;
    /**
     * Set once a response brings fewer than 10 entries, and read by Paginate through
     * hasLoadedAllItems.
     */
    private boolean loadEnded = false;
    // Counts the page-1 requests; an answer sent for an earlier count belongs to a listing since
    // replaced and is dropped.
    private int reloads = 0;
    String term_slug = "";
    boolean isWoo = false;

    /**
     * Raw price bounds from the filter panel, sent for every Woo listing even when empty.
     */
    String price_filter_low = "", price_filter_high = "";

    /**
     * Server sort key, taken from the spinner's parallel value list.
     */
    String global_sort = "default";
    /**
     * Null leaves the in_stock parameter out entirely; it is "true" only while the checkbox is
     * ticked.
     */
    String global_instock = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.archive_activity);

        no_post_avail = findViewById(R.id.no_post_avail);
        recyclerArchive = findViewById(R.id.recyclerArchive);
        checkBoxInStock = findViewById(R.id.checkBoxInStock);
        sort_spinner = findViewById(R.id.spinner_sort);
        tv_price_filter = findViewById(R.id.tv_price_filter);
        dot_price_filter = findViewById(R.id.dot_price_filter);
        price_filter_ll = findViewById(R.id.price_filter_ll);
        price_filter_settings_ll = findViewById(R.id.price_filter_settings_ll);

        //price input watchers
        EditText from_price_et = findViewById(R.id.from_price_et);
        EditText to_price_et = findViewById(R.id.to_price_et);
        from_price_et.addTextChangedListener(new SoorinTextWatcherPrice(from_price_et));
        to_price_et.addTextChangedListener(new SoorinTextWatcherPrice(to_price_et));

        //add deeplink detect
        try {
            // A path such as /product/product_cat/shop/shoes splits into "", product, product_cat,
            // shop, shoes: index 1 is the post type, 2 the taxonomy, 3 decides Woo (anything but
            // blog) and 4 the term slug.
            if (getIntent().getData() != null && getIntent().getData().getPath() != null) {
                String path = getIntent().getData().getPath();
                try {
                    String[] parts = path.split("/");
                    post_type = parts[1];
                    taxonomy = parts[2];
                    isWoo = !parts[3].equalsIgnoreCase("blog");
                    term_slug = parts[4];
                } catch (Exception e) {
                    post_type = "post";
                    taxonomy = "category";
                    isWoo = false;
                    term_slug = "";
                }
                //هنگام فچ کردن اگر ترمی پیدا نشد، هشدار مورد استفاده بهتر واسه بعضی پست تایپ ها
                if (isWoo) {
                    no_post_avail.setText(getString(R.string.no_product_available_here));
                } else {
                    no_post_avail.setText(getString(R.string.no_post_available_here));
                }
                // A deep link carries no term title, so the toolbar shows the generic archive
                // label.
                term_name = getString(R.string.archive_text);
                setupToolbar(this, term_name);
                setupDrawer();
                getDataFromWeb(defPage);
            } else {
                // With no data on the intent, the extras must hold the term. author_id is optional
                // and, when present, is forwarded as a request parameter.
                Bundle parms = getIntent().getExtras();
                term_slug = parms.getString("term_slug");
                post_type = parms.getString("post_type");
                taxonomy = parms.getString("taxonomy");

                isWoo = parms.getBoolean("isWoo");
                if (parms.get("author_id") != null) {
                    author_id = parms.get("author_id").toString();
                }

                //هنگام فچ کردن اگر ترمی پیدا نشد، هشدار مورد استفاده بهتر واسه بعضی پست تایپ ها
                if (isWoo) {
                    no_post_avail.setText(getString(R.string.no_product_available_here));
                } else {
                    no_post_avail.setText(getString(R.string.no_post_available_here));
                }

                term_name = parms.getString("term_name");


                setupToolbar(this, term_name);
                setupDrawer();
                getDataFromWeb(defPage);
            }
        } catch (Exception e) {
        }


        // Stock and price controls exist only for Woo listings. For other listings the checkbox
        // stays invisible and disabled, so it cannot start reloads.
        if (isWoo) {
            checkBoxInStock.setVisibility(View.VISIBLE);

            checkBoxInStock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        global_instock = "true";
                    } else {
                        global_instock = null;
                    }
                    // Each toggle restarts the listing from page 1 with the new stock flag.
                    recallLoading();
                }
            });

            // Woo part setup


            price_filter_ll.setVisibility(View.VISIBLE);
            tv_price_filter.setText("+ " + getString(R.string.price_filter_plus));
            dot_price_filter.setVisibility(View.GONE);
            price_filter_settings_ll.setVisibility(View.GONE);
            // Each expand or collapse swaps this listener, so the + or - prefix always matches the
            // panel state.
            tv_price_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandAndFilter();
                }
            });
        } else {

            price_filter_ll.setVisibility(View.GONE);

            checkBoxInStock.setVisibility(View.INVISIBLE);
            checkBoxInStock.setEnabled(false);
        }

        // Built after isWoo is known, because the price sort options depend on it.
        setupSortSpinner();
    }

    /**
     * Opens the price panel and points the label at collapseFilter. The filter and clear buttons
     * are bound again on every expand; setOnClickListener replaces the earlier listener, so they
     * do not stack.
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

        //filter
        findViewById(R.id.filter_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.hideKeyboard(ArchiveActivity.this);

                // Both bounds are trimmed and passed through ConvertToEnglish.execOnlyNumber
                // before being stored. An empty result counts as an unset bound for the dot
                // indicator.
                price_filter_low = ConvertToEnglish.execOnlyNumber(from_price_et.getText().toString().trim());
                price_filter_high = ConvertToEnglish.execOnlyNumber(to_price_et.getText().toString().trim());

                if (price_filter_low.length() == 0 && price_filter_high.length() == 0) {
                    dot_price_filter.setVisibility(View.GONE);
                } else {
                    dot_price_filter.setVisibility(View.VISIBLE);
                }

                recallLoading();
                // At this point the label's listener is collapseFilter, so this closes the panel
                // once the reload has started.
                tv_price_filter.callOnClick();
            }
        });

        //clear
        findViewById(R.id.clear_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                General.hideKeyboard(ArchiveActivity.this);

                // Both the fields and the stored bounds must be cleared: the fields feed the next
                // filter tap, and the bounds feed getParams.
                from_price_et.setText("");
                to_price_et.setText("");

                dot_price_filter.setVisibility(View.GONE);

                price_filter_low = "";
                price_filter_high = "";

                recallLoading();
                tv_price_filter.callOnClick();
            }
        });
    }

    /**
     * Mirrors the label swap in expandAndFilter and leaves the stored bounds and the current
     * listing untouched.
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

    private void setupSortSpinner() {
        // sortTitles and sortValues are filled in the same order, so one spinner position indexes
        // both. For a Woo listing, position 3 gives cheap and position 4 gives expensive.
        final List<String[]> sortValues = new ArrayList<>();
        List<String> sortTitles = new ArrayList<>();
        sortTitles.add(getString(R.string.sort_options));
        sortTitles.add(getString(R.string.sort_by_date_desc));
        sortTitles.add(getString(R.string.sort_by_date));


        sortValues.add(new String[]{getString(R.string.sort_options), "default"});
        sortValues.add(new String[]{getString(R.string.sort_by_date_desc), "date_desc"});
        sortValues.add(new String[]{getString(R.string.sort_by_date), "date_asc"});


        if (isWoo) {
            sortValues.add(new String[]{getString(R.string.sort_by_low_price), "cheap"});
            sortValues.add(new String[]{getString(R.string.sort_by_high_price), "expensive"});
            sortTitles.add(getString(R.string.sort_by_low_price));
            sortTitles.add(getString(R.string.sort_by_high_price));
        }

        //spinner
        ArrayAdapter<String> dataAdapterSort = new ArrayAdapter<>(this, R.layout.simple_small_spinner_item, sortTitles);
        dataAdapterSort.setDropDownViewResource(R.layout.simple_small_spinner_drop_item);
        sort_spinner.setAdapter(dataAdapterSort);
        // Android also reports the initial selection once the spinner is laid out, which reaches
        // recallLoading and asks for page 1 again. The reloads counter then drops the earlier
        // page-1 answer.
        sort_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String[] selected = sortValues.get(position);
                String sort_value = selected[1];
                global_sort = sort_value;
                recallLoading();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                sort_spinner.setSelection(0);
            }
        });
    }

    //برای مواردی مانند فیلتر تغییر کند تا از صفحه اول درخواست داده شود
    private void recallLoading() {
        // paginate is null until the first page-1 answer arrives. Resetting it here reopens
        // endless loading that an earlier short page had closed.
        if (paginate != null) {
            paginate.setHasMoreDataToLoad(true);
            loadEnded = false;
        }
        defPage = 1;
        getDataFromWeb(defPage);
    }

    /**
     * Sends one POST for the given page. Only page 1 shows the loading screen and starts a new
     * generation in reloads; both listeners compare the captured reload against it to ignore
     * answers from a generation that has since been replaced.
     */
    public void getDataFromWeb(int page) {
        if (page == 1) {
            showLoading();
            reloads++;
        }
        final int reload = reloads;
        isLoadingInProgress = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A stale answer returns before touching isLoadingInProgress, so the newer request
                // keeps its loading state.
                if (reload != reloads)
                    return;
                isLoadingInProgress = false;
                dissmissAll();
                //cause we aint loading again and again, set this object again

                int received = 0;
                try {
                    dataLast = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    // received counts raw array entries before any entry is skipped below, so it
                    // reflects how many items the server returned.
                    received = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // An entry missing any key read here throws and is skipped on its own;
                            // the rest of the page still loads.
                            JSONObject object = array.getJSONObject(i);

                            String title_og = object.get("title").toString();
                            String id_og = object.get("id").toString();

                            String date_og = object.get("date").toString();
                            String human_diff_og = object.get("human_diff").toString();

                            String img_url_og = object.get("image").toString();

                            String post_type_og = object.get("post_type").toString();

                            String woo_regular_price_og = "", woo_sale_price_og = "";
                            String woo_special_offer_og = null;
                            String woo_is_in_stock_og = null;

                            // Price and stock keys are read only for Woo listings. Blog items keep
                            // empty prices and a null offer and stock.
                            if (isWoo) {
                                woo_sale_price_og = object.get("sale_price").toString();
                                woo_regular_price_og = object.get("regular_price").toString();

                                woo_special_offer_og = object.get("special_offer").toString();
                                woo_is_in_stock_og = object.get("in_stock").toString();
                            }

                            PostModel model = new PostModel(isWoo,
                                id_og,
                                title_og,
                                img_url_og,
                                post_type_og,
                                null,
                                woo_regular_price_og,
                                woo_sale_price_og, woo_special_offer_og, woo_is_in_stock_og);
                            model.setDate(date_og);
                            model.setHumanDiff(human_diff_og);
                            dataLast.add(model);
                        } catch (Exception exception) {
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable text leaves dataLast empty and received at 0. On page 1 that
                    // shows the empty message; on a later page it ends paging.
                    e.printStackTrace();
                }
                // On page 1, makePaginate must run before the received check below, because it
                // creates the paginate object that check uses.
                if (page == 1) {
                    makePaginate();
                } else {
                    adapter.add(dataLast);
                }


                //اگر دیتا از 10 تا کمتر بود یعنی دیتا تمام شده و دیگر نیاز به لود بیشتر نیست
                if (received < 10) {
                    paginate.setHasMoreDataToLoad(false);
                    loadEnded = true;
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (reload != reloads)
                    return;
                // Only a page-1 failure offers a retry. A failed later page shows nothing and is
                // asked for again on the next scroll.
                if (page == 1) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            // The retry asks for page 1 again, so it shows the loading screen and
                            // starts a fresh generation.
                            getDataFromWeb(page);
                        }
                    });
                } else {
                    isLoadingInProgress = false;
                    // Stepping defPage back makes the next onLoadMore ask for the same page: a
                    // failed page 3 sets defPage to 2, and the scroll trigger raises it to 3
                    // again.
                    defPage = page - 1;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when Volley builds the request body, so it uses the filter fields as they
                // are at that moment. For example, a Woo listing sorted cheap with stock ticked
                // sends action, post_type, taxonomy, terms, sort=cheap, in_stock=true, isWoo=true,
                // low_price, high_price and page.
                Map<String, String> params = new HashMap<>();
                params.put("action", "getArchivePosts");
                params.put("post_type", post_type);
                params.put("taxonomy", taxonomy);
                params.put("terms", term_slug);

                //ARCHIVE FILTERS
                params.put("sort", global_sort);
                if (global_instock != null) {
                    params.put("in_stock", global_instock);
                }

                params.put("isWoo", isWoo + "");

                if (isWoo) {
                    params.put("low_price", price_filter_low);
                    params.put("high_price", price_filter_high);
                }

                //user
                if (author_id != null) {
                    params.put("author_id", author_id);
                }


                //PAGE
                params.put("page", page + "");

                return params;
            }
        };
        // Caching is turned off, so every page and filter change reaches the server.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    //make Endless Load
    private void makePaginate() {
        // The callbacks only read and change the shared fields, so the paging state carries over
        // when the adapter is rebuilt.
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // defPage climbs from its page-1 value, so the first scroll to the end asks for
                // page 2.
                defPage = defPage + 1;
                isLoadingInProgress = true;
                getDataFromWeb(defPage);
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
        // Detaching the old adapter first, and unbinding the previous paginator below, keep its
        // scroll trigger from acting on the new list.
        if (recyclerArchive.getAdapter() != null) {
            recyclerArchive.setAdapter(null);
        }
        adapter = new RecyclerArchiveAdapter(this, dataLast, isWoo);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerArchive.setLayoutManager(linearLayoutManager);
        recyclerArchive.setAdapter(adapter);
        if (paginate != null)
            paginate.unbind();
        // A new paginator is built for every page-1 answer, so it always watches the adapter just
        // attached.
        paginate = Paginate.with(recyclerArchive, callbacks)
            .setLoadingTriggerThreshold(1)
            .addLoadingListItem(true)
            .build();

        // An empty first page unbinds the paginator at once, so scrolling never asks for page 2,
        // and the empty message replaces the list.
        if (dataLast.size() == 0) {
            paginate.unbind();

            if (adapter.getItemCount() == 0) {
                recyclerArchive.setVisibility(View.GONE);
            }
            recyclerArchive.setVisibility(View.GONE);
            no_post_avail.setVisibility(View.VISIBLE);

        } else {
            // A non-empty page 1 shows the list again, because an earlier empty result may have
            // hidden it.
            recyclerArchive.setVisibility(View.VISIBLE);
            no_post_avail.setVisibility(View.GONE);
        }
    }
}
