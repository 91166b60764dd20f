/* Stand-in for the banner library's page click listener (com.bigkoo.convenientbanner), not the real library. */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
