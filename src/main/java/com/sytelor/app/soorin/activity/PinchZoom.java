/*
 * Shows a full-screen, pinch-zoomable viewer over a list that holds the main image first, followed
 * by each gallery entry's "url". Gallery entry i is at index i+1. The shared index pos starts at
 * the intent's "pos" extra and moves with next and previous buttons that wrap around, and each
 * move reloads the image scaled to screen width.
 */
package com.sytelor.app.soorin.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ablanco.zoomy.Zoomy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytelor.app.soorin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinchZoom extends BaseActivity {
    ImageView imageView;
    int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayoutFullWidth(R.layout.pinch_zoom_activity);
        imageView = findViewById(R.id.imageView);
        String image;
        // Missing extras, a non-numeric "pos", bad gallery JSON or an out-of-range pos all throw
        // and are swallowed. The toolbar and drawer are still set up after the try.
        try {
            image = getIntent().getExtras().getString("image");
            String gallery = getIntent().getExtras().getString("gallery");
            pos = Integer.parseInt(getIntent().getExtras().getString("pos"));
            JSONArray gallery_jsonArr = new JSONArray(gallery);
            final List<String> data = new ArrayList<>();
            data.add(image);
            if (gallery_jsonArr.length() > 0) {
                for (int i = 0; i < gallery_jsonArr.length(); i++) {
                    JSONObject tmpObj = gallery_jsonArr.getJSONObject(i);
                    String tmp_url = tmpObj.get("url").toString();
                    data.add(tmp_url);
                }
            }
            LoadAndResizeImage(data.get(pos));
            findViewById(R.id.next_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos++;
                    int last = data.size() - 1;
                    // Wraps to the start. With three entries, next from index 2 goes to 0.
                    if (pos > last) {
                        pos = 0;
                    }
                    LoadAndResizeImage(data.get(pos));
                }
            });
            findViewById(R.id.prev_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps to the end. With three entries, previous from index 0 goes to 2.
                    if (pos == 0) {
                        pos = data.size() - 1;
                    } else {
                        pos--;
                    }
                    LoadAndResizeImage(data.get(pos));
                }
            });
            findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            new Zoomy.Builder(this).target(imageView).register();
            // A single entry means no gallery images, so both arrows are hidden.
            if (data.size() == 1) {
                findViewById(R.id.next_iv).setVisibility(View.GONE);
                findViewById(R.id.prev_iv).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        setupToolbar(this, getString(R.string.gallery));
        setupDrawer();

    }

    /**
     * Glide loads the URL as a bitmap. The bitmap is scaled to the display width and keeps its
     * aspect ratio, and Zoomy is registered on the view again afterwards.
     */
    private void LoadAndResizeImage(String src_url) {
        Glide.with(this).asBitmap().load(src_url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    int originalWidth = resource.getWidth();
                    int originalHeight = resource.getHeight();
                    DisplayMetrics display = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(display);
                    int width = display.widthPixels;
                    // The float cast keeps the ratio from being truncated. An 800x600 image on a
                    // 1080-wide screen gives 1080/800*600 = 810, whereas integer division would
                    // give 1*600 = 600.
                    int height = (int) ((float) width / originalWidth * originalHeight);
                    if (resource != null && width > 0 && height > 0) {
                        resource = Bitmap.createScaledBitmap(resource, width, height, true);
                        imageView.setImageBitmap(resource);
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                } catch (
                        Exception e) {
                }
            }
        });
        new Zoomy.Builder(this).target(imageView).register();
    }
}
