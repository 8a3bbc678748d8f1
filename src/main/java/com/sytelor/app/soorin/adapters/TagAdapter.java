/*
 * Lists tags as cards with a "# " prefix, and tapping a card opens ArchiveActivity for that tag.
 * The extras tell the archive which term and post type to list. The taxonomy follows isWoo:
 * product_tag for shop tags, post_tag otherwise. Each bind replaces the card's click listener, so
 * a recycled card always opens the tag now bound to it.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.data.TagData;
import com.sytelor.app.soorin.utils.Session;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.VHT> {
    Context context;
    List<TagData>data;

    public TagAdapter(Context context, List<TagData> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public VHT onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHT(LayoutInflater.from(context).inflate(R.layout.tag_recycler_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHT holder, int position) {
        TagData tagData = data.get(position);
        Session.getInstance(context);
        // Tag names may contain HTML entities such as &amp;. They are unescaped only for display;
        // the raw name is what gets passed on.
        holder.tag_name_tv.setText("# "+ StringEscapeUtils.unescapeHtml4(tagData.name));
        // The text color is set to a fixed dark gray on every bind, whatever the theme.
        holder.tag_name_tv.setTextColor(Color.parseColor("#222222"));
        holder.cardTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ArchiveActivity.class);
                // term_slug is the archive's lookup key for the term; the post type and name
                // travel with it.
                i.putExtra("term_slug",tagData.slug);
                i.putExtra("post_type",tagData.post_type);
                i.putExtra("term_name",tagData.name);
                i.putExtra("isWoo",tagData.isWoo);
                // isWoo is sent both as its own boolean extra and as the taxonomy choice; e.g. a
                // shop tag gets taxonomy product_tag.
                if (tagData.isWoo ){
                    i.putExtra("taxonomy","product_tag");
                }else {
                    i.putExtra("taxonomy","post_tag");
                }
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class VHT extends RecyclerView.ViewHolder {
        TextView tag_name_tv;
        CardView cardTag;

        public VHT(@NonNull View itemView) {
            super(itemView);
            tag_name_tv = itemView.findViewById(R.id.tag_name_tv);
            cardTag = itemView.findViewById(R.id.cardTag);
        }
    }
}
