// Stand-in for GlideSlider's SliderLayout (not served here): a small version of the library's API used by
// this app, a pager with one page per added slide. A tap on a slide without its own listener reaches this
// view's OnClickListener.
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {
    private final List<View> pages = new ArrayList<>();
    private final ViewPagerEx pager;
    /**
     * In this stub the pages stop at the first and last slide and never turn by themselves. The
     * library's SliderLayout wraps its slides in an endless adapter and cycles them automatically
     * by default.
     */
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override public int getCount() { return pages.size(); }

        @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

        @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override public int getItemPosition(@NonNull Object object) {
            int i = pages.indexOf(object);
            return i < 0 ? POSITION_NONE : i;
        }
    };

    public SliderLayout(Context context) { this(context, null); }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        pages.add(slider.getView());
        adapter.notifyDataSetChanged();
    }

    public void removeSliderAt(int position) {
        pages.remove(position);
        adapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position, boolean smooth) { pager.setCurrentItem(position, smooth); }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) { pager.addOnPageChangeListener(listener); }

    public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) { pager.removeOnPageChangeListener(listener); }
}
