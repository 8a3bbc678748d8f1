/*
 * Shows a dialog listing a category tree, taken from a JSON array passed in the fragment
 * arguments, so the user can pick categories to filter by. onCreateView parses the array and calls
 * makeAdapter, which flattens the tree depth-first with recursiveAddChildren, hands the rows to a
 * CategoryFilterAdapter and then restores the slugs passed as already selected. The adapter owns
 * the selection state, and setSelected, getSelected and getSelectedTitle only reach it through the
 * RecyclerView. Tapping the choose view sends the selection and its title to ListingActivity and
 * closes the dialog.
 */
package com.sytelor.app.soorin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.activity.ListingActivity;
import com.sytelor.app.soorin.adapters.CategoryFilterAdapter;
import com.sytelor.app.soorin.data.ProductCatDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFilterFragment extends DialogFragment {

    RecyclerView recyclerView;

    /**
     * Parsed from the "catArr" argument in onCreateView, and makeAdapter reads it, so it must be
     * set before makeAdapter runs.
     */
    JSONArray categories;

    View choose_ll;

    /**
     * The array is stored as a string and parsed back in onCreateView, and catArr must not be null
     * because toString is called on it. The slugs under "termSlugs" become the initial selection
     * in makeAdapter.
     */
    public static CategoryFilterFragment newInstance(JSONArray catArr, ArrayList<String> term_slugs) {
        CategoryFilterFragment f = new CategoryFilterFragment();
        Bundle args = new Bundle();
        args.putString("catArr", catArr.toString());
        args.putStringArrayList("termSlugs", term_slugs);
        f.setArguments(args);
        return f;
    }

    /**
     * Fragments are re-created through this no-argument constructor, so all state travels in the
     * arguments Bundle set by newInstance.
     */
    public CategoryFilterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_category_sort, container, false);

        choose_ll = rootView.findViewById(R.id.choose_ll);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Any parsing or setup exception is swallowed here, so the dialog still shows its layout,
        // but with no list.
        try {
            categories = new JSONArray(getArguments().getString("catArr"));

            choose_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a ListingActivity host receives the result, and with any other host a
                    // tap leaves the dialog open.
                    if (getActivity() instanceof ListingActivity) {
                        ((ListingActivity)getActivity()).setTermArrAndReload(getSelected(), getSelectedTitle());
                        // Unlike dismiss, this still closes the dialog when the host's state has
                        // already been saved.
                        dismissAllowingStateLoss();
                    }
                }
            });

            makeAdapter();
        } catch (Exception e) {
        }

        return rootView;
    }

    /**
     * Parents come before their descendants, so a category A with child B and grandchild C becomes
     * the rows "A", "- B" and "-- C".
     */
    public void makeAdapter() {
        List<ProductCatDataModel> result = new ArrayList<>();

        try {

            for (int i = 0; i < categories.length(); i++) {
                JSONObject cat = categories.getJSONObject(i);
                // Top-level titles get no prefix. If any of these keys is missing, the outer catch
                // ends the whole loop and no adapter is attached.
                result.add(new ProductCatDataModel(cat.get("title").toString()
                        , cat.get("slug").toString()
                        , cat.get("id").toString()
                        , cat.get("image").toString()
                        , null
                        , cat.get("count").toString()));

                // This inner catch means a category without a "children" array keeps its own row
                // and only loses its subtree.
                try {
                    JSONArray children = cat.getJSONArray("children");
                    if (children.length() > 0)
                        result.addAll(recursiveAddChildren(1, cat.getJSONArray("children")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new CategoryFilterAdapter(getActivity(), result, false));

            // This must run after setAdapter, because setSelected does nothing while the
            // RecyclerView has no adapter.
            setSelected(getArguments().getStringArrayList("termSlugs"));

        } catch (Exception e) {
        }
    }

    /**
     * The level is the depth below the top, with 1 for direct children, and sets how many hyphens
     * prefix each title. At level 3, for example, "Shoes" becomes "--- Shoes". Because of the try
     * blocks, a bad child stops only its remaining siblings, and the rows built so far are still
     * returned.
     */
    private List<ProductCatDataModel> recursiveAddChildren(int level, JSONArray children) {
        List<ProductCatDataModel> mid_result = new ArrayList<>();
        String dash = "";
        for (int k = 0; k < level; k++) {
            dash = "-" + dash;
        }

        try {

            for (int j = 0; j < children.length(); j++) {
                JSONObject cat = children.getJSONObject(j);
                mid_result.add(new ProductCatDataModel(dash + " " +cat.get("title").toString()
                        , cat.get("slug").toString()
                        , cat.get("id").toString()
                        , cat.get("image").toString()
                        , null
                        , cat.get("count").toString()));

                try {
                    JSONArray temp = cat.getJSONArray("children");
                    if (temp.length() > 0) {
                        // Each nested level goes one level deeper, so recursion depth follows the
                        // nesting of the JSON.
                        mid_result.addAll(recursiveAddChildren(level + 1, cat.getJSONArray("children")));
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return mid_result;
    }

    /**
     * A null list is ignored, as is a call made before the adapter exists.
     */
    public void setSelected(List<String> selected) {
        if (selected != null) {
            CategoryFilterAdapter adapter = (CategoryFilterAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setSelectedItems(selected);
        }
    }

    /**
     * This returns null when no adapter was attached, for example after a parse failure, and the
     * click handler passes that null to ListingActivity unchanged.
     */
    public List<String> getSelected() {
        CategoryFilterAdapter adapter = (CategoryFilterAdapter) recyclerView.getAdapter();
        if (adapter != null)
            return adapter.getSelectedItems();
        else return null;
    }

    /**
     * With no adapter, this falls back to the generic some_categories string.
     */
    public String getSelectedTitle() {
        CategoryFilterAdapter adapter = (CategoryFilterAdapter) recyclerView.getAdapter();
        if (adapter != null)
            return adapter.getSelectedItemName();
        else return getString(R.string.some_categories);
    }
}
