/*
 * An image view that remembers the URL it should currently display. Bitmaps from setBitmapImage
 * are posted to the view's handler when one exists. The posted runnable blanks the view instead
 * when the bitmap's URL no longer matches mUrl, so a late load can't overwrite a newer image.
 */
package com.drarenex.videoplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class IVVideoThumbView extends AppCompatImageView {

    private String mUrl;

    public IVVideoThumbView(Context context) {
        super(context);
    }

    public IVVideoThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IVVideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public void setBitmapImage(final Bitmap bitmap, String imageUrl) {

        // getHandler is null while the view is detached; the bitmap is then set at once, with no
        // URL check.
        Handler handler = getHandler();

        if (handler != null) {
            handler.post(new ImageRunnable(bitmap, imageUrl));
        } else {
            setImageBitmap(bitmap);
        }
    }

    class ImageRunnable implements Runnable {

        private Bitmap mBitmap;
        private final String mImageUrl;

        ImageRunnable(Bitmap bitmap, String imageUrl) {
            this.mBitmap = bitmap;
            this.mImageUrl = imageUrl;
        }


        @Override
        public void run() {
            // A null bitmap leaves visibility as it was.
            if (this.mBitmap != null) {
                IVVideoThumbView.this.setVisibility(View.VISIBLE);
            }
            //check if the current url matches and then set the image
            if ((mImageUrl != null) && (mUrl != null) && !mImageUrl.equals(mUrl)) {
                setImageBitmap(null);
            } else {
                setImageBitmap(mBitmap);
            }
        }
    }

}
