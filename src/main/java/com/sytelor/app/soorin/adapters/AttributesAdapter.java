/*
 * Lists name and value pairs, one inflated attributes_rows row per AttributesData item, with
 * alternating row backgrounds.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.AttributesData;

import java.util.List;

public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.VHATR> {
	Context context;
	List<AttributesData> data;

	public AttributesAdapter (Context context,List<AttributesData> data) {
		this.context = context;
		this.data = data;
	}


	@NonNull
	@Override
	public VHATR onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		return new VHATR(LayoutInflater.from(context).inflate(R.layout.attributes_rows , parent , false));
	}


	@Override
	public void onBindViewHolder (@NonNull VHATR holder, int position) {

		AttributesData choice = data.get(position);

		holder.name.setText(choice.name);
		holder.value.setText(choice.value);
		// Stripes rows by position: odd positions get the light gray and even ones white, so
		// position 3 is light gray and position 0 is white. Both branches set a color because a
		// recycled row would otherwise keep the previous row's background.
		if (position % 2 == 1) {
			holder.row_ll.setBackgroundColor(Color.parseColor("#f8f8f8"));
		} else {
			holder.row_ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

	}

	@Override
	public int getItemCount () {
		return data.size();
	}

	/**
	 * Looks up the row's two text views and its background layout once per inflated row, so
	 * binding does not search the view tree again.
	 */
	public class VHATR extends RecyclerView.ViewHolder {
		TextView name,value;
		LinearLayout row_ll;
		public VHATR (@NonNull View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.name);
			value = itemView.findViewById(R.id.value);
			row_ll = itemView.findViewById(R.id.row_ll);
		}
	}

}
