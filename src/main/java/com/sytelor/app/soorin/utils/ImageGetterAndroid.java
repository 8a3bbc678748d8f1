/*
 * Supplies images for HTML rendered into a TextView. getDrawable must return a drawable at once,
 * so it returns a LevelListDrawable whose level 0 is a placeholder and starts a LoadImage task for
 * the real image. The task fetches the image with Glide off the main thread, then adds it as level
 * 1. It sizes that level from the TextView's width, switches to it and sets the text again so the
 * view lays out with the new bounds.
 */
package com.sytelor.app.soorin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytelor.app.soorin.R;

public class ImageGetterAndroid implements Html.ImageGetter {

    /**
     * The view whose width sizes each loaded image and whose text is set again to show it.
     */
    public TextView mTv;

    public Context context;

    public String TAG = "getter.charsoogh";

    public ImageGetterAndroid(TextView mTv, Context context) {
        this.mTv = mTv;
        this.context = context;
    }

    /**
     * Html calls this once for each image in the markup. Its size starts at the placeholder's
     * intrinsic size until loading finishes.
     */
    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable mDrawable = new LevelListDrawable();
        Drawable empty = context.getResources().getDrawable(R.drawable.ic_empty);
        mDrawable.addLevel(0, 0, empty);
        mDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        // Each image gets its own task, which receives the URL first and the drawable second,
        // matching the casts in doInBackground.
        new LoadImage(context).execute(source, mDrawable);

        return mDrawable;
    }

    class LoadImage extends AsyncTask<Object, Void, Drawable> {

        private LevelListDrawable mDrawable;
        Context context;

        public LoadImage(Context context) {
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(Object... args) {
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            try {
                // get() blocks this background thread until Glide finishes, and any failure
                // returns null, which leaves the placeholder shown.
                return Glide.with(context).load(source).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                try {
                    // Only a BitmapDrawable is handled. Any other drawable type throws here, the
                    // catch below swallows it, and the placeholder stays.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) result;
                    Bitmap bitmap = bitmapDrawable.getBitmap();

                    float height = bitmap.getHeight();
                    float width = bitmap.getWidth();

                    int cardWidth = mTv.getWidth();

                    // When the view is not wider than the bitmap, the image is fitted to the full
                    // view width, so a 1200x600 bitmap in a 1000-pixel view gets 1000x500 bounds.
                    if (cardWidth > width) {
                        float newWidth = cardWidth - General.dpToPixel(context, 20);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
                        BitmapDrawable resultantDrawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                        mDrawable.addLevel(1, 1, resultantDrawable);
                        // Height keeps the aspect ratio. For example, a 400x200 bitmap with
                        // newWidth 680 gets a height of 340.
                        mDrawable.setBounds(0, 0, (int) newWidth, (int) (newWidth / (width / height)));

                    } else {
                        mDrawable.addLevel(1, 1, result);
                        mDrawable.setBounds(0, 0, cardWidth, (int) (cardWidth / (width / height)));
                    }

                    // This switches the display from the placeholder to the loaded image.
                    mDrawable.setLevel(1);
                    if (mTv != null) {
                        CharSequence t = mTv.getText();
                        // Setting the same text again makes the TextView measure its image spans
                        // anew, so the new bounds take effect.
                        mTv.setText(t);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
