/* Stand-in for the banner library's holder factory (com.bigkoo.convenientbanner), not the real library. */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
