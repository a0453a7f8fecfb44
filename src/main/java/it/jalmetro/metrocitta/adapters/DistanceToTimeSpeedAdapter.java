/*
 * Supplies a drop-down-capable list of speeds computed from three string resources, a minimum, a
 * maximum and a step, instead of from stored data. Position p maps to min + p * step, formatted to
 * one decimal place. The closed view and the drop-down view show that same text through two
 * different row layouts, and getCount covers the range from min to max inclusively.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;

public class DistanceToTimeSpeedAdapter extends ArrayAdapter<String> {
    private Context mContext;

    public DistanceToTimeSpeedAdapter(Context context) {
        // Passes layout 0 and no backing list, because getCount and getItem are overridden to
        // compute every item.
        super(context, 0);

        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_distance_time_speed_outer, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.row_distance_time_text);
            convertView.setTag(holder);
        }

        // The resource strings must parse as floats, or Float.parseFloat throws
        // NumberFormatException on every bind.
        float min = Float.parseFloat(mContext.getString(R.string.distance_time_speed_min));
        float step = Float.parseFloat(mContext.getString(R.string.distance_time_speed_step));

        // For example, with min 8 and step 0.5, position 3 gives 9.5 and shows "9.5";
        // String.format uses the default locale, so the decimal separator may be a comma.
        float mySpeed = min + (position * step);
        ((ViewHolder)convertView.getTag()).textView.setText(String.format("%.1f", mySpeed));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_distance_time_speed, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.row_distance_time_text);
            convertView.setTag(holder);
        }


        float min = Float.parseFloat(mContext.getString(R.string.distance_time_speed_min));
        float step = Float.parseFloat(mContext.getString(R.string.distance_time_speed_step));

        float mySpeed = min + (position * step);
        ((ViewHolder)convertView.getTag()).textView.setText(String.format("%.1f", mySpeed));
        return convertView;
    }

    @Override
    public int getCount() {
        float min = Float.parseFloat(mContext.getString(R.string.distance_time_speed_min));
        float max = Float.parseFloat(mContext.getString(R.string.distance_time_speed_max));
        float step = Float.parseFloat(mContext.getString(R.string.distance_time_speed_step));

        // Rounding before adding one keeps float error in the division from dropping the last
        // speed: min 8, max 20, step 0.5 gives 24 + 1 = 25 items, the last being 20.0.
        return Math.round((max - min) / step) + 1;
    }

    @Override
    public String getItem(int position) {
        float min = Float.parseFloat(mContext.getString(R.string.distance_time_speed_min));
        float step = Float.parseFloat(mContext.getString(R.string.distance_time_speed_step));

        float mySpeed = min + (position * step);
        // Returns the same formatted text the views display, so the selected item's string matches
        // its label.
        return String.format("%.1f", mySpeed);
    }

    private static class ViewHolder {
        private TextView textView;
    }
}
