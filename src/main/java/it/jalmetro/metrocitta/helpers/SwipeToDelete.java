/*
 * Lets rows of a RecyclerView be swiped away to the left or right and hands each swipe to the
 * GameReportListAdapter, which deletes the row at that position; dragging to reorder is turned
 * off.
 */
package it.jalmetro.metrocitta.helpers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import it.jalmetro.metrocitta.adapters.GameReportListAdapter;

public class SwipeToDelete extends ItemTouchHelper.SimpleCallback{

    private GameReportListAdapter mAdapter;
    private RecyclerView mRv;

    public SwipeToDelete(GameReportListAdapter adapter, RecyclerView recyclerView) {
        // Drag directions are 0, so only horizontal swipes are handled.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mAdapter = adapter;
        mRv = recyclerView;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The position is read when the swipe completes and passed, with the RecyclerView, to
        // deleteItem.
        int position = viewHolder.getAdapterPosition();
        mAdapter.deleteItem(position, mRv);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        return false;
    }
}
