package com.bigkoo.convenientbanner.listener;

/** Stand-in for the banner library's page click listener (com.bigkoo.convenientbanner), not the real library. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
