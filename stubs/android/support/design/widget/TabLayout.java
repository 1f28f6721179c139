// Stand-in for android.support.design.widget.TabLayout (design): a framework horizontal LinearLayout of tab labels with a
// line under the selected one. A click selects a tab; after setupWithViewPager the tabs are the pager's page titles, a
// click turns the pager to that page and turning the pager selects its tab.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    public static final int MODE_FIXED = 1;

    private final List<Tab> tabs = new ArrayList<Tab>();
    private final Paint indicatorPaint = new Paint();
    private int mode = MODE_FIXED;
    private int selected = -1;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public static final class Tab {
        private TextView view;

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    public Tab newTab() {
        final Tab tab = new Tab();
        tab.view = new TextView(getContext());
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setAllCaps(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.view.setPadding(padding, padding, padding, padding);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tabs.indexOf(tab));
            }
        });
        return tab;
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        addView(tab.view, tabLayoutParams());
        if (selected < 0) {
            selectTab(0);
        } else {
            tab.view.setAlpha(0.7f);
        }
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabLayoutParams());
        }
    }

    private LayoutParams tabLayoutParams() {
        if (mode == MODE_FIXED) {
            return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        }
        // Unlike the real MODE_SCROLLABLE, this bar cannot scroll, so tabs beyond its width are
        // cut off.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        removeAllViews();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
            tabs.get(i).view.setAlpha(i == position ? 1f : 0.7f);
        }
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected < 0 || selected >= tabs.size()) {
            return;
        }
        TextView view = tabs.get(selected).view;
        indicatorPaint.setColor(view.getCurrentTextColor());
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(view.getLeft(), getHeight() - height, view.getRight(), getHeight(), indicatorPaint);
    }
}
