/*
 * Shows slides in a RecyclerView. Each slide is a card 300 dp wide whose image is scaled to that
 * width, with its height following the image's aspect ratio. Glide loads each slide into a custom
 * target that shows a tinted spinner, rescales bitmaps and ignores results for holders that have
 * moved to another position. A tap opens the slide's target link in the default browser or, for
 * links starting with "sr_", through an ACTION_VIEW intent limited to one fixed package. Caption
 * text, colour and size come from the slide model, and any exception while binding is swallowed.
 */
package com.sytelor.app.soorin.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.RecyclerSliderDataModel;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

public class RecyclerSliderAdapter extends RecyclerView.Adapter<RecyclerSliderAdapter.VHItem>  {
    List<RecyclerSliderDataModel> data;
    Context context;

    public RecyclerSliderAdapter(Context context, List<RecyclerSliderDataModel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerSliderAdapter.VHItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHItem(LayoutInflater.from(context).inflate(R.layout.recycler_adapter_image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerSliderAdapter.VHItem holder, int position) {

        final RecyclerSliderDataModel choice = data.get(position);

        Session session = Session.getInstance(context);

        // The whole bind sits in one try. A failure such as an unreadable colour or text size
        // silently stops the remaining steps, leaving the row partly bound.
        try {
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.setColorFilter(Color.parseColor("#" + session.getPrimaryColor()), PorterDuff.Mode.SRC);
            circularProgressDrawable.start();

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(circularProgressDrawable);

            // A custom target receives the drawable so the bitmap can be rescaled to the card
            // width before it is shown. It shows the placeholder while loading, and drops a load
            // that ends after the card was bound to another slide.
            Glide.with(context)
                    .load(choice.url)
                    .apply(requestOptions)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // SimpleTarget does not update any view on its own, so the spinner
                            // placeholder has to be set here by hand.
                            holder.image_view.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            // Holders are recycled while images load. If this holder now shows
                            // another position, the late result is dropped so it cannot overwrite
                            // the newer slide.
                            if (holder.getAdapterPosition() != position) return;

                            // The same 300 dp width the holder gives the card, so the scaled
                            // bitmap matches the card's width.
                            int target_width_px = (int) General.dpToPixel(context, 300);

                            // An animated GIF holds no single bitmap: it is shown as it is, unscaled.
                            if (!(resource instanceof BitmapDrawable)) {
                                holder.image_view.setImageDrawable(resource);
                                if (resource instanceof Animatable) ((Animatable) resource).start();
                                return;
                            }

                            // Convert the drawable to a bitmap.
                            Bitmap drawableBitmap = ((BitmapDrawable) resource).getBitmap();

                            try {
                                double width = drawableBitmap.getWidth();
                                double height = drawableBitmap.getHeight();

                                if (width > 0) {
                                    // The height keeps the aspect ratio: a 1200 by 600 bitmap with
                                    // a 900 px target becomes 900 by 450. A zero width skips
                                    // scaling so no division by zero occurs.
                                    int targetHeight = (int) (target_width_px * (height / width));
                                    drawableBitmap = Bitmap.createScaledBitmap(drawableBitmap, target_width_px, targetHeight, true);
                                }

                                // If scaling throws, the catch below leaves the placeholder in the
                                // view.
                                holder.image_view.setImageBitmap(drawableBitmap);
                            } catch (Exception e) {
                                // image view can not be set.
                            }
                        }
                    });

            // stretch image to fit its view
            holder.image_view.setScaleType(ImageView.ScaleType.FIT_XY);

            // on item clicked
            holder.image_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // An empty target link makes the tap do nothing; targetLink must not be null.
                    if (choice.targetLink.length() > 0) {
                        if (choice.targetLink.startsWith("http") || !choice.targetLink.startsWith("sr_")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(choice.targetLink));
                            // With no browser for a bare https link, the system picks the handler.
                            if (resolveInfo != null)
                                openInBrowser.setComponent(new ComponentName(
                                        resolveInfo.activityInfo.applicationInfo.packageName,
                                        resolveInfo.activityInfo.name));
                            context.startActivity(openInBrowser);
                        } else {
                            // Links that start with "sr_" and not with "http" are sent only to the
                            // named package.
                            intent.setData(Uri.parse(choice.targetLink));
                            intent.setPackage("soorin.ontest.ir");
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // The caption is shown only when it is not blank; otherwise it is set to GONE so it
            // takes no space on the card.
            if (choice.text.trim().length() > 0) {
                holder.text_view.setVisibility(View.VISIBLE);
                holder.text_view.setText(choice.text);
                // text color
                if (choice.textColor.length() > 0) {
                    // An empty colour falls back to the session primary colour; both are hex
                    // without the hash.
                    holder.text_view.setTextColor(Color.parseColor("#" + choice.textColor));
                } else {
                    holder.text_view.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
                }

                // text size
                if (choice.textSize.length() > 0) {
                    // setTextSize(float) reads the value in sp. A non-numeric size throws and ends
                    // the bind in the outer catch.
                    holder.text_view.setTextSize(Float.parseFloat(choice.textSize));
                } else {
                    holder.text_view.setTextSize(14);
                }
            } else {
                holder.text_view.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Fixes sizes once, when the holder is created: the card and the image are both 300 dp wide
     * and their heights wrap their content, so each bound image decides the row height.
     */
    public class VHItem extends RecyclerView.ViewHolder {
        ImageView image_view;
        TextView text_view;
        CardView card_view;
        RelativeLayout card_rl;

        public VHItem(@NonNull View itemView) {
            super(itemView);
            image_view = itemView.findViewById(R.id.image_view);
            text_view = itemView.findViewById(R.id.text_view);
            card_view = itemView.findViewById(R.id.card_view);
            card_rl = itemView.findViewById(R.id.card_rl);

            int target_width_px = (int) General.dpToPixel(context, 300);

            // set card width and height
            ViewGroup.LayoutParams params = card_view.getLayoutParams();
            params.width = target_width_px;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            card_view.requestLayout();

            //set relative layout height
            FrameLayout.LayoutParams cardRlParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // CardView is a FrameLayout, so FrameLayout parameters apply to its child. This makes
            // the inner layout fill the card's width and wrap its height.
            card_rl.setLayoutParams(cardRlParams);

            // set height of image view
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    target_width_px, RelativeLayout.LayoutParams.WRAP_CONTENT);
            image_view.setLayoutParams(imageParams);
        }
    }

}
