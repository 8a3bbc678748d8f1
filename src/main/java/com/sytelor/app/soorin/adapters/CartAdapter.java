/*
 * Shows the cart rows and lets the user open a product, delete an item or change its quantity, and
 * also returns the total and the item list as JSON. Row actions write through Session.changeAmount
 * and then have the hosting ActivityCart rebuild the list via initLoadAdapter, so the context must
 * be an ActivityCart. evaluateMablaghAll and getIdsAndQuantity read the same list the rows show,
 * and ChangeData swaps that list and redraws every row.
 */
package com.sytelor.app.soorin.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.data.CartItem;
import com.sytelor.app.soorin.utils.PricesUtils;
import com.sytelor.app.soorin.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

	Context context;
	List<CartItem> data;

	public CartAdapter (Context context, List<CartItem> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Empties the current list object, which also empties it for any other holder of that
	 * reference, then starts a fresh list. Rows are not redrawn here, so a reload or ChangeData
	 * has to follow.
	 */
	public void clearData(){
		data.clear();
		data = new ArrayList<>();
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.cart_item, parent, false);
		return new MyViewHolder(view);
	}

	/**
	 * Sums sale price times count over every item as whole numbers. An empty newp is written back
	 * into the item as "0"; any other non-numeric newp or count makes parseInt throw. Example:
	 * newp "1500" with count "2" plus newp "" with count "3" gives "3000". An empty cart gives
	 * "0".
	 */
	public String evaluateMablaghAll () {
		int mytoman = 0;
		for (int x = 0; x < data.size(); x++) {
			CartItem item = data.get(x);

			if (item.newp.equalsIgnoreCase("")) {
				item.newp = "0";
			}

			mytoman = mytoman + (Integer.parseInt(item.newp) * Integer.parseInt(item.count));
		}
		return String.valueOf(mytoman);
	}

	/**
	 * Builds one object per item with id, quantity, variation slug and variation id, in list
	 * order. An item whose put throws is logged and left out.
	 */
	public JSONArray getIdsAndQuantity () {
		JSONArray products = new JSONArray();
		for (int x = 0; x < data.size(); x++) {
			CartItem item = data.get(x);
			JSONObject product = new JSONObject();
			try {
				product.put("id" , item.id);
				product.put("quantity" , item.count);
				product.put("variation_slug" , item.variation);
				product.put("variation_id" , item.variation_id);
				products.put(product);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return products;
	}

	@Override
	public void onBindViewHolder (@NonNull MyViewHolder holder, int i) {

		Session session = Session.getInstance(context);
		final CartItem choice = data.get(i);

		holder.number.setText(choice.count);


		holder.currency_tv.setText(session.getCurrency());

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {

				try {
					// An empty variation is sent as null. The cast below needs the context to be
					// ActivityCart, or it throws ClassCastException.
					if (choice.variation != null && !choice.variation.equalsIgnoreCase("")){
						Session.getInstance(context).changeAmount(choice.id, 0, choice.variation);
					}else{
						Session.getInstance(context).changeAmount(choice.id, 0, null);
					}
					((ActivityCart) context).initLoadAdapter();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		holder.cart_show_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , SingleActivity.class);
				intent.putExtra("post_type","product");
				intent.putExtra("postId",choice.id);
				intent.putExtra("woo",true);
				context.startActivity(intent);
			}
		});


		holder.oldp.setText(PricesUtils.format(choice.oldp));
		// ORs the strike-through flag into the existing paint flags, so the regular price is
		// crossed out and other flags stay set.
		holder.oldp.setPaintFlags(holder.oldp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.newp.setText(PricesUtils.format(choice.newp));
		holder.title.setText(StringEscapeUtils.unescapeHtml4(choice.title));

		// Uses the item's link unless it is null, empty or the text "false". Otherwise it uses the
		// session's default link if that is non-empty, and otherwise the bundled
		// no_image_available drawable. Each image is loaded at 80 px.
		if (choice.img_link != null && !choice.img_link.equalsIgnoreCase("") && !choice.img_link.equalsIgnoreCase("false")) {
			Glide.with(context).load(choice.img_link)
					.apply(new RequestOptions().override(80))
					.into(holder.mainImg);
		} else {
			if (session.getDefaultImgLink().length() > 0) {
				Glide.with(context).load(session.getDefaultImgLink())
						.apply(new RequestOptions().override(80))
						.into(holder.mainImg);
			} else {
				Glide.with(context).load(R.drawable.no_image_available)
						.apply(new RequestOptions().override(80))
						.into(holder.mainImg);

			}
		}
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// count must be a numeric string, or parseInt throws before the dialog opens.
				showTedadDialog(choice.id, Integer.parseInt(choice.count), choice.variation);
			}
		});


	}

	/**
	 * Opens a picker limited to 1..100 that starts at the current count. Yes stores the picked
	 * value, empties this list and has ActivityCart reload. No only closes the dialog. The dialog
	 * is dismissed even when changeAmount throws.
	 */
	private void showTedadDialog (String id, int count, String variation) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_select_quantity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		NumberPicker numberPicker = dialog.findViewById(R.id.my_number_picker_dg);
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(100);
		numberPicker.setValue(count);

		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {

				try {
					Session.getInstance(context).changeAmount(id, numberPicker.getValue(), variation);
					clearData();
					((ActivityCart) context).initLoadAdapter();

				} catch (JSONException e) {

					e.printStackTrace();


				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}


	@Override
	public int getItemCount () {
		return data.size();
	}

	/**
	 * Keeps the given list itself rather than a copy, so later totals and JSON come from it.
	 */
	public void ChangeData(List<CartItem> myData){
		this.data = myData;
		notifyDataSetChanged();

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView delete;
		ImageView mainImg;
		TextView title, oldp, newp, number, currency_tv;
		CardView cardView;
		CardView cart_show_product;

		public MyViewHolder (View itemView) {
			super(itemView);
			delete = itemView.findViewById(R.id.iv_delete_cart);
			mainImg = itemView.findViewById(R.id.iv_cart_item);
			oldp = itemView.findViewById(R.id.regular_price);
			newp = itemView.findViewById(R.id.sale_price);
			number = itemView.findViewById(R.id.cart_amount);
			currency_tv = itemView.findViewById(R.id.currency_tv);
			title = itemView.findViewById(R.id.main_name);
			cardView = itemView.findViewById(R.id.cart_amount_cardview);
			cart_show_product = itemView.findViewById(R.id.cart_show_product);

		}
	}
}
