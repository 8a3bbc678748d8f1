/*
 * Shows a product detail screen in two phases. onCreateView inflates one of two layouts and binds
 * every view field, and onActivityCreated tints the related-products bars and the buy button with
 * the session's primary colour. The host calls setupLayout with the product JSON later, so the
 * bound fields must exist first. Each section of setupLayout catches its own failure and hides or
 * blanks only its own views. Buying a simple product writes the line into Session's cart and then
 * refreshes the host's cart dot.
 */
package com.sytelor.app.soorin.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ActivityVariation;
import com.sytelor.app.soorin.activity.BaseActivity;
import com.sytelor.app.soorin.activity.CommentsActivity;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.adapters.RecyclerBlogAdapter;
import com.sytelor.app.soorin.adapters.SliderAdapterMain;
import com.sytelor.app.soorin.adapters.TagAdapter;
import com.sytelor.app.soorin.data.PostModel;
import com.sytelor.app.soorin.data.TagData;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.ImageGetterAndroid;
import com.sytelor.app.soorin.utils.Justifier;
import com.sytelor.app.soorin.utils.PricesUtils;
import com.sytelor.app.soorin.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single product, the sibling of BlogSingleFragment. The layout comes from the session's
 * single shop design, and setupLayout fills it from the product's JSON. A simple product goes into
 * the cart from here; a variable one goes through ActivityVariation.
 */
public class ProductSingleFragment extends Fragment {

    /**
     * Shows the main image followed by the gallery; setupLayout also sets its height.
     */
    SliderView slider;
    TextView category_tv;
    TextView product_title_tv;
    TextView html_text;
    /**
     * sale_price_tv always carries the displayed price. regular_price_tv and the discount card
     * appear only for an in-stock product on sale.
     */
    TextView regular_price_tv, sale_price_tv, discount_percent_tv;
    CardView discount_card;
    CardView comment_card;
    LinearLayout relatedLL;
    RecyclerView related_recycler;
    Session session;
    /**
     * Two side bars by the related-products heading, tinted with the primary colour.
     */
    View view_side_related_text, view_side_related_text2;
    RecyclerView tag_recycler;
    CardView card_text_settings, card_share;
    /**
     * card_attributes is shown only when the attributes array is non-empty.
     */
    CardView card_add_to_cart, card_attributes;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched first because the layout choice below reads the design from it; setupLayout and
        // the click handlers use it later.
        session = Session.getInstance(getActivity());
        View rootView;

        // Both layouts define the same view ids, as the blog page's do.
        if (session.getDesignSingleShop().equalsIgnoreCase("style_two")) {
            rootView = inflater.inflate(R.layout.product_single_fragment_second, container, false);
        } else {
            rootView = inflater.inflate(R.layout.product_single_fragment, container, false);
        }

        view_side_related_text = rootView.findViewById(R.id.view_side_related_text);
        view_side_related_text2 = rootView.findViewById(R.id.view_side_related_text2);

        slider = rootView.findViewById(R.id.slider);
        category_tv = rootView.findViewById(R.id.category_tv);
        product_title_tv = rootView.findViewById(R.id.product_title_tv);
        html_text = rootView.findViewById(R.id.html_text);
        regular_price_tv = rootView.findViewById(R.id.regular_price_tv);
        sale_price_tv = rootView.findViewById(R.id.sale_price_tv);
        discount_percent_tv = rootView.findViewById(R.id.discount_percent_tv);
        discount_card = rootView.findViewById(R.id.discount_card);
        comment_card = rootView.findViewById(R.id.comment_card);
        relatedLL = rootView.findViewById(R.id.relatedLL);
        related_recycler = rootView.findViewById(R.id.related_recycler);
        tag_recycler = rootView.findViewById(R.id.tag_recycler);
        card_text_settings = rootView.findViewById(R.id.card_text_settings);
        card_share = rootView.findViewById(R.id.card_share);
        card_add_to_cart = rootView.findViewById(R.id.card_add_to_cart);
        card_attributes = rootView.findViewById(R.id.card_attributes);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The primary colour is stored without '#', so it is prefixed here. A value parseColor
        // cannot read throws IllegalArgumentException out of this method.
        view_side_related_text.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        view_side_related_text2.setBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        card_add_to_cart.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

