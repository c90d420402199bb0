/*
 * Lays out its children side by side as full-width pages and lets the user swipe between them,
 * snapping to one page at a time. onMeasure gives every child the container's exact size, and
 * onLayout places them left to right, so page n starts at n times the width. The two touch
 * handlers share touchState and lastTouchX to decide when a horizontal drag takes over from the
 * children. On release, the Scroller animates to a page and computeScroll steps it frame by frame,
 * notifying an optional Handler when the page changes.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

/**
 * 本类实现一个ViewGroup，可容纳其内的子View可以一屏一屏的显示
 */
public class ScrollLayout extends ViewGroup {

    private static final String TAG = "ScrollLayout";

    private static final int FLING_VELOCITY_THRESHOLD = 600; /* 3) 溢出速度门限, 当touch事件中出现了此门限值时,相当于是"快速"一滑,此时要改变显示的屏幕值 */

    private VelocityTracker velocityTracker; /* 2) 速度追踪类, 一种内置类实现对速度的实时追踪 */
    private int defaultScreen = 0; /* 指示默认屏编号 */
    private int touchState = 0;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCROLLING = 1;
    /* 4) 经常存储X的值，用于各种计算 */
    private float lastTouchX;

    private int touchSlop;

    LayoutInflater inflater;
    private Scroller scroller;

    private int currentScreen;

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        /* 2) 初始化动画,手势法则 */
        scroller = new Scroller(context);
        /* 1) 初始化当前屏 */
        currentScreen = defaultScreen;
        /* 4) 初始溢出门限 */
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    Handler screenHandler = null;
    int screenMessageWhat = -1;
    int lastPostedScreen = defaultScreen;

    /**
     * Sends what = screenMessageWhat, arg1 = new page, arg2 = previously reported page and obj =
     * child count. Because currentScreen is set when a snap starts, the message goes out on the
     * first animation frame, not when scrolling ends.
     */
    private void notifyScreenChanged() {
        if (screenHandler != null) {
            if (lastPostedScreen != currentScreen) {
                Message m = screenHandler.obtainMessage(screenMessageWhat, currentScreen, lastPostedScreen, getChildCount());
                lastPostedScreen = currentScreen;
                screenHandler.sendMessage(m);
            }
        }
    }

    /**
     * Rounds the scroll position to the nearest page: with width 1080, scrollX 1700 gives (1700 +
     * 540) / 1080 = 2, and scrollX 1500 gives 1.
     */
    public void snapToDestination() {
        final int screenWidth = getWidth();
        final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
        snapToScreen(destScreen);
    }

    /**
     * The target is clamped to the page range before use. Duration is 2 ms per pixel of travel, so
     * moving one 1080-pixel page takes 2160 ms; nothing starts when the view already rests on that
     * page.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (getScrollX() != (whichScreen * getWidth())) {

            final int delta = whichScreen * getWidth() - getScrollX();    /* 1) 需要滑动的距离 */
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);  /* 3) X轴起点,y轴起点,x轴改变长度,y坐标改变长度,滑过位置的最大时间 */
            currentScreen = whichScreen;  /* 设置当前屏 */
            final View focusedChild = getChildAt(currentScreen);
            invalidate(); // Redraw the layout
            focusedChild.setFocusable(true); /* 屏可以获得焦点了 */
        }
    }

    /**
     * Both setters store the same two fields and always return true.
     */
    public boolean setScreenHandler(Handler handler, int messageWhat) {
        screenHandler = handler;
        screenMessageWhat = messageWhat;
        return true;
    }

    public boolean setScreenHandlerAndWhat(Handler handler, int messageWhat) {
        screenHandler = handler;
        screenMessageWhat = messageWhat;
        return true;
    }

    /**
     * Runs during drawing; while the Scroller is active it moves to the interpolated position and
     * requests another frame, which keeps the animation going.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());    /* 1) 开始一步一步走... */
            postInvalidate();
            notifyScreenChanged();
        }
    }

    public int getCurScreen() {
        return currentScreen;
    }

    /**
     * Returning true steals the gesture from the children and routes later events to onTouchEvent.
     * A press during a running snap intercepts at once, so the pages can be caught mid-motion.
     * Otherwise a move is taken only once it strays more than touchSlop pixels from the press
     * point, since lastTouchX is set here only on ACTION_DOWN.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /* 1) 取动作类型 */
        int action = event.getAction();
        /* 2) 已处于滑动状态时，直接拦截移动事件 */
        if (action == 2 /*MotionEvent.ACTION_MOVE*/ && touchState != STATE_IDLE) {
            return true;
        }
        /* 3) 在...下,如果取得的x坐标和最近一次的x坐标差得太多，那么,则拦载事件，返回true */
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(lastTouchX - x);
                if (xDiff > touchSlop) {
                    touchState = STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                touchState = scroller.isFinished() ? STATE_IDLE : STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_UP:
                touchState = STATE_IDLE;
                break;
            default:
                break;
        }

        return touchState == STATE_IDLE ? false : true;
    }

    /**
     * Returns false without calling super, so this view consumes no key events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * GONE children get no slot, but the page_name label numbers each child by its index among all
     * children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView0 = getChildAt(i);
            if (childView0.getVisibility() != View.GONE) {
                final int childWidth = childView0.getMeasuredWidth();
                TextView tv = (TextView) childView0.findViewById(R.id.page_name);
                if (tv != null) {
                    tv.setText((i + 1) + "/" + childCount);
                }

                childView0.layout(childLeft, 0, childLeft + childWidth, childView0.getMeasuredHeight());  /* 1) 每个child在起点到最左边0pix的相对位置的特写 */
                childLeft += childWidth;
            }
        }
    }

    /**
     * Both dimensions must be EXACTLY because every child receives the parent's own specs and
     * becomes one page of the same size. The final scrollTo keeps the current page aligned when
     * the width changes, for example after a rotation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        /* 2) 如下两个语句强制了mode只能是EXACTLY */
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
        }

        /* 3) 将所有的child, 均按照父视图给出的尺寸测量一遍 */
        final int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec); /* 按照自已Measure的值来一遍 */
        }
        scrollTo(currentScreen * screenWidth, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* 1) 初始化速度追踪 */
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();
        /* 1) 记录触点坐标和速度 */
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;  /* 记录最近在x轴是第一 */

                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after an intercept scrolls by the whole distance since the press,
                // because lastTouchX still holds the down position.
                int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1500 ms make the 600 threshold equal to 400 px/s. A positive velocity
                // means the finger moved right, so a fast swipe right goes to the previous page
                // and a fast swipe left to the next; slower releases snap to the nearest page.
                velocityTracker.computeCurrentVelocity(1500);
                int velocityX = (int) velocityTracker.getXVelocity();

                if (velocityX > FLING_VELOCITY_THRESHOLD && currentScreen > 0) {
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -FLING_VELOCITY_THRESHOLD && currentScreen < getChildCount() - 1) {
                    snapToScreen(currentScreen + 1);
                } else {
                    snapToDestination();
                }

                // The tracker is recycled only on ACTION_UP; ACTION_CANCEL just resets the state
                // and leaves the tracker for the next gesture.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                touchState = STATE_IDLE;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = STATE_IDLE;
                break;
        }
        // Always consumes the event so the layout keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Jumps without animation and sends no handler message, because notifyScreenChanged runs only
     * from computeScroll while the Scroller is active.
     */
    public void setToScreen(int whichScreen) {
        currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
    }
}
