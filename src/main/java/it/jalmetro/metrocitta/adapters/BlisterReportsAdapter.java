/*
 * Renders weekly pill-usage reports as rows with a date range and three strips of fifteen
 * indicator images, one strip per pill type. Each item is a map holding two millisecond timestamps
 * and per-type pill lists. A slot is marked selected when the pill at that index exists and
 * reports itself used. A year header appears on the first row and on rows whose check date falls
 * in week one of the year, so the list reads as grouped by year.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.EquilibriumPill;
import it.jalmetro.metrocitta.data.GenericPill;
import it.jalmetro.metrocitta.data.StrengthPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BlisterReportsAdapter extends ArrayAdapter<HashMap<String, Object>> {

    private Context mContext;
    private List<HashMap<String, Object>> mDataset;
    /**
     * Shared by all rows and built without an explicit locale, so it uses the default one and
     * yields text such as "03 Mar".
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd MMM");

    public BlisterReportsAdapter(Context context, List<HashMap<String, Object>> dataset) {
        super(context, R.layout.row_blister_report, dataset);
        mContext = context;
        mDataset = dataset;
    }

    private static class ViewHolder {
        TextView date;
        TextView year;
        ImageView strViews[];
        ImageView eqViews[];
        ImageView genViews[];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_blister_report, null);

            ViewHolder holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.row_blister_date);
            holder.year = convertView.findViewById(R.id.row_blister_year);

            holder.strViews = new ImageView[15];
            holder.eqViews = new ImageView[15];
            holder.genViews = new ImageView[15];

            // Indicator ids are resolved by name, row_blister_used_<n>_strength, _equilibrium and
            // _generic with n from 1 to 15, so the layout needs all 45 ids; only indices below 15
            // do any work. This name lookup runs only when a row is first inflated, and the
            // results are cached in the holder.
            for (int i = 0; i < 30; i++) {
                if (i < 15) {
                    holder.strViews[i] = convertView.findViewById(mContext.getResources()
                        .getIdentifier("row_blister_used_" + (i+1) + "_strength", "id", mContext.getPackageName()));
                    holder.eqViews[i] = convertView.findViewById(mContext.getResources()
                            .getIdentifier("row_blister_used_" + (i+1) + "_equilibrium", "id", mContext.getPackageName()));
                    holder.genViews[i] = convertView.findViewById(mContext.getResources()
                            .getIdentifier("row_blister_used_" + (i+1) + "_generic", "id", mContext.getPackageName()));
                }
            }
            convertView.setTag(holder);
        }


        ViewHolder holder = (ViewHolder) convertView.getTag();



        HashMap<String, Object> reportItem = mDataset.get(position);
        Calendar refCal = Hell.getCalNoTime();
        // The values under refCal and checkCal must be boxed Long timestamps: a missing key gives
        // a NullPointerException and an Integer gives a ClassCastException when unboxed.
        refCal.setTimeInMillis((long) reportItem.get("refCal"));

        Calendar checkCal = Hell.getCalNoTime();
        checkCal.setTimeInMillis((long) reportItem.get("checkCal"));

        // The year shows for position 0 and for any week whose check date is in WEEK_OF_YEAR 1, so
        // the header repeats at each year boundary; otherwise it is set to GONE so a recycled row
        // does not keep a stale header.
        if (checkCal.get(Calendar.WEEK_OF_YEAR) == 1 || position == 0) {
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            holder.year.setText(yearFormat.format(checkCal.getTime()));
            holder.year.setVisibility(View.VISIBLE);
        } else {
            holder.year.setVisibility(View.GONE);
        }


        // Shows the range from the reference date to the check date, for example "06 Jan - 12
        // Jan".
        holder.date.setText(format.format(refCal.getTime()) + " - " + format.format(checkCal.getTime()));

        List<?> stamina_pills = (List<?>) reportItem.get("staminaWeek");
        // Unchecked casts: each list must be non-null and hold the stated pill type, or the isUsed
        // calls below throw.
        List<StrengthPill> strength_pills = (List<StrengthPill>) reportItem.get("strengthWeek");
        List<EquilibriumPill> equilibrium_pills = (List<EquilibriumPill>) reportItem.get("equilibriumWeek");
        List<GenericPill> generic_pills = (List<GenericPill>) reportItem.get("genericWeek");

        for (int i = 0; i < 30; i++) {
            if (i < 15) {
                // A slot past the end of its list is shown unselected, so a week with fewer than
                // fifteen pills leaves trailing slots empty. Selection is set on every bind, which
                // clears state left from a recycled row.
                holder.strViews[i].setSelected(i < strength_pills.size() && strength_pills.get(i).isUsed());
                holder.eqViews[i].setSelected(i < equilibrium_pills.size() && equilibrium_pills.get(i).isUsed());
                holder.genViews[i].setSelected(i < generic_pills.size() && generic_pills.get(i).isUsed());
            }
        }


        return convertView;
    }
}
