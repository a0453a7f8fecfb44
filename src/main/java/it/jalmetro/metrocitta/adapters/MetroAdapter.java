/*
 * Shows a timetable of MetroStop items in two modes: compact rows before a trip starts, and large
 * cards sized from the list height once it has. On each bind a stop's ETA can receive a stored
 * total delay read from shared preferences, applied when the ETA falls after the stored delay
 * start. Two stops can be singled out by identity through setGreenStop and setGrayStop, which
 * change their background, and setTime chooses whether started-mode cards show the ETA or the stop
 * name. These setters do not notify the adapter, so rows change only when they are next bound.
 */
package it.jalmetro.metrocitta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.MetroStop;
import it.jalmetro.metrocitta.helpers.Hell;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MetroAdapter extends ArrayAdapter<MetroStop> {

    private Context mContext;
    private List<MetroStop> mData;
    private MetroStop greenStop, grayStop;
    /**
     * showTime defaults to true; mTripStarted is set only by the constructors, so a single adapter
     * always inflates one kind of row.
     */
    private boolean showTime = true, mTripStarted, gameMode = false;
    private int listViewHeight;

    /**
     * Compact constructor: the trip counts as not started, so rows use row_timesheet and
     * listViewHeight stays 0.
     */
    public MetroAdapter(Context context, List<MetroStop> data) {
        super(context, R.layout.row_timesheet, data);
        mContext = context;
        mData = data;
        mTripStarted = false;
    }

    /**
     * listViewHeight is in pixels and fixes each large row's height when started is true.
     */
    public MetroAdapter(Context context, List<MetroStop> data, boolean started, boolean gameMode, int listViewHeight) {
        super(context, R.layout.row_timesheet_large, data);
        this.listViewHeight = listViewHeight;
        mContext = context;
        mData = data;
        mTripStarted = started;
        this.gameMode = gameMode;
    }

    private static class ViewHolder {
        private TextView cardId, eta, cardName;
        private View root;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewHolder holder = new ViewHolder();
            if (mTripStarted) {
                convertView = inflater.inflate(R.layout.row_timesheet_large, parent, false);
                holder.root = convertView.findViewById(R.id.row_timesheet_large_root);
                ViewGroup.LayoutParams params = holder.root.getLayoutParams();
                // Each card is the list height divided by 2.28, so about 2.28 cards fill the list;
                // for example a 1140 px list gives 500 px rows.
                double convert = ((double)listViewHeight)/2.28;
                params.height = (int) convert;
                holder.root.setLayoutParams(params);
                holder.cardId = convertView.findViewById(R.id.row_timesheet_large_card_id);
                holder.cardName = convertView.findViewById(R.id.row_timesheet_large_card_name);
                holder.eta = convertView.findViewById(R.id.row_timesheet_large_eta);
                float dp = mContext.getResources().getDisplayMetrics().density;
                System.out.println("yeet" + convert);
            } else {
                convertView = inflater.inflate(R.layout.row_timesheet, parent, false);
                holder.root = convertView.findViewById(R.id.row_timesheet_root);
                holder.cardId = convertView.findViewById(R.id.row_timesheet_card_id);
                holder.cardName = convertView.findViewById(R.id.row_timesheet_card_name);
                holder.eta = convertView.findViewById(R.id.row_timesheet_eta);
            }
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        MetroStop showStop = mData.get(position);

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // Both preferences default to 0 when unset, and with a start of 0 nearly every ETA
        // qualifies, so setDelay is still called, with 0.
        long totalDelay = Hell.getSharedPreference(mContext).getLong("metro_total_delay", 0);
        long delayBeginning = Hell.getSharedPreference(mContext).getLong("metro_delay_start", 0);

        // This changes the MetroStop held in the list, not only the row, and runs every time the
        // row is bound.
        if (showStop.getStopEta().after(new Date(delayBeginning))) showStop.setDelay(totalDelay);

        // Compact rows show the ETA and ": name" together; started cards show one or the other
        // according to showTime. Both visibilities are set in every branch because a recycled view
        // may carry either state.
        if (!mTripStarted) {
            holder.cardName.setText(": " + showStop.getStopName());
            holder.eta.setVisibility(View.VISIBLE);
            holder.cardName.setVisibility(View.VISIBLE);
        } else {
            holder.cardName.setText(showStop.getStopName());
            if (showTime) {
                System.out.println("SHOWTIME: YES");
                holder.eta.setVisibility(View.VISIBLE);
                holder.cardName.setVisibility(View.GONE);
            } else {
                System.out.println("SHOWTIME: NO");
                holder.eta.setVisibility(View.GONE);
                holder.cardName.setVisibility(View.VISIBLE);
            }
        }

        // Ids are prefixed with M, so stop id 3 shows as M3; the ETA is formatted after the delay
        // step above has run.
        holder.cardId.setText("M" + showStop.getStopId());
        holder.eta.setText(timeFormat.format(showStop.getStopEta()));

        // Stops are compared by reference, so the green or gray stop must be the very object in
        // the list, not an equal copy. Green takes precedence if one stop is both. In started mode
        // the fallback branch also resets the id badge and text colour, so a recycled card that
        // was green loses its red badge.
        if (greenStop == showStop && mTripStarted) {
            holder.root.setBackgroundResource(R.drawable.back_green);
            holder.cardId.setBackgroundResource(R.drawable.back_red);
            holder.cardId.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (greenStop == showStop) {
            holder.root.setBackgroundColor(mContext.getResources().getColor(R.color.general_green));
        } else if (grayStop == showStop) {
            holder.root.setBackgroundColor(mContext.getResources().getColor(R.color.general_almost_dark_gray));
        } else {
            if (mTripStarted) {
                holder.root.setBackgroundResource(R.drawable.back);
                holder.cardId.setBackgroundResource(R.drawable.back_white);
                holder.cardId.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                holder.root.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
        }

        return convertView;
    }

    public MetroStop getGreenStop() {
        return greenStop;
    }

    /**
     * Returns this so calls can chain, as in setGreenStop(a).setGrayStop(b).
     */
    public MetroAdapter setGreenStop(MetroStop greenStop) {
        this.greenStop = greenStop;
        return this;
    }

    public MetroStop getGrayStop() {
        return grayStop;
    }

    public MetroAdapter setGrayStop(MetroStop grayStop) {
        this.grayStop = grayStop;
        return this;
    }

    /**
     * Affects only started-mode cards; compact rows always show both ETA and name.
     */
    public void setTime(boolean showTime) {
        this.showTime = showTime;
    }
}
