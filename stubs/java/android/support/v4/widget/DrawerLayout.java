// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a
// layout_gravity are drawers. A drawer starts hidden; openDrawer shows it over the content and
// closeDrawer hides it again (no sliding animation or drag gestures).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener m_DrawerListener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        m_DrawerListener = listener;
    }

    public void openDrawer(View drawerView) {
        // The library throws IllegalArgumentException when the view is not a drawer; this stub
        // accepts any view and never sends onDrawerStateChanged.
        if (isDrawerOpen(drawerView)) {
            return;
        }
        drawerView.setVisibility(View.VISIBLE);
        bringChildToFront(drawerView);
        if (m_DrawerListener != null) {
            m_DrawerListener.onDrawerSlide(drawerView, 1f);
            m_DrawerListener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(View drawerView) {
        if (!isDrawerOpen(drawerView)) {
            return;
        }
        drawerView.setVisibility(View.GONE);
        if (m_DrawerListener != null) {
            m_DrawerListener.onDrawerSlide(drawerView, 0f);
            m_DrawerListener.onDrawerClosed(drawerView);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                child.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isDrawer(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        // The library counts a child as a drawer only when its resolved gravity has a LEFT or
        // RIGHT bit; here any set gravity, such as TOP, makes the child a drawer that starts
        // hidden.
        return gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY && gravity != Gravity.NO_GRAVITY;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof FrameLayout.LayoutParams) {
            return new LayoutParams((FrameLayout.LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
