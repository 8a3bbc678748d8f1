/*
 * Shows a row of social network icons from a list of SocialNetworkModel entries. Tapping an icon
 * hands its targetLink to whichever app handles a VIEW intent for it. Each bind sets the icon and
 * a fresh click listener on the recycled holder, so a reused view always opens the link now bound
 * to it.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.SocialNetworkModel;

import java.util.List;

public class SocialNetworkAdapter extends RecyclerView.Adapter<SocialNetworkAdapter.VHSO> {

    Context context;
    List<SocialNetworkModel>data;

    public SocialNetworkAdapter(Context context, List<SocialNetworkModel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public VHSO onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHSO(LayoutInflater.from(context).inflate(R.layout.social_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHSO holder, int position) {
        SocialNetworkModel model = data.get(position);
        // model.icon is used as a drawable resource id, not as a URL.
        holder.iv.setImageResource(model.icon);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The link is parsed as it stands; if no installed app handles it, startActivity
                // throws and nothing here catches it.
                i.setData(Uri.parse(model.targetLink));
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VHSO extends RecyclerView.ViewHolder {
        public ImageView iv;

        public VHSO(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_social);
        }
    }
}
