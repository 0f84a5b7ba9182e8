/*
 * Holds the models in a ViewPager whose adapter is replaced on each setAdapter or setData call, so
 * the Adapter fills every page afresh and a tap reaches whichever Delegate is set at the time of
 * the tap.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGABanner: a banner of swipeable pages, one ImageView per model, filled by the
 * Adapter and reporting taps to the Delegate. It does not page by itself.
 */
public class BGABanner extends FrameLayout {

    private final ViewPager viewPager;
    private final List<Object> models = new ArrayList<>();
    private Adapter<?, ?> adapter;
    private Delegate<?, ?> delegate;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setAdapter(Adapter<?, ?> adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setDelegate(Delegate<?, ?> delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows one page per model. The tips are captions under the pages; this stand-in draws none.
     */
    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        refresh();
    }

    private void refresh() {
        // A new adapter makes the pager rebuild every page, not only the ones it holds.
        viewPager.setAdapter(new Pages());
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Object model = models.get(position);
            itemView.setOnClickListener(v -> {
                if (delegate != null) {
                    ((Delegate) delegate).onBannerItemClick(BGABanner.this, itemView, model, position);
                }
            });
            if (adapter != null) {
                ((Adapter) adapter).fillBannerItem(BGABanner.this, itemView, model, position);
            }
            container.addView(itemView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
