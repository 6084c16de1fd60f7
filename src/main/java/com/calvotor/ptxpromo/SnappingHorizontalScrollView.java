package com.calvotor.ptxpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager. Views added to it become pages, each as wide as the scroll view, kept in an
 * inner horizontal LinearLayout because a HorizontalScrollView may hold only one direct child. A
 * released drag snaps to the nearest page, and a tap on a page calls the OnClickListener.
 * <p>
 * getChildCount and getChildAt are left alone: the framework's own measuring and scrolling read
 * them and need the inner layout as child 0. removeAllViews detaches the inner layout as well, so
 * getChildCount is 0 until the next page is added, and 1 while there are pages.
 */
public class SnappingHorizontalScrollView extends HorizontalScrollView {

    /** Called when a page is tapped */
    public interface OnClickListener {
        void onClick();
    }

    /** Called with the new page index whenever the current page changes */
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private final LinearLayout pages;
    private int currentScreen = 0;
    /** True while a finger drags the pages; layout passes then leave the scroll position alone */
    private boolean dragging = false;
    /** Set when a page was selected before its position could be known, i.e. before layout */
    private boolean pendingScroll = false;
    private OnClickListener clickListener;
    private OnScreenSwitchListener screenSwitchListener;

    /** Set on every page, replacing any listener of its own, so a tap reaches clickListener */
    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick();
        }
    };

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        screenSwitchListener = listener;
    }

    /**
     * Scrolls to the page, clamped to the existing pages; smoothly when animate is true. The
     * switch listener is called only if the current page changes.
     */
    public void setCurrentScreen(int screen, boolean animate) {
        screen = Math.max(0, Math.min(screen, pages.getChildCount() - 1));
        int x = screen * pageWidth();
        if (animate)
            smoothScrollTo(x, 0);
        else
            scrollTo(x, 0);
        // Until the next layout, scrolling is clamped to the old page widths; onLayout redoes it.
        if (isLayoutRequested() || pageWidth() == 0)
            pendingScroll = true;
        if (screen != currentScreen) {
            currentScreen = screen;
            if (screenSwitchListener != null)
                screenSwitchListener.onScreenSwitched(screen);
        }
    }

    private int pageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    public void addView(View child) {
        addView(child, -1, null);
    }

    @Override
    public void addView(View child, int index) {
        addView(child, index, null);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /**
     * Adds child as a page. The given params are not used: a page fills the height and is as wide
     * as the scroll view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (pages.getParent() == null)
            super.addView(pages, -1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        child.setOnClickListener(pageClickListener);
        pages.addView(child, index, new LinearLayout.LayoutParams(pageWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** Removes every page and the inner layout, and goes back to page 0 without notifying */
    @Override
    public void removeAllViews() {
        // Scrolled first: without a child, HorizontalScrollView.scrollTo does nothing.
        scrollTo(0, 0);
        pages.removeAllViews();
        super.removeAllViews();
        currentScreen = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < pages.getChildCount(); i++)
            pages.getChildAt(i).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Puts the current page back in view after a size change or a selection made before layout */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if ((changed || pendingScroll) && !dragging) {
            pendingScroll = false;
            scrollTo(currentScreen * pageWidth(), 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            dragging = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // Replaces any fling the super class started.
            int width = pageWidth();
            if (width > 0)
                setCurrentScreen(Math.round(getScrollX() / (float) width), true);
        }
        return handled;
    }
}
