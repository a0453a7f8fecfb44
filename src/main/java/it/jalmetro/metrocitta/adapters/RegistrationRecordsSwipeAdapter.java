/*
 * Binds pace-test records to swipeable rows that show a speed and a reformatted date, with a
 * delete control revealed by dragging from the right edge. getView reuses a recycled row through
 * its ViewHolder tag and fills it from the record at that position. It then wires the delete
 * control to remove the record and ask the hosting activity to refresh its list.
 */
package it.jalmetro.metrocitta.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import it.jalmetro.metrocitta.PaceTestRegistration;
import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.PaceTestRecord;

import java.util.List;

public class RegistrationRecordsSwipeAdapter extends ArraySwipeAdapter<PaceTestRecord> {
    private Activity mActivity;
    private List<PaceTestRecord> mRecords;

    /**
     * The activity must be a PaceTestRegistration, because the delete listener casts it to that
     * type to call updateList.
     */
    public RegistrationRecordsSwipeAdapter(Activity activity, List<PaceTestRecord> records) {
        super(activity, R.layout.row_swipe_record, records);
        mActivity = activity;
        mRecords = records;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.row_swipe_layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh = null;

        if (v == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            v = inflater.inflate(R.layout.row_swipe_record, null);

            vh = new ViewHolder();

            vh.swipe = v.findViewById(R.id.row_swipe_layout);
            vh.delete = v.findViewById(R.id.row_swipe_delete);
            vh.record = v.findViewById(R.id.row_registration_record_speed);
            vh.date = v.findViewById(R.id.row_registration_record_date);

            v.setTag(vh);
        }

        if (vh == null) {
            vh = (ViewHolder) v.getTag();
        }

        final PaceTestRecord record = mRecords.get(position);

        vh.swipe.setShowMode(SwipeLayout.ShowMode.LayDown);
        vh.swipe.setDragEdge(SwipeLayout.DragEdge.Right);

        vh.record.setText(record.getSpeed());
        String dateString = record.getDate();
        // Expects a year-month-day string of at least eight characters: characters 0–3 are the
        // year, 5–6 the month and everything from 8 on the day, reassembled as day/month/year, so
        // YYYY-MM-DD becomes DD/MM/YYYY; a shorter string throws.
        String dateResult = dateString.substring(8) + "/" + dateString.substring(5, 7) + "/" + dateString.substring(0, 4);
        vh.date.setText(dateResult);

        // Set on every bind, so a recycled row deletes the record it currently shows.
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record.delete();
                ((PaceTestRegistration) mActivity).updateList();
            }
        });

        return v;
    }

    private static class ViewHolder {
        SwipeLayout swipe;
        ImageView delete;
        TextView record;
        TextView date;
    }
}
