/*
 * Lists navigation drawer entries, each with an icon and a title, and runs the entry's own click
 * listener when it is tapped. An icon comes either from a bundled resource or from a link loaded
 * with Glide. A tap first closes the drawer when the hosting context is a BaseActivity.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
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
import com.sytelor.app.soorin.activity.BaseActivity;
import com.sytelor.app.soorin.data.DrawerDataModel;

import java.util.List;

public class DrawerRecyclerAdapter extends RecyclerView.Adapter<DrawerRecyclerAdapter.VHRecycler> {
	Context context;
	List<DrawerDataModel> data;

	public DrawerRecyclerAdapter(Context context,List<DrawerDataModel> data) {
		this.context = context;
		this.data = data;
	}
	@NonNull
	@Override
	public VHRecycler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new VHRecycler(LayoutInflater.from(context).inflate(R.layout.drawer_row,parent,false));
	}

	@Override
	public void onBindViewHolder(@NonNull VHRecycler holder, int position) {

		final DrawerDataModel choice = data.get(position);

		// With no imageLink, the bundled resource is used. A link starting with "http" is loaded
		// at 128 px. Any other link shows no image.
		if (choice.imageLink == null) {
			holder.iv.setImageResource(choice.resource);
		} else {
			if (choice.imageLink.startsWith("http")) {
				Glide.with(context).load(choice.imageLink).apply(new RequestOptions().override(128))
						.into(holder.iv);
			} else {
				// Clearing cancels any Glide load still pending for this reused view, so an
				// earlier row's image cannot land here after the drawable is emptied.
				Glide.with(context).clear(holder.iv);
				holder.iv.setImageDrawable(null);
			}
		}
		holder.tv.setText(choice.title);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawer closes before the entry's listener runs; with any other context only
				// the listener runs. clickListener must be non-null, or the tap throws.
				if(context instanceof BaseActivity){
					((BaseActivity) context).closeDrawer();
				}
				choice.clickListener.onClick(v);
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}


	public class VHRecycler extends RecyclerView.ViewHolder {
		public ImageView iv;
		public TextView tv;
		public VHRecycler(@NonNull View itemView) {
			super(itemView);
			iv = itemView.findViewById(R.id.row_iv);
			tv = itemView.findViewById(R.id.row_tv);
		}
	}
}
