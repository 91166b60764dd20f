package com.bigkoo.convenientbanner.holder;

/** Stand-in for the banner library's holder factory (com.bigkoo.convenientbanner), not the real library. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
