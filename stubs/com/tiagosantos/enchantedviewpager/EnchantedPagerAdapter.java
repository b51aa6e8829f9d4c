// Stands in for EnchantedViewPager's adapter: a PagerAdapter made with the pages' items, which the
// subclass keeps itself.
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class EnchantedPagerAdapter extends PagerAdapter {
    public EnchantedPagerAdapter(ArrayList<?> items) {
    }
}
