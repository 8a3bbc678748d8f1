/*
 * Builds a checkbox tree of product categories from which the user picks slugs. Each bind turns a
 * category's children JSON into models and gives them a nested adapter. That nested adapter shares
 * the parent's selection list and slug-to-title map, so checks at any depth land in one list. A
 * checkbox change adds or removes the row's slug, and each bind recomputes the checked state from
 * that list.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.data.ProductCatDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkbox list of product categories. A category with children nests a new CategoryFilterAdapter,
 * which shares this instance's selectedTerms of slugs.
 */
public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.VHX> {

	public List<ProductCatDataModel> data;
	public Context context;
	/**
	 * isWoo is only stored here and passed on to nested adapters.
	 */
	boolean isWoo = false;
	/**
	 * Stays null until a slug is added, a child list is built or setSelectedItems is called.
	 */
	List<String> selectedTerms = null;
	HashMap<String,String> slugToTitleMap;
	public CategoryFilterAdapter (Context context, List<ProductCatDataModel> data, boolean isWoo) {
		this.data = data;
		this.context = context;
		this.isWoo = isWoo;
		// Maps slug to title for getSelectedItemName. If a slug repeats, the last title wins.
		slugToTitleMap = new HashMap<>();
		for (int i=0;i<data.size();i++){
			ProductCatDataModel choice = data.get(i);
			slugToTitleMap.put(choice.slug,choice.title);
		}
	}


	@NonNull
	@Override
	public VHX onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
		return new VHX(LayoutInflater.from(context).inflate(R.layout.woo_filter_category_row, parent, false));
	}

	@Override
	public void onBindViewHolder (@NonNull VHX holder, int position) {
		ProductCatDataModel model = data.get(position);
		holder.textView.setText(StringEscapeUtils.unescapeHtml4(model.title));

		if (model.children != null && model.children.length() > 0) {
			holder.recyclerView.setVisibility(View.VISIBLE);
			// Children are parsed again on every bind. Each child needs title, slug, id, image,
			// children and count. A missing key or a wrong type throws JSONException, so that
			// child is logged and left out while the rest still show.
			List<ProductCatDataModel> children = new ArrayList<>();
			for (int i = 0; i < model.children.length(); i++) {
				try {
					JSONObject jsonObject = model.children.getJSONObject(i);
					children.add(new ProductCatDataModel(jsonObject.get("title").toString(),
							jsonObject.get("slug").toString(),
							jsonObject.get("id").toString()
							, jsonObject.get("image").toString(),
							jsonObject.getJSONArray("children")
							, jsonObject.get("count").toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
			// The nested list shares this list's selection and titles, so a checked subcategory
			// stays checked on a rebind and reaches getSelectedItems and getSelectedItemName.
			CategoryFilterAdapter nested = new CategoryFilterAdapter(context, children, isWoo);
			// Created here if still null, so the parent and the nested adapter hold one list
			// object rather than two separate ones.
			if (selectedTerms == null) {
				selectedTerms = new ArrayList<>();
			}
			nested.setSelectedItems(selectedTerms);
			slugToTitleMap.putAll(nested.slugToTitleMap);
			nested.slugToTitleMap = slugToTitleMap;
			holder.recyclerView.setAdapter(nested);
		} else {
			holder.recyclerView.setVisibility(View.GONE);
		}

		// The listener is set before the checked state is restored below. The change caused by
		// setChecked then reports this row's slug, not the slug a recycled holder last showed.
		// Restoring the state only adds a slug already present or removes one already absent.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					addSelected(model.slug);
				} else {
					removeSelected(model.slug);
				}
			}
		});

		// A tap anywhere on the row flips the checkbox, which fires the listener above.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
				} else {
					holder.checkBox.setChecked(true);
				}
			}
		});

		if (selectedTerms != null) {
			if (selectedTerms.size() > 0) {
				boolean isSelected = false;
				// Matching ignores case, so a stored "Shoes" checks the row with slug "shoes".
				for (int k = 0; k < selectedTerms.size(); k++) {
					if (model.slug.equalsIgnoreCase(selectedTerms.get(k))) {
						isSelected = true;
					}
				}

				holder.checkBox.setChecked(isSelected);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setChecked(false);
		}
	}

	@Override
	public int getItemCount () {
		return data.size();
	}


	/**
	 * Adds the slug once, comparing without regard to case: with "Shoes" stored, adding "shoes"
	 * leaves the list unchanged.
	 */
	public void addSelected (String slug) {
		if (selectedTerms == null) {
			selectedTerms = new ArrayList<>();
		}

		boolean alreadySelected = false;
		for (int i = 0; i < selectedTerms.size(); i++) {
			if (selectedTerms.get(i).equalsIgnoreCase(slug)) {
				alreadySelected = true;
			}
		}
		if (!alreadySelected) {
			selectedTerms.add(slug);
		}
	}

	/**
	 * Removes only the first entry that matches without regard to case. selectedTerms must already
	 * be non-null, or this throws.
	 */
	public void removeSelected (String slug) {
		for (int i = 0; i < selectedTerms.size(); i++) {
			if (selectedTerms.get(i).equalsIgnoreCase(slug)) {
				selectedTerms.remove(i);
				break;
			}
		}
	}

	/**
	 * Keeps the given list object itself and rebinds every row so the checkboxes follow it.
	 */
	public void setSelectedItems (List<String> term) {
		selectedTerms = term;
		notifyDataSetChanged();
	}

	public List<String> getSelectedItems () {
		return selectedTerms;
	}

	public class VHX extends RecyclerView.ViewHolder {
		RecyclerView recyclerView;
		TextView textView;
		CheckBox checkBox;

		public VHX (@NonNull View itemView) {
			super(itemView);
			recyclerView = itemView.findViewById(R.id.recyclerView);
			textView = itemView.findViewById(R.id.title_cat);
			checkBox = itemView.findViewById(R.id.checkbox);
		}
	}
	/**
	 * With exactly one entry, returns its title from slugToTitleMap, which is null when the entry is
	 * not a key there. Any other count returns the generic some_categories text.
	 */
	public String getSelectedItemName(){
		// selectedTerms must be non-null here, because size() is called on it directly.
		if(selectedTerms.size() ==1){
			String slug = selectedTerms.get(0);
			return slugToTitleMap.get(slug);
		}else{
			return context.getString(R.string.some_categories);
		}

	}
}
