/*
 * One banner page: createView makes an ImageView stretched with FIT_XY, so the aspect ratio is not
 * kept, and UpdateUI loads the page's image URL into it through ImageLoader. Loading uses stub,
 * empty and error placeholders and caches in memory and on disk.
 */
package com.obdeno.iddgame.mkt.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdeno.iddgame.mkt.R;

/**
 * 广告条的一页：显示网络图片
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // createView must run before UpdateUI, since imageView is null until then; ImageLoader
        // must already be initialized, for example by ImageLoaderUtil.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(data, imageView, options);
    }
}
