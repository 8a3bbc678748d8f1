/*
 * Lets the user drill down through a tree of categories inside one RecyclerView. stack holds the
 * path from a root sentinel to the category whose children are shown. Tapping a category that has
 * children pushes it and replaces the list with an "all of" row followed by those children, read
 * from its JSON array. popStack steps back up the path. Leaf taps and the "all of" row open
 * ListingActivity with the chosen slug and title. When the context is ActivitySelectCategories,
 * its header is given the current parent's title, or null at the root.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ActivitySelectCategories;
import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.data.ProductCatDataModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCatAdapter extends RecyclerView.Adapter<SelectCatAdapter.VHS> {

    public Context context;
    public List<ProductCatDataModel> stack;
    public List<ProductCatDataModel> data;

    boolean isWoo = false;

    public SelectCatAdapter(Context context, List<ProductCatDataModel> data, boolean isWoo) {
        this.data = data;
        this.context = context;
        this.isWoo = isWoo;

        stack = new ArrayList<>();
        // The sentinel has id "0" and an empty slug and stands for the top level, so a stack of
        // size 1 means the root list is showing.
        stack.add(new ProductCatDataModel(null, "", "0", null, null, null));
    }

    @NonNull
    @Override
    public VHS onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHS(LayoutInflater.from(context).inflate(R.layout.woo_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHS holder, int position) {

        final ProductCatDataModel model = data.get(position);

        // tv
        String title = StringEscapeUtils.unescapeHtml4(model.title);
        holder.title.setText(title);

        // A missing image is recognised as null, the text "false" or an empty string. In that case
        // a bundled icon is shown, and which one depends on isWoo.
        if (model.image == null || model.image.equalsIgnoreCase("false") || model.image.length() == 0) {

            if (isWoo) {

                // store icon
                Glide.with(context)
                        .load(R.drawable.filter_ic)
                        .into(holder.iv);
            } else {

                // blog icon
                Glide.with(context)
                        .load(R.drawable.blog_categories_ic)
                        .into(holder.iv);
            }
        } else {
            // override(150) makes Glide decode the image at 150 by 150 pixels.
            RequestOptions requestOptions = new RequestOptions().override(150);

            Glide.with(context)
                    .load(model.image)
                    .apply(requestOptions)
                    .into(holder.iv);
        }

        // on item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // parent has children
                if (model.children != null && model.children.length() > 0) {
                    // The model is pushed before the list is built, so parent below is this model.
                    stack.add(model);

                    // The first row is a synthetic "all of" entry with id "-2" and no children. It
                    // carries the parent's slug, image and count, so tapping it lists the parent
                    // itself.
                    List<ProductCatDataModel> rows = new ArrayList<>();

                    ProductCatDataModel parent = stack.get(stack.size() - 1);
                    rows.add(new ProductCatDataModel(context.getString(R.string.all_of) +
                            " " + parent.title, parent.slug, "-2", parent.image, null, parent.count));

                    for (int i = 0; i < model.children.length(); i++) {
                        // A child missing any key, or whose children value is not an array, throws
                        // JSONException. That child is skipped and the rest are still shown.
                        try {
                            JSONObject child = model.children.getJSONObject(i);
                            rows.add(new ProductCatDataModel(child.get("title").toString(),
                                    child.get("slug").toString(), child.get("id").toString(),
                                    child.get("image").toString(), child.getJSONArray("children"),
                                    child.get("count").toString()
                            ));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // set top recycler
                    if (context instanceof ActivitySelectCategories) {
                        ((ActivitySelectCategories) context).makeTopCatLL(model.title);
                    }

                    // The whole list is replaced and every row rebound; earlier scroll positions
                    // are not restored.
                    data = rows;
                    notifyDataSetChanged();

                } else {
                    // Id "-2" marks the synthetic "all of" row. Its children are null, so it
                    // always reaches this branch rather than pushing.
                    if (model.id.equalsIgnoreCase("-2")) {

                        // "all of" item: list the current parent category
                        if (stack.size() == 1 || stack.size() == 0) {
                            // At the root the slug and title extras are empty strings.
                            Intent intent = new Intent(context, ListingActivity.class);
                            intent.putExtra("isWoo", isWoo);
                            intent.putExtra("term_slug", "");
                            intent.putExtra("term_title", "");
                            context.startActivity(intent);

                        } else {
                            ProductCatDataModel parent = stack.get(stack.size() - 1);
                            Intent intent = new Intent(context, ListingActivity.class);
                            intent.putExtra("isWoo", isWoo);
                            intent.putExtra("term_slug", parent.slug);
                            intent.putExtra("term_title", parent.title);
                            context.startActivity(intent);
                        }

                        // parent has no children
                    } else {
                        // A category without children lists itself.
                        Intent intent = new Intent(context, ListingActivity.class);
                        intent.putExtra("term_slug", model.slug);
                        intent.putExtra("isWoo", isWoo);
                        intent.putExtra("term_title", model.title);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Removes the top of the stack and shows the children of the new top. Call it only while stack
     * is non-empty, or remove(-1) throws IndexOutOfBoundsException. For example, with [root, A, B]
     * it leaves [root, A], lists "all of A" plus A's children and returns true. Called again, it
     * leaves [root], clears the header and returns false without changing the list.
     */
    public boolean popStack() {

        stack.remove(stack.size() - 1);

        // root category
        if (stack.size() == 1 || stack.size() == 0) {

            // set top recycler
            if (context instanceof ActivitySelectCategories) {
                ((ActivitySelectCategories) context).makeTopCatLL(null);
            }

            return false;
        }

        ProductCatDataModel model = stack.get(stack.size() - 1);
        List<ProductCatDataModel> rows = new ArrayList<>();
        rows.add(new ProductCatDataModel(context.getString(R.string.all_of) + " " + model.title,
                model.slug, "-2", model.image, null, model.count));

        // The new top was pushed by a tap, and only categories with a non-empty children array are
        // pushed, so children is not null here.
        for (int i = 0; i < model.children.length(); i++) {
            try {
                JSONObject child = model.children.getJSONObject(i);
                rows.add(new ProductCatDataModel(child.get("title").toString(),
                        child.get("slug").toString(), child.get("id").toString(),
                        child.get("image").toString(), child.getJSONArray("children"),
                        child.get("count").toString()
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        data = rows;
        notifyDataSetChanged();

        // set top recycler
        if (context instanceof ActivitySelectCategories) {
            ((ActivitySelectCategories) context).makeTopCatLL(model.title);
        }

        return true;
    }

    public class VHS extends RecyclerView.ViewHolder {

        TextView title;
        ImageView iv;

        public VHS(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_cat);
            iv = itemView.findViewById(R.id.iv_cat);
        }
    }
}
