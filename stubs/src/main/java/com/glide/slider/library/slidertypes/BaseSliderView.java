// Stand-in for GlideSlider's BaseSliderView (not served here): a small version of the library's API used by
// this app. A slide shows one image, from a URL (through Volley) or a local file path.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.glide.slider.library.SliderLayout;

public abstract class BaseSliderView {
    public interface OnSliderClickListener { void onSliderClick(BaseSliderView slider); }

    private static RequestQueue queue;
    private final Context context;
    private String url;
    private OnSliderClickListener listener;

    protected BaseSliderView(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract View getView();

    protected void bindEventAndShow(final View v, final ImageView target) {
        v.setOnClickListener(view -> {
            if (listener != null) { listener.onSliderClick(this); return; }
            for (ViewParent p = v.getParent(); p != null; p = p.getParent())
                if (p instanceof SliderLayout) { ((SliderLayout) p).performClick(); return; }
        });
        if (url == null) return;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            synchronized (BaseSliderView.class) {
                if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            queue.add(new ImageRequest(url, target::setImageBitmap, 0, 0, target.getScaleType(), Bitmap.Config.ARGB_8888, error -> { }));
        } else {
            // Camera photos can be larger than a view may draw: decode at most about 2048 pixels wide.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, o);
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) o.inSampleSize *= 2;
            target.setImageBitmap(BitmapFactory.decodeFile(url, o));
        }
    }
}
