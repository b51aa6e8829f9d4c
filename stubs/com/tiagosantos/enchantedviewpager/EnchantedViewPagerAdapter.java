// Stands in for EnchantedViewPager's EnchantedViewPagerAdapter: a PagerAdapter made with the pages' items, which the
// subclass keeps itself.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    public EnchantedViewPagerAdapter(ArrayList<?> items) {
    }
}
