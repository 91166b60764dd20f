/* Stand-in for the banner library's page holder (com.bigkoo.convenientbanner), not the real library. */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
