/*
 * Adapts a list of Card objects for a spinner, labelling each as "M" plus its card id, a colon and
 * its metro station, so a card with id 3 reads "M3: " followed by the station. The closed
 * selection and the drop-down rows use different layouts. Each layout is inflated only when no
 * recycled view is given, and its TextView is held in a ViewHolder tag.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.Card;

import java.util.List;

public class TimesheetSpinnerAdapter extends ArrayAdapter<Card> {
    private Context mContext;
    private List<Card> mData;

    public TimesheetSpinnerAdapter(Context context, List<Card> data) {
        super(context, R.layout.row_timesheet_spinner, data);
        mContext = context;
        mData = data;
    }

    /**
     * Both view methods build the same label, so change them together to keep the closed and open
     * spinner consistent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh = null;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.row_timesheet_spinner_outer, parent, false);

            vh = new ViewHolder();

            vh.text = v.findViewById(R.id.row_timesheet_spinner_out_text);

            v.setTag(vh);
        }

        if (vh == null) {
            vh = (ViewHolder) v.getTag();
        }

        Card card = mData.get(position);

        vh.text.setText("M" + card.getCard_id() + ": " + card.getMetro_station());

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh = null;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Unlike getView, rows here come from row_timesheet_spinner and its inner text id.
            v = inflater.inflate(R.layout.row_timesheet_spinner, parent, false);

            vh = new ViewHolder();

            vh.text = v.findViewById(R.id.row_timesheet_spinner_in_text);

            v.setTag(vh);
        }

        if (vh == null) {
            vh = (ViewHolder) v.getTag();
        }

        Card card = mData.get(position);

        vh.text.setText("M" + card.getCard_id() + ": " + card.getMetro_station());

        return v;
    }

    private static class ViewHolder {
        private TextView text;
    }
}
