package com.sytelor.app.soorin.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.DownloadItem;

import java.util.List;

/**
 * Lists downloads by product and file name. Tapping a row opens that row's URL.
 */
public class DownloadItemsAdapter extends RecyclerView.Adapter<DownloadItemsAdapter.VHD> {
	Context context;
	List<DownloadItem> data;

	public DownloadItemsAdapter(Context context,List<DownloadItem> data) {
		this.context = context;
		this.data = data;
	}

	@NonNull
	@Override
	public VHD onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new VHD(LayoutInflater.from(context).inflate(R.layout.downloads_row,parent,false));
	}

	@Override
	public void onBindViewHolder(@NonNull VHD holder, int position) {
		DownloadItem choice = data.get(position);
		holder.product_name_tv.setText(choice.product_name);
		holder.download_name_tv.setText(choice.download_name);
		holder.download_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Open the download link in the default browser
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
				// Finds the activity that handles a bare https link, then sends the download URL
				// to that exact component. The URL then goes to that handler rather than to other
				// apps that match it. When none is found, the system picks the handler for the URL.
				ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
				Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(choice.url));
				if (resolveInfo != null)
					openInBrowser.setComponent(new ComponentName(
							resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
				context.startActivity(openInBrowser);
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class VHD extends RecyclerView.ViewHolder {
		CardView download_card;
		TextView download_name_tv,product_name_tv;
		public VHD (@NonNull View itemView) {
			super(itemView);
			download_card = itemView.findViewById(R.id.download_card);
			download_name_tv = itemView.findViewById(R.id.download_name_tv);
			product_name_tv = itemView.findViewById(R.id.product_name_tv);
		}
	}
}
