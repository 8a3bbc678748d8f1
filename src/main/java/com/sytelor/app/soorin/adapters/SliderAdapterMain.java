/*
 * Supplies the pages of an image slider in one of two modes, chosen by whether image is null. In
 * banner mode each SliderData entry becomes a fixed-size picture. Tapping it opens its target
 * link, either through the default browser handler or, for links starting with sr_, inside one
 * fixed package. In gallery mode each URL from imageUrls is shown, and a tap opens PinchZoom with
 * the whole gallery and the tapped position; an empty image string instead shows the session's
 * default image or a bundled placeholder. getCount reads the list that belongs to the active mode,
 * so the other list may stay null.
 */
package com.sytelor.app.soorin.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.PinchZoom;
import com.sytelor.app.soorin.data.SliderData;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

import org.json.JSONArray;

/**
 * Slider adapter with two modes chosen by the constructor. The SliderData constructor leaves image
 * null and shows data. The gallery constructor shows imageUrls and sets session, which only that
 * mode reads.
 */
public class SliderAdapterMain extends SliderViewAdapter<SliderAdapterVH> {

    private Context context;
    List<SliderData>data;
    List<String>imageUrls;
    /**
     * Only passed on, serialized as JSON text, to PinchZoom in gallery mode.
     */
    JSONArray galleryArr;
    /**
     * Doubles as the mode switch: non-null means gallery mode in both onBindViewHolder and
     * getCount.
     */
    String image;
    Session session;
    boolean isBlog = false;
    public SliderAdapterMain(Context context, List<SliderData>data) {
        this.context = context;
        this.data = data;
    }

    public SliderAdapterMain(Context context, List<String> imageUrls,JSONArray galleryArr,String image) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.galleryArr = galleryArr;
        this.image = image;
        session = Session.getInstance(context);
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout root's own size parameters are dropped;
        // onBindViewHolder sets explicit LinearLayout parameters on the image at every bind
        // instead.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(itemView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        if (image!=null){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float width = displayMetrics.widthPixels;
            // The image area is half the screen width tall plus 100 px; e.g. a 1080 px wide screen
            // gives a 1080 × 640 px area.
            float height = width/2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int)height+100);
            viewHolder.imageViewBackground.setLayoutParams(layoutParams);
            viewHolder.imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With an empty image string every page shows the same fallback picture and gets no
            // click listener, though the page count still follows imageUrls.size().
            if (image.equalsIgnoreCase("")){
                if (session.getDefaultImgLink().length()>0){
                    Glide.with(context)
                            .load(session.getDefaultImgLink())
                            .apply(new RequestOptions())
                            .into(viewHolder.imageViewBackground);
                }else {
                    viewHolder.imageViewBackground.setImageResource(R.drawable.no_image_available);
                }

            }else {
                // Assumes imageUrls has an entry for every position up to getCount.
                final String imageUrl = imageUrls.get(position);
                Glide.with(context)
                        .load(imageUrl)
                        .into(viewHolder.imageViewBackground);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PinchZoom.class);
                        intent.putExtra("image",image);
                        intent.putExtra("gallery",galleryArr.toString());
                        // The position is sent as a string, e.g. "2", not as an int extra.
                        intent.putExtra("pos",""+position);
                        context.startActivity(intent);
                    }
                });
            }
        }else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The view is the screen width less a 20 dp margin converted to pixels, and half the
            // full screen width tall; on a 1080 px wide screen it is 540 px tall.
            float widthDisp = displayMetrics.widthPixels;
            float margin = General.dpToPixel(context,20);
            float width = widthDisp-margin;
            float height = widthDisp/2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)width, (int)height);
            viewHolder.imageViewBackground.setLayoutParams(layoutParams);
            final SliderData sliderData = data.get(position);
            // Glide decodes at the full screen width by half of it with fitCenter, and the FIT_XY
            // scale type set below then stretches that bitmap into the narrower view.
            Glide.with(context)
                    .load(sliderData.url)
                    .apply(new RequestOptions().override((int)widthDisp, (int)height).fitCenter())
                    .into(viewHolder.imageViewBackground);
            viewHolder.imageViewBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception thrown while handling the tap, such as no activity being found
                    // for the intent, is swallowed and the tap has no effect.
                    try{
                        // An empty targetLink makes the tap do nothing.
                        if (sliderData.targetLink.length()>0){
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            // Any link not starting with sr_ takes this branch, because a link
                            // starting with http never starts with sr_; e.g. "page/1" comes here,
                            // while "sr_news" goes to the else branch.
                            if (sliderData.targetLink.startsWith("http")||!sliderData.targetLink.startsWith("sr_")){
                                // open the link in the default browser
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                // Resolves the default handler of a bare https URI, then forces
                                // the target link onto that activity. If nothing resolves, the
                                // system picks the handler for the link.
                                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent,PackageManager.MATCH_DEFAULT_ONLY);
                                Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(sliderData.targetLink));
                                if (resolveInfo != null)
                                    openInBrowser.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                                context.startActivity(openInBrowser);
                            }else {
                                // sr_ links go out as a VIEW intent limited to one fixed package,
                                // so only that package can receive them.
                                intent.setData(Uri.parse(sliderData.targetLink));
                                intent.setPackage("soorin.ontest.ir");
                                context.startActivity(intent);
                            }
                        }

                    }catch (Exception e){

                    }
                }
            });
        }

    }

    @Override
    public int getCount() {
        // Counts the list of the active mode; the other mode's list is null.
        if (image!=null){
            return imageUrls.size();
        }else {
            return data.size();
        }

    }
}
