/*
 * Shows a product's title and a list of its attributes, with each attribute's values joined into
 * one line. onCreateView inflates the layout and binds the three views. onActivityCreated runs
 * after it, relies on those bindings, wires the close button and parses the "attrs" argument, a
 * JSON array string, into AttributesData rows for AttributesAdapter. Each attribute takes its
 * values from its "terms" objects or, when there are none, from data.options.
 */
package com.sytelor.app.soorin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.R;
import com.sytelor.app.soorin.adapters.AttributesAdapter;
import com.sytelor.app.soorin.data.AttributesData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributesFragment extends Fragment {
    /**
     * These are bound in onCreateView and read in onActivityCreated, so they are null before the
     * view exists.
     */
    ImageView close_fragment;
    RecyclerView recycler_attributes;
    TextView product_title_tv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attributes_fragment, container, false);

        close_fragment = view.findViewById(R.id.close_fragment);
        recycler_attributes = view.findViewById(R.id.recycler_attributes);
        product_title_tv = view.findViewById(R.id.product_title_tv);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        close_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes whatever fragment is registered under the tag ATTR_FRAGMENT; if none is
                // registered, the click does nothing.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.findFragmentByTag("ATTR_FRAGMENT") != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fm.findFragmentByTag("ATTR_FRAGMENT"));
                    ft.commit();
                }
            }
        });

        // Without arguments, the title stays as laid out and no adapter is set.
        if (getArguments() != null){
            String title = getArguments().getString("title");
            product_title_tv.setText(title);

            String attrs = getArguments().getString("attrs");
            try
            {
                JSONArray jsonArrayAttrs = new JSONArray(attrs);
                List<AttributesData> data = new ArrayList<>();
                for (int i = 0; i < jsonArrayAttrs.length(); i++){
                    try {
                        JSONObject attribute = jsonArrayAttrs.getJSONObject(i);
                        // A missing name throws here, so the inner catch skips this attribute.
                        String name = attribute.get("name").toString();

                        JSONArray terms = null;
                        JSONArray options = null;
                        // A terms value that is present and non-null wins, and if it is not an
                        // array, getJSONArray throws and the whole attribute is skipped. Otherwise
                        // options are read from data.options when both of those exist.
                        if (!attribute.isNull("terms") && attribute.get("terms") != null && attribute.get("terms").toString() != null){
                            terms = attribute.getJSONArray("terms");
                        } else {
                            if (!attribute.isNull("data")){
                                JSONObject attributeData = attribute.getJSONObject("data");
                                if (attributeData != null && !attributeData.isNull("options")){
                                    options = attributeData.getJSONArray("options");
                                }
                            }
                        }

                        // Strips the taxonomy prefix "pa_" from the start, e.g. "pa_color"
                        // becomes "color".
                        if (name.startsWith("pa_")){
                            name = name.substring(3);
                        }

                        // Values are joined with " - "; for example, terms
                        // [{name:Red},{name:Blue}] give "Red - Blue". With neither source, or with
                        // an empty array, the value stays empty but the row is still added.
                        String joinedValues = "";
                        if (terms != null){
                            for (int j = 0; j < terms.length(); j++){
                                JSONObject term = terms.getJSONObject(j);
                                // Each term object needs a name, and a term without one skips the
                                // whole attribute.
                                String termName = term.get("name").toString();

                                if (joinedValues.length() == 0){
                                    joinedValues = termName;
                                } else {
                                    joinedValues = joinedValues + " - " + termName;
                                }
                            }
                        } else if (options != null) {
                            for (int j = 0; j < options.length(); j++){
                                // Options may be plain values, and toString turns numbers into
                                // text, so 42 becomes "42".
                                String option = options.get(j).toString();

                                if (joinedValues.length() == 0){
                                    joinedValues = option;
                                } else {
                                    joinedValues = joinedValues + " - " + option;
                                }
                            }
                        }

                        // Rows keep the JSON order of the attributes that parsed.
                        data.add(new AttributesData(name,joinedValues));

                    } catch (Exception e){
                        // a malformed attribute is skipped
                    }

                }

                // The adapter is set only after every attribute has been tried, so a bad entry
                // drops only itself.
                recycler_attributes.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
                recycler_attributes.setAdapter(new AttributesAdapter(getActivity(),data));

            }
            catch (Exception e)
            {
                // invalid attributes JSON leaves the list empty
            }
        }
    }
}
