/*
 * Shows one category_row per BlogCategoryModel item, each holding a card and a text view, and
 * keeps a selected position given at construction.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.BlogCategoryModel;

import java.util.List;

public class BlogCategoryAdapter extends RecyclerView.Adapter<BlogCategoryAdapter.VH> {
	public List<BlogCategoryModel> data;
	public Context context;
	int selectedPos =0;

	public BlogCategoryAdapter (Context context , List<BlogCategoryModel> data, int pos) {
		this.context = context;
		this.data = data;
		selectedPos = pos;
	}

	@NonNull
	@Override
	public VH onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		return new VH(LayoutInflater.from(context).inflate(R.layout.category_row , parent , false));
	}

	/**
	 * Stores the new position without checking its range, then asks every row to rebind.
	 */
	public void changeSelectedPos(int pos){
		selectedPos= pos;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder (@NonNull VH holder, int position) {
		// Rows are shown as inflated; nothing is bound.
	}

	@Override
	public int getItemCount () {
		return data.size();
	}

	public class VH extends RecyclerView.ViewHolder {
		public CardView cardView;
		public TextView tv;

		public VH (View view) {
			super(view);
			cardView = view.findViewById(R.id.card_cat);
			tv = view.findViewById(R.id.category_row_tv);
		}
	}
}
