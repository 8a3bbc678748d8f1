/*
 * Shows picked images in a RecyclerView, loading each row's bitmap through Glide and giving each
 * row a delete icon. AddImage, ChangeImage and deleteImage change the bitmap list and base64Images
 * at the same index and then redraw every row. A row's delete click calls deleteImage with the
 * position that row was bound at.
 */
package com.sytelor.app.soorin.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sytelor.app.soorin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows picked images. bitmaps and base64Images are parallel lists: index i of each must
 * describe the same image, so every mutator below changes both at the same index.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.VHGallery> {


    Context context;
    List<Bitmap> bitmaps;
    /**
     * Starts empty and is public; the constructor adds nothing here even if bitmaps already holds
     * images, so entries arrive through AddImage.
     */
    public List<String> base64Images = new ArrayList<>();

    public GalleryAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        // The caller's list is stored by reference, so the mutators below add to and remove from
        // that same list.
        this.bitmaps = bitmaps;



    }

    public void AddImage(Bitmap newBitmap,String base64String){
        bitmaps.add(newBitmap);
        base64Images.add(base64String);
        notifyDataSetChanged();
    }

    /**
     * Replaces in place, so the item count stays the same; index must lie in 0..size-1 for both
     * lists.
     */
    public void ChangeImage(Bitmap newBitmap,String base64String,int index){
        bitmaps.set(index,newBitmap);
        base64Images.set(index,base64String);
        notifyDataSetChanged();
    }

    /**
     * remove(int) shifts later entries down by one; deleting index 1 of three images moves the old
     * index 2 to index 1 in both lists.
     */
    public void deleteImage(int index){
        bitmaps.remove(index);
        base64Images.remove(index);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VHGallery onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching the inflated row to RecyclerView itself.
        return new VHGallery(LayoutInflater.from(context).inflate(R.layout.images_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VHGallery holder, final int position) {

        Glide.with(context).load(bitmaps.get(position)).into(holder.image_main);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position was captured when the row was bound; deleteImage calls
                // notifyDataSetChanged, so every row is rebound and gets a listener with its new
                // position.
                deleteImage(position);


            }
        });

    }



    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public class VHGallery extends RecyclerView.ViewHolder{

        public ImageView image_main;
        public ImageView delete;

        public VHGallery(@NonNull View itemView) {
            super(itemView);

            image_main=itemView.findViewById(R.id.image_main);
            delete=itemView.findViewById(R.id.delete_ic);

        }
    }
}