        // The tap casts the host to SingleActivity, so another host activity would throw
        // ClassCastException here.
        card_text_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SingleActivity) getActivity()).showDialogTextSettings();
            }
        });

    }

    /**
     * Fills the fragment from one product's JSON. As on the blog page each section has its own
     * try, so a missing key blanks or hides only that section; a missing id, title or post_type
     * throws to SingleActivity, which shows the retry view.
     */
    public void setupLayout(JSONObject json_item) throws JSONException {
        // Final so the click listeners created below can capture them.
        final String title, id, post_type, image;

        // These lookups run before any view is changed, so a failure here leaves the screen
        // untouched. A missing image becomes "" and takes the no-image branch.
        id = json_item.get("id").toString();
        title = json_item.get("title").toString();
        post_type = json_item.get("post_type").toString();
        image = json_item.optString("image", "");

        product_title_tv.setText(StringEscapeUtils.unescapeHtml4(title));
        // The same size the text settings give the blog's title and content.
        final float fontSizeForTitleAndContent = General.dpToPixel(getActivity(), session.getCurrentFontSize() + 8);
        // Set in pixels because the size was already converted from dp. For example, a current
        // font size of 14 is turned into 22 dp before conversion.
        product_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeForTitleAndContent);


        //Slider
        try {
            // Index 0 is always the main image, or "" when there is none; gallery entries follow.
            List<String> slideUrls = new ArrayList<>();
            // With no image, the slider gets a single empty entry and shows the default image.
            if (image.equalsIgnoreCase("false") || image.equalsIgnoreCase("")) {
                slideUrls.add("");
                slider.setSliderAdapter(new SliderAdapterMain(getActivity(), slideUrls, null, ""));
            } else {
                slideUrls.add(image);
                JSONArray extraJArray = new JSONArray();
                try {
                    // A missing or non-array content_gallery is ignored by the empty catch, and
                    // the slider shows only the main image. Empty gallery strings are skipped.
                    JSONArray galleryArray = json_item.getJSONArray("content_gallery");
                    for (int i = 0; i < galleryArray.length(); i++) {
                        if (galleryArray.get(i).toString().length() > 0) {
                            slideUrls.add(galleryArray.get(i).toString());
                        }
                    }
                } catch (Exception e) {
                }

                // The gallery form PinchZoom receives holds only the entries after the image.
                for (int i = 1; i < slideUrls.size(); i++) {
                    JSONObject extraJobject = new JSONObject();
                    extraJobject.put("url", slideUrls.get(i));
                    extraJArray.put(extraJobject);
                }
                slider.setSliderAdapter(new SliderAdapterMain(getActivity(), slideUrls, extraJArray, image));
            }

            // Height is half the screen width plus 100 px. For example, a 1080 px wide screen
            // gives 640 px. Any failure in this block leaves the slider with its layout defaults.
            float h = (getResources().getDisplayMetrics().widthPixels / 2.0f);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (h + 100));
            slider.setLayoutParams(rootParams);
        } catch (Exception e) {
        }


        //Price
        final String regular_price = json_item.optString("regular_price", "");
        final String sale_price = json_item.optString("sale_price", "");
        // optString turns a JSON boolean true into "true", so both forms count. Any other value
        // counts as false, and a missing in_stock means out of stock.
        final boolean isOnSale = json_item.optString("special_offer", "false").equalsIgnoreCase("true");
        final boolean inStock = json_item.optString("in_stock", "false").equalsIgnoreCase("true");
        try {
            // The visibility and colour are reset first because the branches below only switch
            // views on.
            regular_price_tv.setVisibility(View.GONE);
            discount_card.setVisibility(View.GONE);
            sale_price_tv.setTextColor(getResources().getColor(R.color.price_green));

            // Drawn as the product lists draw it: the regular price struck through and the
            // discount when on sale, the unavailable label when out of stock.
            if (inStock) {
                // The sale layout needs both prices non-empty. Otherwise the regular price is
                // shown alone in sale_price_tv.
                if (isOnSale && regular_price.length() > 0 && sale_price.length() > 0) {
                    sale_price_tv.setText(PricesUtils.format(sale_price) + " " + session.getCurrency());
                    regular_price_tv.setText(PricesUtils.format(regular_price) + " " + session.getCurrency());
                    regular_price_tv.setPaintFlags(regular_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    regular_price_tv.setVisibility(View.VISIBLE);

                    // The percentage is truncated by the int cast. For example, regular 200 and
                    // sale 150 give 25. Regular 300 and sale 200 give 33.33, shown as 33. A
                    // non-numeric price throws NumberFormatException into the catch below.
                    int off_p_int = (int) (100 - ((Double.parseDouble(sale_price) / Double.parseDouble(regular_price)) * 100));
                    discount_percent_tv.setText(off_p_int + "%");
                    discount_card.setVisibility(View.VISIBLE);
                } else {
                    sale_price_tv.setText(PricesUtils.format(regular_price) + " " + session.getCurrency());
                }
            } else {
                sale_price_tv.setTextColor(getResources().getColor(R.color.smooth_red));
                sale_price_tv.setText(getString(R.string.doesnt_available));
            }
        } catch (Exception e) {
            // A format or parse failure clears the price and hides both extra views.
            regular_price_tv.setVisibility(View.GONE);
            discount_card.setVisibility(View.GONE);
            sale_price_tv.setText("");
        }


        //Add to cart
        try {
            // Buying is hidden when the shop is off or the product is out of stock.
            if (!session.getWooCommerceEnable() || !inStock) {
                card_add_to_cart.setVisibility(View.GONE);
            } else {
                // optJSONArray returns null for a missing key or a non-array value, and an empty
                // array also yields null below. All three cases are bought as a simple product.
                JSONArray variationsArray = json_item.optJSONArray("variations");
                final String variations = (variationsArray != null && variationsArray.length() > 0) ? variationsArray.toString() : null;

                card_add_to_cart.setVisibility(View.VISIBLE);
                card_add_to_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A variable product is bought through its variations.
                        if (variations != null) {
                            Intent intent = new Intent(getActivity(), ActivityVariation.class);
                            intent.putExtra("variation", variations);
                            intent.putExtra("image", image);
                            intent.putExtra("itemId", id);
                            intent.putExtra("title", title);
                            startActivity(intent);
                            return;
                        }
                        // A simple product is one cart line with no variation; a repeat tap adds 1
                        // to it. The charged price goes in as the sale price, as VariationAdapter
                        // does.
                        try {
                            if (session.isInCart(id, null)) {
                                session.increaseAmount(id, 1, null);
                            } else {
                                // The regular price goes in as the old price and the charged price
                                // as the new one, with a count of 1.
                                session.addToCart(id, title, image, regular_price, isOnSale ? sale_price : regular_price, 1, null, null);
                            }
                            // The toast and the dot refresh run only after the cart write
                            // succeeds. Any exception skips both silently. The dot refresh also
                            // casts the host to BaseActivity.
                            Toast.makeText(getActivity(), getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
                            ((BaseActivity) getActivity()).checkCartForDot((ImageView) getActivity().findViewById(R.id.dot_shopping_cart));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Also covers a failure of the WooCommerce check itself.
            card_add_to_cart.setVisibility(View.GONE);
        }


        //Attributes
        try {
            // getJSONArray throws for a missing key, which hides the card through the catch.
            final JSONArray attributesArray = json_item.getJSONArray("attributes");
            if (attributesArray.length() > 0) {
                card_attributes.setVisibility(View.VISIBLE);
                card_attributes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Added over the product in the activity's container; SingleActivity's back
                        // and the panel's close button remove it by its tag.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Repeated taps would otherwise stack a second panel over the first.
                        if (fm.findFragmentByTag("ATTR_FRAGMENT") != null) {
                            return;
                        }
                        Bundle args = new Bundle();
                        args.putString("title", title);
                        // The attributes are passed as JSON text, not as a parsed array.
                        args.putString("attrs", attributesArray.toString());
                        AttributesFragment attributesFragment = new AttributesFragment();
                        attributesFragment.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        // The host layout must contain fragmant_container, or the commit fails
                        // when it executes.
                        ft.add(R.id.fragmant_container, attributesFragment, "ATTR_FRAGMENT");
                        ft.commit();
                    }
                });
            } else {
                card_attributes.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            card_attributes.setVisibility(View.GONE);
        }


        //Category
        try {
            // isNull is true for both a missing key and a JSON null, so either one blanks the
            // category.
            if (json_item.isNull("cat")) {
                category_tv.setText("");
            } else {
                category_tv.setText(json_item.get("cat").toString());
            }
        } catch (Exception e) {
        }


        //Content, with the blog page's clean-up
        try {
            // A missing content key skips the whole block and leaves html_text as inflated.
            String html = BlogSingleFragment.cleanContent(json_item.get("content").toString());

            html_text.setText(Html.fromHtml(html, new ImageGetterAndroid(html_text, getActivity()), null));
            html_text.setMovementMethod(LinkMovementMethod.getInstance());
            // The content gets the same pixel size as the title, and it is set before justifying.
            html_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeForTitleAndContent);
            Justifier.justify(getActivity(), html_text);
        } catch (Exception e) {
        }


        // Tags
        try {
            List<TagData> tags = new ArrayList<>();
            // A tag missing name, slug or id aborts the whole list, and tag_recycler then gets no
            // adapter.
            JSONArray post_tagsArray = json_item.getJSONArray("post_tags");
            for (int i = 0; i < post_tagsArray.length(); i++) {
                JSONObject post_tagsItem = post_tagsArray.getJSONObject(i);
                // isWoo true makes TagAdapter open the product_tag archive.
                tags.add(new TagData(post_tagsItem.get("name").toString(), post_tagsItem.get("slug").toString(), post_tagsItem.get("id").toString(), post_type, true));
            }
            tag_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            tag_recycler.setAdapter(new TagAdapter(getActivity(), tags));
        } catch (Exception e) {
        }


        //Reviews
        try {
            // comments_open is compared as text, and a missing key hides the card. When it is
            // open, the card keeps the visibility from the layout. Rating values default to "0",
            // or "" for the two flags.
            if (json_item.get("comments_open").toString().equalsIgnoreCase("true")) {
                final String rating_count = json_item.optString("rating_count", "0");
                final String average = json_item.optString("average", "0");
                final String rating_open = json_item.optString("rating_open", "");
                final String rating_required = json_item.optString("rating_required", "");

                comment_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CommentsActivity.class);
                        intent.putExtra("postId", id);
                        intent.putExtra("title", title);
                        intent.putExtra("post_type", post_type);
                        intent.putExtra("isWoo", true);
                        intent.putExtra("rating_count", rating_count);
                        intent.putExtra("average", average);
                        intent.putExtra("rating_open", rating_open);
                        intent.putExtra("rating_required", rating_required);
                        startActivity(intent);
                    }
                });
            } else {
                comment_card.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            comment_card.setVisibility(View.GONE);
        }


        //Share
        try {
            // Without a link key the share card is hidden.
            final String share_link = json_item.get("link").toString();
            card_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The shared text is the raw title, not HTML-unescaped, followed by the link
                    // on a new line.
                    i.putExtra(android.content.Intent.EXTRA_TEXT, title + " \n" + share_link);
                    getActivity().startActivity(Intent.createChooser(i, getString(R.string.share)));
                }
            });
        } catch (Exception e) {
            card_share.setVisibility(View.GONE);
        }


        //Related products
        try {
            // Each related item needs all eight keys read below. One incomplete item hides the
            // whole section through the catch.
            JSONArray relatedArray = json_item.getJSONArray("related_products");
            List<PostModel> rowListItem = new ArrayList<>();
            for (int i = 0; i < relatedArray.length(); i++) {
                JSONObject item = relatedArray.getJSONObject(i);
                rowListItem.add(new PostModel(true, item.get("id").toString(), item.get("title").toString(), item.get("image").toString(), item.get("post_type").toString(), null,
                        item.get("regular_price").toString(), item.get("sale_price").toString(), item.get("special_offer").toString(), item.get("in_stock").toString()));
            }

            // An empty related_products array hides the section just as a failure does.
            if (rowListItem.size() > 0) {
                relatedLL.setVisibility(View.VISIBLE);
                related_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                related_recycler.setAdapter(new RecyclerBlogAdapter(getActivity(), rowListItem, true));
            } else {
                relatedLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            relatedLL.setVisibility(View.GONE);
        }

    }

}
