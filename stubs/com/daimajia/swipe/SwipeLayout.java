/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout, which no registry serves: a FrameLayout whose
 * first child is the action view underneath and whose last child is the surface. It keeps the show
 * mode and drag edge the caller sets.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
    }
}
