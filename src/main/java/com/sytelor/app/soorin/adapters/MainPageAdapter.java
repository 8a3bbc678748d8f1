/*
 * Renders a home screen from a JSON array in which each object describes one section: an image
 * slider, a horizontal gallery, a pair of image cards, a post list, a category list, a divider
 * line or a contact card. getItemViewType reads each object's item_type and maps it to a view-type
 * constant. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * it from the same object, applying the shared header and background rules before the
 * type-specific branch. Unknown or unreadable items fall back to the divider-line layout. Colours
 * arrive as hex strings without a leading '#', which the code adds before parsing.
 */
package com.sytelor.app.soorin.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.data.BlogCategoryModel;
import com.sytelor.app.soorin.data.PostModel;
import com.sytelor.app.soorin.data.RecyclerSliderDataModel;
import com.sytelor.app.soorin.data.SliderData;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.ImageGetterAndroid;
import com.sytelor.app.soorin.utils.Justifier;
import com.sytelor.app.soorin.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageAdapter extends RecyclerView.Adapter<MainPageAdapter.VHMAIN> {
    /**
     * Used for inflating, for Glide loads, for starting activities on clicks and for looking up
     * the Session singleton on every bind.
     */
    Context context;
    /**
     * Each element must be a JSON object for one section; both the view type and the bound content
     * are read from it by position, so it has to stay in step with the count the adapter reports.
     */
    JSONArray array;
    public MainPageAdapter(Context context,JSONArray array) {
        super();
        this.context=context;
        this.array=array;
    }

    /**
     * View-type ids; only their distinctness matters. BLOGS and CATEGORY share one layout and
     * holder, and LINE doubles as the fallback for anything unrecognised.
     */
    public static final  int RECYCLER_SLIDER=2;
    public static final  int SINGLE_SLIDER=1;
    public static final  int TWO_IMAGES=3;
    public static final  int LINE=6;
    public static final  int BLOGS=4;
    public static final  int CATEGORY=5;
    public static final  int CONTACT_US=7;

    @NonNull
    @Override
    public VHMAIN onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The branches mirror getItemViewType; any viewType not listed falls through to the line
        // layout, so an unexpected id still yields a valid holder.
        if(viewType==RECYCLER_SLIDER){
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycler_slider_row, parent, false);
            return new VHRecyclerSlider(itemView);
        }else if(viewType==SINGLE_SLIDER){
            View itemView = LayoutInflater.from(context).inflate(R.layout.single_slider_row, parent, false);
            return new VHSingleSlider(itemView);
        }else if(viewType==LINE){
            View itemView = LayoutInflater.from(context).inflate(R.layout.line_row, parent, false);
            return new VHLine(itemView);
        }else if(viewType==TWO_IMAGES){

            View itemView = LayoutInflater.from(context).inflate(R.layout.two_images_row, parent, false);
            return new VHTwoImage(itemView);
        }else if(viewType==BLOGS || viewType==CATEGORY){

            View itemView = LayoutInflater.from(context).inflate(R.layout.blog_or_category_row, parent, false);
            return new VHBlogCategory(itemView);
        }else if(viewType==CONTACT_US){

            View itemView = LayoutInflater.from(context).inflate(R.layout.contact_us_row, parent, false);
            return new VHContact(itemView);
        }else{

            View itemView = LayoutInflater.from(context).inflate(R.layout.line_row, parent, false);
            return new VHLine(itemView);
        }

    }

    /**
     * Base holder for every section type; each layout is expected to contain header_text_tv, since
     * the bind step uses it for every row before checking the type.
     */
    public class VHMAIN extends RecyclerView.ViewHolder{TextView header_text_tv;
        public VHMAIN(@NonNull View itemView) {
            super(itemView);
            header_text_tv=itemView.findViewById(R.id.header_text_tv);
        }
    }
    /**
     * Holds a horizontal RecyclerView whose adapter is rebuilt on each bind.
     */
    public class VHRecyclerSlider extends VHMAIN{
        RecyclerView recycler_slider;
        public VHRecyclerSlider(@NonNull View itemView) {
            super(itemView);

            recycler_slider=itemView.findViewById(R.id.recycler_slider);
        }
    }
    /**
     * view is the coloured bar whose background takes line_color.
     */
    public class VHLine extends VHMAIN{
        View view;
        public VHLine(@NonNull View itemView) {
            super(itemView);
            view=itemView.findViewById(R.id.view);
        }
    }
    /**
     * Each image sits in its own card; the cards are sized on bind and hidden with INVISIBLE, not
     * GONE, so the row keeps its two-column spacing when one image is absent.
     */
    public class VHTwoImage extends VHMAIN{
        ImageView image_one,image_two;
        CardView image_one_card,image_two_card;

        public VHTwoImage(@NonNull View itemView) {
            super(itemView);
            image_one=itemView.findViewById(R.id.image_one);
            image_two=itemView.findViewById(R.id.image_two);
            image_one_card=itemView.findViewById(R.id.image_one_card);
            image_two_card=itemView.findViewById(R.id.image_two_card);
        }
    }
    /**
     * Shared by BLOGS and CATEGORY; show_all_tv is shown only for BLOGS and only when the header
     * is visible.
     */
    public class VHBlogCategory extends VHMAIN{
        RecyclerView recycler_blog_cat;
        TextView show_all_tv;
        public VHBlogCategory(@NonNull View itemView) {
            super(itemView);
            recycler_blog_cat=itemView.findViewById(R.id.recycler_blog_cat);
            show_all_tv=itemView.findViewById(R.id.show_all_tv);
        }
    }
    /**
     * Icon views are tinted with icons_color and text views take text_color; each of phone, email,
     * address and logo has its own container that is hidden when its value is empty.
     */
    public class VHContact extends VHMAIN{
     ImageView logo_contact,iv_address,iv_phone,iv_email;
     TextView phone_tv,address_tv,email_tv,desc_tv;
     LinearLayout ll_logo,phone_ll,address_ll,email_ll;
     CardView inside_card;

        public VHContact(@NonNull View itemView) {
            super(itemView);
            desc_tv=itemView.findViewById(R.id.desc_tv);
            phone_tv=itemView.findViewById(R.id.phone_tv);
            address_tv=itemView.findViewById(R.id.address_tv);
            email_tv=itemView.findViewById(R.id.email_tv);
            address_ll=itemView.findViewById(R.id.address_ll);
            phone_ll=itemView.findViewById(R.id.phone_ll);

            iv_address=itemView.findViewById(R.id.iv_address);
            iv_phone=itemView.findViewById(R.id.iv_phone);
            iv_email=itemView.findViewById(R.id.iv_email);

            inside_card=itemView.findViewById(R.id.inside_card);
            logo_contact=itemView.findViewById(R.id.logo_contact);
            ll_logo=itemView.findViewById(R.id.ll_logo);
            email_ll=itemView.findViewById(R.id.email_ll);
        }
    }
    public class VHSingleSlider extends VHMAIN{
        SliderView slider;

        public VHSingleSlider(@NonNull View itemView) {
            super(itemView);
            // This holder is never put back into the recycled pool, so each single slider row
            // keeps its own SliderView instead of receiving one left over from another position.
            setIsRecyclable(false);
            slider=itemView.findViewById(R.id.slider);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VHMAIN holder, int position) {
        // Session supplies the main-page background colour, the primary colour used to tint
        // loading spinners, and the app name used as an email subject.
        Session session=Session.getInstance(context);
        // Any exception that escapes a type branch, including a missing required key in LINE or
        // CONTACT_US, lands in the catch at the end, leaving the rest of that row unbound.
        try{
            JSONObject choice = array.getJSONObject(position);
            try{
            // A missing header_title throws here, and the catch below hides the header instead of
            // showing stale text from a reused holder.
            String header_text=choice.get("header_title").toString();
                if(header_text.length()==0){
                    holder.header_text_tv.setVisibility(View.GONE);
                }else{
                    holder.header_text_tv.setVisibility(View.VISIBLE);
                    holder.header_text_tv.setText(header_text);
                }

                String header_text_color="";
                // A missing title colour defaults to black. A present but unparseable one makes
                // parseColor throw, and the catch hides the header even though its text was just
                // set.
                try{ header_text_color=choice.get("color_of_title").toString();}catch (Exception e){header_text_color="000000";}
                holder.header_text_tv.setTextColor( Color.parseColor("#" +header_text_color));
            }catch (Exception e){
                holder.header_text_tv.setVisibility(View.GONE);
            }

         // This read sits outside any inner try, so a row with no full_background_color skips all
         // remaining binding for that row.
         String bg_color=choice.get("full_background_color").toString();
         try {
             // If parseColor fails, the catch only sets white; padding and layout params then keep
             // whatever a previous binding of this holder left.
             holder.itemView.setBackgroundColor(Color.parseColor("#" + bg_color));
             float dp5=General.dpToPixel(context,5);
             // The match is a case-insensitive string compare, so "FFFFFF" equals "ffffff". A
             // section whose colour differs from the page background gets 5dp top padding and a
             // 5dp bottom margin, setting it apart as a block; matching sections are reset to zero
             // so reused holders lose earlier spacing.
             if(!bg_color.equalsIgnoreCase(session.getMainPageBG())){
                 holder.itemView.setPadding(0,(int)dp5,0,0);
                 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                 params.setMargins(0,0,0,(int)dp5);
                 holder.itemView.setLayoutParams(params);
             }else {
                 holder.itemView.setPadding(0,0,0,0);
                 LinearLayout.LayoutParams  params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                 params.setMargins(0,0,0,0);
                 holder.itemView.setLayoutParams(params);
             }
         }catch (Exception e){
             holder.itemView.setBackgroundColor(Color.WHITE);
         }
         
            if(getItemViewType(position)==RECYCLER_SLIDER) {
                VHRecyclerSlider vh=(VHRecyclerSlider) holder;
                try {
                    // Detaching the old adapter first means that if any of the five gallery arrays
                    // below is missing, the row ends with no adapter instead of showing the
                    // previous position's slides.
                    vh.recycler_slider.setAdapter(null);
                    List<RecyclerSliderDataModel> data = new ArrayList<>();
                    JSONObject gallery = choice.getJSONObject("gallery");
                    JSONArray images = gallery.getJSONArray("images");
                    JSONArray links = gallery.getJSONArray("links");
                    JSONArray texts = gallery.getJSONArray("text_of_slider");
                    JSONArray color_of_text = gallery.getJSONArray("color_of_text");
                    JSONArray size_of_text = gallery.getJSONArray("size_of_text");
                    // The five arrays are read in parallel by index, driven by the length of
                    // images. An entry is skipped when its image string is empty, or when any
                    // other array is shorter and its get throws. With 3 images but only 2 links,
                    // the third slide is dropped.
                    for (int i = 0; i < images.length(); i++) {
                        try {
                            if (images.get(i).toString().length() > 0) {
                                data.add(new RecyclerSliderDataModel(
                                        images.get(i).toString(),
                                        links.get(i).toString(),
                                        texts.get(i).toString(),
                                        color_of_text.get(i).toString(),
                                        size_of_text.get(i).toString()
                                ));
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Slides scroll horizontally, left to right.
                    vh.recycler_slider.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    vh.recycler_slider.setAdapter(null);
                    RecyclerSliderAdapter recyclerSliderAdapter = new RecyclerSliderAdapter(context, data);
                    vh.recycler_slider.setAdapter(recyclerSliderAdapter);

                } catch (Exception e) {

                }
            }else if(getItemViewType(position)==SINGLE_SLIDER) {
                VHSingleSlider vh=(VHSingleSlider) holder;
                try {
                    // images and links are paired by index as in the gallery branch; a slide is
                    // kept only if its image is non-empty and a link exists at the same index.
                    List<SliderData> data = new ArrayList<>();
                    JSONObject gallery = choice.getJSONObject("gallery");


                    JSONArray images = gallery.getJSONArray("images");
                    JSONArray links = gallery.getJSONArray("links");
                    for (int i = 0; i < images.length(); i++) {
                        try {
                            if(images.get(i).toString().length()>0){
                                data.add(new SliderData(
                                        images.get(i).toString(),
                                        links.get(i).toString()
                                ));
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Width is an int, so this divides as integers before widening; a 1080-pixel
                    // screen gives a 540-pixel-high slider, a 2:1 frame.
                    float height = context.getResources().getDisplayMetrics().widthPixels / 2;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
                    vh.slider.setLayoutParams(params);
                    // An empty adapter is set before the filled one, so the slider always receives
                    // a fresh adapter built from this position's data.
                    vh.slider.setSliderAdapter(new SliderAdapterMain(context, new ArrayList<>()));
                    vh.slider.setSliderAdapter(new SliderAdapterMain(context,data));

                } catch (Exception e) {

                }
            }else if(getItemViewType(position)==TWO_IMAGES){

                VHTwoImage vh=(VHTwoImage) holder;

                try {
                    // The spinner is the placeholder for both images; if the primary colour fails
                    // to parse, the outer catch skips the whole two-image branch and both cards
                    // keep their previous state.
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                    circularProgressDrawable.setStrokeWidth(5f);
                    circularProgressDrawable.setCenterRadius(30f);
                    circularProgressDrawable.setColorFilter(Color.parseColor("#" + session.getPrimaryColor()), PorterDuff.Mode.SRC);
                    circularProgressDrawable.start();
                    double dp10 = General.dpToPixel(context, 10);
                    // Two cards share the screen width after 4 × 10dp of spacing, and the height
                    // is 5/6 of the width. If dpToPixel returns 30 on a 1080-pixel screen, the
                    // width is (1080 − 120) / 2 = 480 and the height is 400.
                    double card_width = ((context.getResources().getDisplayMetrics().widthPixels) - (4 * dp10)) / 2;
                    double card_height= card_width*5/6;
                    vh.image_one_card.getLayoutParams().width = (int)card_width;
                    vh.image_one_card.getLayoutParams().height =(int)card_height;
                    vh.image_two_card.getLayoutParams().width =(int)card_width;
                    vh.image_two_card.getLayoutParams().height = (int)card_height;

                    try {
                        // first_image is a two-element array: index 0 is the image URL and index 1
                        // is the click target. A missing key or a short array throws, and the
                        // catch hides the card.
                        JSONArray firstImage = choice.getJSONArray("first_image");
                        String image = firstImage.get(0).toString();
                        String target_link = firstImage.get(1).toString();
                        if(image.trim().length()>0){
                            vh.image_one_card.setVisibility(View.VISIBLE);
                            vh.image_one.setScaleType(ImageView.ScaleType.FIT_XY);
                            // override asks Glide to decode at the card's pixel size; FIT_XY then
                            // stretches the result to fill the card.
                            Glide.with(context).load(image).apply(new RequestOptions().override((int) card_width, (int) card_height).placeholder(circularProgressDrawable)).into(vh.image_one);
                            // target_link is captured per bind, so each rebind installs a listener
                            // for the current link.
                            vh.image_one_card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent=new Intent(Intent.ACTION_VIEW);
                                    // An empty link makes the card inert. A link starting with
                                    // "sr_" goes to the else branch. Every other non-empty link,
                                    // whether or not it starts with "http", takes the browser
                                    // path, because the first test adds nothing the second doesn't
                                    // already cover.
                                    if(target_link.length()>0){
                                        if(target_link.startsWith("http") || !target_link.startsWith("sr_")){

                                            Intent viewIntent =
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://"));
                                            // Resolves which activity would open a bare https
                                            // link, meaning the default web handler, and then
                                            // points the real link straight at it so no chooser
                                            // appears.
                                            ResolveInfo resolveInfo = context.getPackageManager().
                                                    resolveActivity(viewIntent,PackageManager.MATCH_DEFAULT_ONLY);
                                            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(target_link));

                                            // With no browser for a bare https link, the system picks the handler.
                                            if (resolveInfo != null)
                                                openInBrowser.setComponent( new ComponentName(
                                                        resolveInfo.activityInfo.applicationInfo.packageName,
                                                        resolveInfo.activityInfo.name));

                                            context.startActivity(openInBrowser);
                                        }else{
                                            // The in-app route: an ACTION_VIEW intent limited to
                                            // that package with the raw "sr_" link as its data.
                                            // The intent built above is used only here.
                                            intent.setPackage("soorin.ontest.ir");
                                            intent.setData(Uri.parse(target_link));
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }else{
                            // INVISIBLE keeps the card's measured space, so the second card stays
                            // in the right-hand column.
                            vh.image_one_card.setVisibility(View.INVISIBLE);
                        }
                    }catch (Exception e){
                        vh.image_one_card.setVisibility(View.INVISIBLE);
                    }

                    try {
                        // Same structure and rules as first_image: index 0 is the image URL and
                        // index 1 is the click target, with the same link routing on click.
                        JSONArray secondImage = choice.getJSONArray("second_image");
                        String image = secondImage.get(0).toString();
                        String target_link = secondImage.get(1).toString();
                        if(image.trim().length()>0){
                            vh.image_two_card.setVisibility(View.VISIBLE);
                            vh.image_two.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(context).load(image).apply(new RequestOptions().override((int) card_width, (int) card_height).placeholder(circularProgressDrawable)).into(vh.image_two);
                            vh.image_two_card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent=new Intent(Intent.ACTION_VIEW);
                                    if(target_link.length()>0){
                                        // Only links that start with "sr_" skip the browser path
                                        // below.
                                        if(target_link.startsWith("http") || !target_link.startsWith("sr_")){

                                            Intent viewIntent =
                                                    new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://"));
                                            ResolveInfo resolveInfo = context.getPackageManager().
                                                    resolveActivity(viewIntent,PackageManager.MATCH_DEFAULT_ONLY);
                                            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(target_link));

                                            // With no browser for a bare https link, the system picks the handler.
                                            if (resolveInfo != null)
                                                openInBrowser.setComponent( new ComponentName(
                                                        resolveInfo.activityInfo.applicationInfo.packageName,
                                                        resolveInfo.activityInfo.name));

                                            context.startActivity(openInBrowser);
                                        }else{
                                            // Links with the "sr_" prefix are handed to this fixed
                                            // package, as for the first card.
                                            intent.setPackage("soorin.ontest.ir");
                                            intent.setData(Uri.parse(target_link));
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }else{
                            vh.image_two_card.setVisibility(View.INVISIBLE);
                        }
                    }catch (Exception e){vh.image_two_card.setVisibility(View.INVISIBLE);}





                } catch (Exception e) {

                }
            }else if(getItemViewType(position)==BLOGS ){
                try {
                    VHBlogCategory vh=(VHBlogCategory) holder;
                    // The header visibility was already settled earlier in this bind, so "show
                    // all" appears only when the section has a visible title.
                    if(holder.header_text_tv.getVisibility()==View.GONE){
                        vh.show_all_tv.setVisibility(View.GONE);
                    }else{
                        vh.show_all_tv.setVisibility(View.VISIBLE);
                    }
                    List<PostModel> postModels = new ArrayList<>();
                    // A list_type of "woocommerce", in any case, marks the list as products, which
                    // changes which post fields are required and is passed on to the post adapter
                    // and the archive screen.
                    boolean isWoo = (choice.get("list_type").toString().equalsIgnoreCase("woocommerce"));
                    // A missing posts array, or an entry that isn't an object (read outside the
                    // per-post try), aborts the whole blog branch, and the row gets no new
                    // adapter.
                    JSONArray posts = choice.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject postObject = posts.getJSONObject(i);
                        try {
                            // title, id, date, human_diff, image and post_type are all required;
                            // if any is missing the inner catch drops just that post.
                            String title = postObject.get("title").toString();
                            String item_id = postObject.get("id").toString();
                            String date = postObject.get("date").toString();
                            String human_diff = postObject.get("human_diff").toString();
                            String image_url = postObject.get("image").toString();
                            String post_type = postObject.get("post_type").toString();
                            String regular_price="";
                            String sale_price="";
                            String special_offer=null;
                            String in_stock=null;
                            // For products, both prices are required. special_offer and in_stock
                            // must also be present, or the continue skips the post. Plain posts
                            // keep empty prices and null offer and stock.
                            if (isWoo) {
                                sale_price = postObject.get("sale_price").toString();
                                regular_price = postObject.get("regular_price").toString();
                                try {
                                    special_offer = postObject.get("special_offer").toString();
                                    in_stock = postObject.get("in_stock").toString();
                                } catch (Exception e) {
                                    // products without offer or stock info are skipped
                                    continue;
                                }

                            }
                            PostModel postModel = new PostModel(isWoo, item_id, title, image_url, post_type, null, regular_price, sale_price, special_offer, in_stock);

                            postModel.setDate(date);
                            postModel.setHumanDiff(human_diff);
                            postModels.add(postModel);

                        } catch (Exception e) {

                        }
                    }

                    String header_text_color="";
                    // Uses the same black default as the header. A bad colour string throws here,
                    // and the outer catch leaves the list unbound.
                    try{ header_text_color=choice.get("color_of_title").toString();}catch (Exception e){header_text_color="000000";}
                    vh.show_all_tv.setTextColor( Color.parseColor("#" +header_text_color));
                    vh.show_all_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The values are read from the captured JSON object at click time;
                                // any missing key makes the click do nothing.
                                JSONArray jsonArray = choice.getJSONArray("checked_terms");
                                String post_type = choice.get("post_type").toString();
                                String taxonomy = choice.get("selected_taxonomy").toString();
                                String term_name = choice.get("header_title").toString();
                                String[] checkedTerms = new String[jsonArray.length()];
                                for(int j=0;j<jsonArray.length();j++){
                                    checkedTerms[j]=jsonArray.get(j).toString();
                                }
                                // The term slugs are joined with commas, so ["news","tech"]
                                // becomes "news,tech", and the archive screen receives them as one
                                // term_slug string.
                                String join = StringUtils.join(checkedTerms, ",");
                                Intent intent = new Intent(context, ArchiveActivity.class);
                                intent.putExtra("term_slug", join);
                                intent.putExtra("isWoo", isWoo);
                                intent.putExtra("taxonomy", taxonomy);
                                intent.putExtra("post_type", post_type);
                                // The section's header title is reused as the archive's display
                                // name.
                                intent.putExtra("term_name", term_name);
                                context.startActivity(intent);
                            }catch (Exception e){
                            }
                        }
                    });
                    // The adapter is set before the layout manager; both are replaced on every
                    // bind, so a reused holder never keeps another position's posts.
                    RecyclerBlogAdapter blog_adapter=new RecyclerBlogAdapter(context,postModels,isWoo);
                    vh.recycler_blog_cat.setAdapter(blog_adapter);
                    vh.recycler_blog_cat.setItemViewCacheSize(20);
                    vh.recycler_blog_cat.setDrawingCacheEnabled(true);
                    vh.recycler_blog_cat.hasFixedSize();
                    vh.recycler_blog_cat.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    vh.recycler_blog_cat.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                }catch (Exception e){

                }
            }else if(getItemViewType(position)==CATEGORY ){
                try {
                    VHBlogCategory vh=(VHBlogCategory) holder;
                    // Category sections never show "show all", whatever their header.
                    vh.show_all_tv.setVisibility(View.GONE);
                    List<BlogCategoryModel> categories = new ArrayList<>();
                    // item_design_style, post_type, selected_taxonomy and the two item colours are
                    // all required; a missing one throws to the empty catch and the list is left
                    // as it was.
                    boolean isWoo = (choice.get("list_type").toString().equalsIgnoreCase("woocommerce"));
                    String item_design_style = choice.get("item_design_style").toString();
                    String post_type = choice.get("post_type").toString();
                    String selected_taxonomy = choice.get("selected_taxonomy").toString();
                    String item_text_color = choice.get("item_text_color").toString();
                    String item_background_color = choice.get("item_bg_color").toString();

                    // An empty taxonomy or the literal "false" (any case) skips building the list,
                    // and no new adapter is set for that bind.
                    if (selected_taxonomy.length() > 0) {
                        if (!selected_taxonomy.equalsIgnoreCase("false")) {
                            JSONArray cats = choice.getJSONArray("categories");
                            for (int i = 0; i < cats.length(); i++) {
                                JSONObject catObject = cats.getJSONObject(i);
                                try {
                                    // id, title and slug are required for each category; a missing
                                    // one drops only that category, while a missing image becomes
                                    // an empty string.
                                    String id = catObject.get("id").toString();
                                    String title = catObject.get("title").toString();
                                    String slug = catObject.get("slug").toString();
                                    String image = null;
                                    try {
                                        image = catObject.get("image").toString();
                                    } catch (Exception e) {
                                        image = "";
                                    }

                                    // The constructor takes slug first, then id, title and image.
                                    categories.add(new BlogCategoryModel(slug, id, title, image));

                                } catch (Exception e) {
                                }
                            }
                            // The taxonomy, post type, design style and item colours are passed
                            // through unchanged for the category adapter to use when showing and
                            // opening categories.
                            RecyclerCategoryAdapter recyclerCategoryAdapter = new RecyclerCategoryAdapter(context, categories, post_type, selected_taxonomy, isWoo, item_design_style, item_text_color, item_background_color);
                            vh.recycler_blog_cat.setAdapter(recyclerCategoryAdapter);
                            vh.recycler_blog_cat.setItemViewCacheSize(20);
                            vh.recycler_blog_cat.setDrawingCacheEnabled(true);
                            vh.recycler_blog_cat.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                            vh.recycler_blog_cat.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        }
                    }
                }catch (Exception e){

                }
            }else if(getItemViewType(position)==LINE ){
                VHLine vh=(VHLine) holder;
                // line_color must exist and parse; either failure reaches the outer catch and the
                // line keeps its previous colour.
                String hexColor = choice.get("line_color").toString();
                vh.view.setBackgroundColor(Color.parseColor("#"+hexColor));
            }else if(getItemViewType(position)==CONTACT_US ){
                VHContact vh=(VHContact) holder;
                // The description is HTML; ImageGetterAndroid loads any embedded images into
                // desc_tv, and LinkMovementMethod makes its anchors tappable.
                String description=choice.get("description").toString();
                vh.desc_tv.setText(Html.fromHtml(description, new ImageGetterAndroid(vh.desc_tv, context), null));
                vh.desc_tv.setMovementMethod(LinkMovementMethod.getInstance());
                // All seven keys from here down are read without fallbacks, so any missing one
                // stops the contact binding at that point.
                String logo_contact=choice.get("logo_image_contact").toString();
                String phone=choice.get("phone").toString();
                String address=choice.get("address").toString();
                String email=choice.get("email").toString();
                String background_color=choice.get("background_color").toString();
                String text_color=choice.get("text_color").toString();
                String icons_color=choice.get("icons_color").toString();
                // Links in the description take the icon colour, not the text colour.
                vh.desc_tv.setLinkTextColor(Color.parseColor("#"+icons_color));
                // An empty phone hides its row; a non-empty one gets a dialer click, and its text
                // and icon colours fall back to white when they can't be parsed.
                if (phone.length()>0) {
                    vh.phone_ll.setVisibility(View.VISIBLE);
                    vh.phone_tv.setText(phone);
                    vh.phone_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL with a tel: URI opens the dialer prefilled with the
                            // number and places no call by itself.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                            context.startActivity(callIntent);
                        }
                    });
                    try {
                        vh.phone_tv.setTextColor(Color.parseColor("#" +text_color));
                    }catch (Exception e){
                        vh.phone_tv.setTextColor(Color.WHITE);
                    }
                    try {
                        vh.iv_phone.setColorFilter(Color.parseColor("#" +icons_color));
                    }catch (Exception e){
                        vh.iv_phone.setColorFilter(Color.WHITE);
                    }

                }else{
                    vh.phone_ll.setVisibility(View.GONE);
                }


                if (email.length()>0) {
                    vh.email_ll.setVisibility(View.VISIBLE);
                    vh.email_tv.setText(email);
                    vh.email_ll.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // SENDTO with a bare mailto: URI limits handlers to email apps. The
                            // recipient goes in EXTRA_EMAIL as an array, and the app name is the
                            // subject.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            String[] to = {email};
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, to);
                            intent.putExtra(Intent.EXTRA_SUBJECT, session.getAppName());
                            // Checking for a handler first means a device without an email app
                            // shows a toast instead of starting an intent nothing can handle.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_using)));
                            } else {
                                Toast.makeText(context, context.getString(R.string.email_application_not_found), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    try {
                        vh.email_tv.setTextColor(Color.parseColor("#" +text_color));
                    }catch (Exception e){
                        vh.email_tv.setTextColor(Color.WHITE);
                    } try {
                        vh.iv_email.setColorFilter(Color.parseColor("#" +icons_color));
                    }catch (Exception e){
                        vh.iv_email.setColorFilter(Color.WHITE);
                    }
                }else {
                    vh.email_ll.setVisibility(View.GONE);
                }

                // Address has no click action, and a colour that fails to parse is ignored,
                // keeping whatever colour the views had.
                if (address.length()>0) {
                    vh.address_ll.setVisibility(View.VISIBLE);
                    vh.address_tv.setText(address);
                    try {
                        vh.address_tv.setTextColor(Color.parseColor("#" +text_color));
                    }catch (Exception e){}
                    try {
                        vh.iv_address.setColorFilter(Color.parseColor("#" +icons_color));
                    }catch (Exception e){}
                }else {
                    vh.address_ll.setVisibility(View.GONE);
                }

                // An empty logo URL hides the logo container; otherwise Glide loads it at the
                // view's own size.
                if (logo_contact.length()>0) {
                    vh.ll_logo.setVisibility(View.VISIBLE);
                    Glide.with(context).load(logo_contact).into(vh.logo_contact);
                }else {
                    vh.ll_logo.setVisibility(View.GONE);
                }

                // Card background and description colour have no fallback; a bad hex skips the
                // justification step below through the outer catch.
                vh.inside_card.setCardBackgroundColor(Color.parseColor("#" +background_color));

                vh.desc_tv.setTextColor(Color.parseColor("#" +text_color));
                // Runs last, after the description's text and colour are final.
                Justifier.justify(context,vh.desc_tv);

            }

        }catch (Exception e){
            // The failure is only logged; the row stays partly bound, with whatever the steps
            // before the exception already set.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per array element, including elements that are unreadable and end up shown as
        // line rows.
        return array.length();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject choice = array.getJSONObject(position);
            // The match ignores case, so "Blog_List" maps to BLOGS.
            if(choice.get("item_type").toString().equalsIgnoreCase("recycler_slider")) {
                return RECYCLER_SLIDER;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("single_slider")) {
                return SINGLE_SLIDER;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("two_images")) {
                return TWO_IMAGES;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("line")) {
                return LINE;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("blog_list")) {
                return  BLOGS;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("blog_category")) {
                return CATEGORY;
            }
            if(choice.get("item_type").toString().equalsIgnoreCase("contact_us")) {
                return CONTACT_US;
            }
        } catch (Exception e) {

        }

        // Reached for an unknown item_type, a missing key or a non-object element, so those
        // positions render as line rows.
        return LINE;
    }
}
