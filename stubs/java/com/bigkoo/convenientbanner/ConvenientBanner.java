/*
 * Stand-in for the banner library (com.bigkoo.convenientbanner), not the real library: written from the app's
 * calls only. A ViewPager of the pages that the app's holders make, one per data item, with a row of page
 * dots; it turns the pages on a timer and reports the clicked page's position.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager mPager;
    private final LinearLayout mDots;
    private int[] mDotIds;
    private OnItemClickListener mListener;
    private boolean mManualPageable = true;
    private boolean mTurning;
    private long mTurningTime;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mPager.getAdapter();
            if (mTurning && adapter != null && adapter.getCount() > 0) {
                // The modulo turns the last page back to the first, for example page 2 of 3 goes
                // to 0; the library instead loops its pages without end when looping is on.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % adapter.getCount());
                postDelayed(this, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
    }

    /** One page per item of {@code data}, each made by a new holder from {@code creator}. */
    public <T> ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> creator, final List<T> data) {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, data.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        showDots();
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        mDots.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** The dot images: {@code ids[0]} for the current page, {@code ids[1]} for the others. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        mDotIds = ids;
        showDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) mDots.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        mDots.setLayoutParams(lp);
        return this;
    }

    /** With false the pages only turn by the timer; a finger moving across them does not swipe. */
    public ConvenientBanner setManualPageable(boolean manualPageable) {
        mManualPageable = manualPageable;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public boolean isTurning() {
        return mTurning;
    }

    public void startTurning(long turningTime) {
        stopTurning();
        mTurning = true;
        mTurningTime = turningTime;
        postDelayed(mTurn, turningTime);
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurn);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mManualPageable && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mManualPageable || super.onTouchEvent(ev);
    }

    private void showDots() {
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null || mDotIds == null ? 0 : adapter.getCount();
        while (mDots.getChildCount() > count) {
            mDots.removeViewAt(0);
        }
        while (mDots.getChildCount() < count) {
            mDots.addView(new ImageView(getContext()));
        }
        // Here ids[0] marks the current page and ids[1] the others, whereas the library marks the
        // current page with ids[1] and the others with ids[0].
        for (int i = 0; i < count; i++) {
            ((ImageView) mDots.getChildAt(i)).setImageResource(mDotIds[i == mPager.getCurrentItem() ? 0 : 1]);
        }
    }
}
