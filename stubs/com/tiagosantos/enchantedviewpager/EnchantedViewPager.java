// Stands in for EnchantedViewPager: a ViewPager whose pages beside the current one can be drawn
// smaller and fainter.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private boolean scale;
    private boolean alpha;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(Math.abs(position), 1f);
                if (scale) {
                    page.setScaleX(1f - 0.1f * offset);
                    page.setScaleY(1f - 0.1f * offset);
                }
                if (alpha) {
                    page.setAlpha(1f - 0.5f * offset);
                }
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void useAlpha() {
        alpha = true;
    }
}
