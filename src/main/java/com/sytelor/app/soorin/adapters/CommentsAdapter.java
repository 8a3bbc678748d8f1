/*
 * Shows each comment as a row with the author name, the date, the body rendered from HTML, and a
 * star block with the rating that is hidden when the rating is null.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.CommentData;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.VHC> {
	Context context;
	List<CommentData> data;

	public CommentsAdapter (Context context,List<CommentData> data) {
		this.context = context;
		this.data = data;
	}

	@NonNull
	@Override
	public VHC onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		return new VHC(LayoutInflater.from(context).inflate(R.layout.comment_row , parent , false));
	}

	@Override
	public void onBindViewHolder (@NonNull VHC holder, int position) {
		CommentData choice = data.get(position);
		holder.user_name_tv.setText(choice.username);
		holder.date_tv.setText(choice.date);
		// Html.fromHtml turns the stored markup into styled text, so tags display as formatting
		// rather than as raw characters.
		holder.comment_desc_tv.setText(Html.fromHtml(choice.text));
		// Both branches set the visibility because holders are reused. A row recycled from a rated
		// comment would otherwise keep its star block when the next comment has no rating.
		if(choice.rating == null){
			holder.star_rl.setVisibility(View.GONE);
		}else{
			holder.star_rl.setVisibility(View.VISIBLE);
			holder.star_tv.setText(choice.rating);
		}
	}

	@Override
	public int getItemCount () {
		return data.size();
	}


	public class VHC extends RecyclerView.ViewHolder {
		public TextView user_name_tv,date_tv,star_tv,comment_desc_tv;
		public RelativeLayout star_rl;
		public VHC (@NonNull View itemView) {
			super(itemView);

			user_name_tv = itemView.findViewById(R.id.user_name_tv);
			date_tv = itemView.findViewById(R.id.date_tv);
			star_tv = itemView.findViewById(R.id.star_tv);
			comment_desc_tv = itemView.findViewById(R.id.comment_desc_tv);
			star_rl = itemView.findViewById(R.id.star_rl);



		}
	}
}
