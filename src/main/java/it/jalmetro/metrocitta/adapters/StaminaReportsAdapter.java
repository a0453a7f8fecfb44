/*
 * Renders weekly stamina reports as rows of up to thirty coloured cells, each row labelled with
 * the span between two times. Each report map supplies "refCal" and "checkCal" as millisecond
 * longs and "staminaWeek" as a list of StaminaPill. getView resolves the thirty cell views by
 * resource name once per inflated row and caches them in the ViewHolder. On every bind it shows a
 * year header when needed, writes the date range and recolours each cell from the pill list.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.StaminaPill;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StaminaReportsAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private Context mContext;
    private List<HashMap<String, Object>> mDataset;
    /**
     * Shared by every row; formats the day and abbreviated month for both ends of the date range.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd MMM");

    public StaminaReportsAdapter(Context c, List<HashMap<String, Object>> d) {
        super(c, R.layout.row_stamina_report, d);
        mContext = c;
        mDataset = d;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh = null;

        if (v == null) {
            LayoutInflater infl = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infl.inflate(R.layout.row_stamina_report, null);

            vh = new ViewHolder();

            vh.date = v.findViewById(R.id.row_blister_date);
            vh.year = v.findViewById(R.id.row_blister_year);
            vh.staViews = new View[30];
            // Looks up ids named row_blister_used_1_stamina through row_blister_used_30_stamina;
            // doing this only at inflation avoids repeating the name lookup on each bind.
            for (int i = 0; i < 30; i++) {
                vh.staViews[i] = v.findViewById(mContext.getResources().getIdentifier(
                        "row_blister_used_" + (i + 1) + "_stamina", "id", mContext.getPackageName()));
            }

            v.setTag(vh);
        }

        if (vh == null) {
            vh = (ViewHolder) v.getTag();
        }

        HashMap<String, Object> report = mDataset.get(position);
        Calendar refCal = Hell.getCalNoTime();
        // Unboxes the map value, so a missing key throws here.
        refCal.setTimeInMillis((long) report.get("refCal"));
        Calendar nextWeekCal = Hell.getCalNoTime();
        nextWeekCal.setTimeInMillis((long) report.get("checkCal"));

        // The year label shows on the first row and on any row whose end date falls in week one of
        // the year, taking the year from that end date.
        if (nextWeekCal.get(Calendar.WEEK_OF_YEAR) == 1 || position == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
            vh.year.setText(sdf.format(nextWeekCal.getTime()));
            vh.year.setVisibility(View.VISIBLE);
        } else {
            vh.year.setVisibility(View.GONE);
        }

        vh.date.setText(format.format(refCal.getTime()) + " - " + format.format(nextWeekCal.getTime()));

        List<StaminaPill> pills = (List<StaminaPill>) report.get("staminaWeek");
        // Every cell is set on each bind, including transparent for unused or missing pills, so a
        // recycled row shows no stale colours. Indices 0–7 get general_blue_dark_2, 8–14
        // general_blue_dark_1 and 15–29 general_light_blue; for example, a used pill at index 9 is
        // coloured general_blue_dark_1.
        for (int i = 0; i < 30; i++) {
            if (i < pills.size() && pills.get(i).isUsed()) {
                if (i <= 7) {
                    vh.staViews[i].setBackgroundColor(mContext.getResources().getColor(R.color.general_blue_dark_2));
                } else if (i <= 14) {
                    vh.staViews[i].setBackgroundColor(mContext.getResources().getColor(R.color.general_blue_dark_1));
                } else {
                    vh.staViews[i].setBackgroundColor(mContext.getResources().getColor(R.color.general_light_blue));
                }
            } else {
                vh.staViews[i].setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
        }

        return v;
    }

    private static class ViewHolder {
        TextView date;
        TextView year;
        View[] staViews;
    }
}
