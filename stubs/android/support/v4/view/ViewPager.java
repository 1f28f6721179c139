// Stand-in for android.support.v4.view.ViewPager (support-v4): a framework ViewGroup that instantiates every page of its
// PagerAdapter side by side, one page wide each, and shows one at a time. setCurrentItem jumps to a page; a horizontal drag
// moves between pages and settles on the nearest one (or the next one after a fling). Page listeners get the scroll
// offsets, the selected page and the scroll states as the real pager reports them.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter adapter;
    private final List<Object> items = new ArrayList<Object>();
    private int currentItem;
    private OnPageChangeListener pageChangeListener;
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<OnPageChangeListener>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean firstLayout = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The real pager uses the paging touch slop, twice this one, so drags start sooner here.
        touchSlop = configuration.getScaledTouchSlop();
        // The real pager counts a fling only above 400 dp/s and past a minimum drag distance; this
        // system minimum is lower.
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, i, items.get(i));
            }
        }
        items.clear();
        scroller.abortAnimation();
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            // The real pager instantiates only the current page and its neighbours; here every
            // page is created up front and kept.
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.instantiateItem(this, i));
            }
        }
        firstLayout = true;
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Jumps straight to the page, as the real pager does before its first layout. */
    public void setCurrentItem(int item) {
        if (items.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, items.size() - 1));
        scroller.abortAnimation();
        boolean changed = item != currentItem;
        currentItem = item;
        if (changed) {
            dispatchPageSelected(item);
        }
        if (getWidth() > 0) {
            scrollTo(item * getPageWidth(), 0);
            dispatchPageScrolled(getScrollX());
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>();
        if (pageChangeListener != null) {
            all.add(pageChangeListener);
        }
        all.addAll(pageChangeListeners);
        return all;
    }

    private void dispatchPageSelected(int position) {
        for (OnPageChangeListener listener : allListeners()) {
            listener.onPageSelected(position);
        }
    }

    private void dispatchPageScrolled(int scrollX) {
        int width = getPageWidth();
        if (width <= 0) {
            return;
        }
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        for (OnPageChangeListener listener : allListeners()) {
            listener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnPageChangeListener listener : allListeners()) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int indexOfPage(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = indexOfPage(child);
            if (page < 0) {
                continue;
            }
            int left = getPaddingLeft() + page * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollTo(currentItem * width, 0);
        }
        if (firstLayout && width > 0) {
            firstLayout = false;
            dispatchPageScrolled(getScrollX());
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            dispatchPageScrolled(getScrollX());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /** Starts a drag once the finger has moved sideways past the touch slop. */
    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY) && items.size() > 1) {
            dragging = true;
            lastX = ev.getX();
            scroller.abortAnimation();
            setScrollState(SCROLL_STATE_DRAGGING);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    int maxX = (items.size() - 1) * getPageWidth();
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                    lastX = ev.getX();
                    dispatchPageScrolled(getScrollX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /** After a drag: a fling goes on in its direction, otherwise the page covering more than half the view wins. */
    private void settle(float velocityX) {
        int width = getPageWidth();
        int page = getScrollX() / width;
        float offset = (float) (getScrollX() - page * width) / width;
        int target;
        if (Math.abs(velocityX) > minimumFlingVelocity) {
            target = velocityX < 0 ? page + 1 : page;
        } else {
            // To change pages either way, the real pager needs the drag to cover 0.6 of a page
            // from its starting page, not half.
            target = offset > 0.5f ? page + 1 : page;
        }
        target = Math.max(0, Math.min(target, items.size() - 1));
        if (target != currentItem) {
            currentItem = target;
            dispatchPageSelected(target);
        }
        int dx = target * width - getScrollX();
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // The real pager scales this duration with distance and speed, up to 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, 250);
        postInvalidateOnAnimation();
    }
}
