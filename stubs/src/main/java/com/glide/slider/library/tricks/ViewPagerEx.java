// Stand-in for GlideSlider's ViewPagerEx (not served here): a small version of the library's API used by
// this app, the AndroidX ViewPager with the library's page listener type.
package com.glide.slider.library.tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    public ViewPagerEx(Context context) { super(context); }

    public ViewPagerEx(Context context, AttributeSet attrs) { super(context, attrs); }
}
