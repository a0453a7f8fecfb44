/*
 * Binds GameEntry records to RecyclerView rows showing date, speed, duration and penalty, and
 * supports removing an entry by position. Removal deletes the entry through its own delete method,
 * notifies the RecyclerView and drops it from the list, while remembering the entry and its index.
 * undoDelete uses those two remembered values to reinsert the entry at the same place and save it
 * again.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.GameEntry;

import java.util.List;

public class GameReportListAdapter extends RecyclerView.Adapter<GameReportListAdapter.GameReportViewHolder> {

    private List<GameEntry> mDataset;
    private Context mContext;
    TextView date;
    TextView penalty;
    TextView speed;
    TextView duration;
    View mView;

    public GameReportListAdapter(Context c, List<GameEntry> dataset) {
        mDataset = dataset;
        mContext = c;
    }

    /**
     * Declared as an inner class so its constructor can record the inflated row in the adapter's
     * mView field; each new holder overwrites that field.
     */
    public class GameReportViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView penalty;
        TextView speed;
        TextView duration;


        public GameReportViewHolder(View view) {
            super(view);
            mView = view;
            date = view.findViewById(R.id.date);
            penalty = view.findViewById(R.id.penalty);
            speed = view.findViewById(R.id.speed);
            duration = view.findViewById(R.id.duration);
        }
    }

    @Override
    public GameReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_game_report, parent, false);
        return new GameReportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GameReportViewHolder holder, int i) {
        // Each getter's result goes straight to setText with no formatting, so the entry supplies
        // display-ready text.
        String speed = mDataset.get(i).getSpeed();
        holder.date.setText(mDataset.get(i).getDate_str());
        holder.speed.setText(speed);
        holder.duration.setText(mDataset.get(i).getDuration());
        holder.penalty.setText(mDataset.get(i).getPenalty());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    GameEntry lastDeleted;
    int lastDeletedPosition;

    /**
     * Only one deletion is remembered: a later call replaces lastDeleted and lastDeletedPosition,
     * so an undo restores just the most recent entry.
     */
    public void deleteItem(int position, RecyclerView parent) {
        lastDeleted = mDataset.get(position);
        lastDeletedPosition = position;

        lastDeleted.delete();

        // The RecyclerView is notified of the removal first, then the item is taken out of the
        // backing list.
        notifyItemRemoved(position);
        mDataset.remove(position);
    }

    /**
     * Depends on a prior deleteItem, which sets lastDeleted and lastDeletedPosition; the entry is
     * put back in the list, saved, and announced as inserted at that index.
     */
    private void undoDelete() {
        mDataset.add(lastDeletedPosition, lastDeleted);
        lastDeleted.save();
        notifyItemInserted(lastDeletedPosition);
    }
}
