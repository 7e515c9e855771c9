// Stand-in for Glide (com.bumptech.glide.RequestBuilder): decodes a local image (a file path or a
// file:// URI) with BitmapFactory and sets it on the ImageView. Anything it cannot read here (a
// remote URL, a missing file) leaves the view as it is, as a failed Glide load does.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class RequestBuilder<TranscodeType> {

    private final String model;

    RequestBuilder(String model) {
        this.model = model;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        return this;
    }

    /**
     * Decodes at once on the calling thread, unlike Glide, which loads in the background.
     */
    public void into(ImageView view) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /** No caller in this project hands a Target that this stand-in could deliver to. */
    public <Y extends Target<TranscodeType>> Y into(Y target) {
        return target;
    }

    private Bitmap decode() {
        if (model == null) {
            return null;
        }
        String path = model;
        if (model.startsWith("file:")) {
            path = Uri.parse(model).getPath();
        } else if (!model.startsWith("/")) {
            return null;
        }
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
