/*
 * Shows four screenshot URLs, passed as string extras "image0" to "image3", as swipeable full-size
 * pages, opening on the page named by the "index" extra. Tapping any page closes the screen. The
 * base onCreate fills mImages and mIndex in initBeforeData before initEvents builds the pager from
 * them.
 */
package com.obdeno.iddgame.mkt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdeno.iddgame.mkt.R;

/**
 * 游戏截图大图：左右翻看 image0..image3 四张截图，从点中的 index 开始，点图片返回
 */
public class ImageGalleryActivity extends BaseActivity {

    private String[] mImages = new String[4];
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the whole base setup sequence has finished.
        getSupportActionBar().hide();
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.activity_image_gallery);
    }

    @Override
    protected void initLinearBar() {
        mLinearBarId = R.id.linearbar;
    }

    @Override
    protected void initBeforeData() {
        Bundle bundle = getIntent().getExtras();
        for (int i = 0; i < mImages.length; i++) {
            // An absent key stores null, and that null is passed to the image loader for that
            // page.
            mImages[i] = bundle.getString("image" + i);
        }
        try {
            // Integer.parseInt also throws NumberFormatException for a null string, so both a
            // missing and a non-numeric index open the first page. For example, "2" opens the
            // third screenshot.
            mIndex = Integer.parseInt(bundle.getString("index"));
        } catch (NumberFormatException e) {
            mIndex = 0;
        }
    }

    @Override
    protected void initEvents() {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Always four pages, the array length, however many image extras were actually
                // sent.
                return mImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made for each page, and the loader fills it asynchronously
                // with its default options.
                ImageView image = new ImageView(ImageGalleryActivity.this);
                ImageLoader.getInstance().displayImage(mImages[position], image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view is added to the container here, and destroyItem removes that same
                // object when the pager drops the page.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This is called after setAdapter, so the pager has a page count when it moves to mIndex.
        pager.setCurrentItem(mIndex);
    }

    @Override
    protected void initAfterData() {
    }
}
