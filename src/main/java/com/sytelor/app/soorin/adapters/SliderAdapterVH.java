/*
 * Holds one slider page: the image view found by R.id.imageView, and the root view, kept so
 * SliderAdapterMain can set click listeners on the whole page.
 */
package com.sytelor.app.soorin.adapters;

import android.view.View;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.soorin.R;

class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

    ImageView imageViewBackground;
    View itemView;

    public SliderAdapterVH(View itemView) {
        super(itemView);
        imageViewBackground = itemView.findViewById(R.id.imageView);
        this.itemView = itemView;
    }


}
