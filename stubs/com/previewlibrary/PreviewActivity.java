// Stand-in for the image preview library's screen: one page of the given fragment per url, opened at the index,
// with a "2/5" indicator for Number or dots for Dot.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PreviewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        final String fragment = getIntent().getStringExtra("fragment");
        final boolean number = "Number".equals(getIntent().getStringExtra("type"));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(18);
        root.addView(pager);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("url", urls.get(position));
                return Fragment.instantiate(PreviewActivity.this, fragment, args);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText(indicatorText(position, urls.size(), number));
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        indicator.setText(indicatorText(pager.getCurrentItem(), urls.size(), number));
        setContentView(root);
    }

    private static String indicatorText(int position, int count, boolean number) {
        if (number) {
            return (position + 1) + "/" + count;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) {
            dots.append(i == position ? "●" : "○");
        }
        return dots.toString();
    }
}
