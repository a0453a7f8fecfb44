/*
 * Lists PaceTestRecord entries with their speed in km/h, a reformatted date and a delete button.
 * Deleting calls the record's own delete and then has the host activity, which must be a
 * PaceTestRegistration, rebuild the list, so removal is reflected only through that refresh.
 */
package it.jalmetro.metrocitta.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.jalmetro.metrocitta.PaceTestRegistration;
import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.PaceTestRecord;

import java.util.List;

public class RegistrationRecordsAdapter extends ArrayAdapter<PaceTestRecord> {

    private Activity mActivity;
    private List<PaceTestRecord> mRecords;

    /**
     * The activity inflates rows and serves as the PaceTestRegistration host, or the delete
     * handler fails with a ClassCastException.
     */
    public RegistrationRecordsAdapter(Activity mActivity, List<PaceTestRecord> mRecords) {
        super(mActivity, R.layout.row_registration_record, mRecords);
        this.mActivity = mActivity;
        this.mRecords = mRecords;
    }

    private static class ViewHolder {
        TextView record;
        TextView date;
        ImageView delete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_registration_record, null);
            ViewHolder holder = new ViewHolder();
            holder.record = convertView.findViewById(R.id.row_registration_record_speed);
            holder.date = convertView.findViewById(R.id.row_registration_record_date);
            holder.delete = convertView.findViewById(R.id.delete_record);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final PaceTestRecord record = mRecords.get(position);
        // The speed is shown as returned, so a speed of 12.5 displays as "12.5 km/h".
        holder.record.setText(String.format("%s km/h", record.getSpeed()));
        // The date must be at least ten characters laid out as year, month and day; shorter
        // strings throw StringIndexOutOfBoundsException, and substring(8) keeps any text after the
        // day.
        String recordDate = record.getDate();
        // yyyy-MM-dd -> dd/MM/yyyy
        recordDate = recordDate.substring(8) + "/" + recordDate.substring(5, 7) + "/" + recordDate.substring(0, 4);
        holder.date.setText(recordDate);
        // The listener is replaced on every bind so a recycled row deletes the record now at its
        // position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record.delete();
                ((PaceTestRegistration) mActivity).updateList();
            }
        });

        return convertView;
    }

}
