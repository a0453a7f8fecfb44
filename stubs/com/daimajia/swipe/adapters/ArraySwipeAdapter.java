/*
 * Stand-in for AndroidSwipeLayout's ArraySwipeAdapter, which no registry serves: an ArrayAdapter
 * whose rows are SwipeLayouts named by getSwipeLayoutResourceId.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);
}
