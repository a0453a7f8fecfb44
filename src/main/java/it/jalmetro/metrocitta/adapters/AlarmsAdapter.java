/*
 * Binds a list of Alarm objects to swipeable rows that show each alarm's hour and minute and offer
 * two delete controls, one on the front of the row and one revealed beneath it. Both controls
 * cancel the alarm through the host activity and then ask that activity, which must be an Alarms
 * instance, to rebuild the list. The adapter keeps its own reference to the same list it hands to
 * the swipe adapter base, and reads items from it by position.
 */
package it.jalmetro.metrocitta.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import it.jalmetro.metrocitta.Alarms;
import it.jalmetro.metrocitta.R;
import it.jalmetro.metrocitta.data.Alarm;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AlarmsAdapter extends ArraySwipeAdapter<Alarm> {

    private Activity mActivity;
    private List<Alarm> mAlarms;

    /**
     * The activity is used both to inflate rows and as the Alarms host refreshed after a delete,
     * so it must be an Alarms instance or the click handlers fail with a ClassCastException.
     */
    public AlarmsAdapter(Activity mActivity, List<Alarm> mAlarms) {
        super(mActivity, R.layout.row_alarm_record, mAlarms);
        this.mActivity = mActivity;
        this.mAlarms = mAlarms;
    }

    private static class ViewHolder {
        private TextView time;
        private TextView deleteBelow;
        private ImageView deleteFront;
        private SwipeLayout swipe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and their child views cached in a ViewHolder set as the view's
        // tag, so recycled rows skip the findViewById lookups.
        if(convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_alarm_record, null);
            ViewHolder holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.alarm_time);
            holder.deleteBelow = convertView.findViewById(R.id.alarm_delete_below);
            holder.deleteFront = convertView.findViewById(R.id.alarm_delete_front);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final Alarm alarm = mAlarms.get(position);
        // Formats with the 24-hour pattern in the device locale; for example an alarm set for 7:05
        // pm shows as 19:05.
        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        holder.time.setText(hourMinuteFormat.format(alarm.getAlarmTime()));

        // Listeners are reattached on every bind because a recycled row may have shown a different
        // alarm; the final local captures the alarm for this position.
        holder.deleteFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarm.cancelAlarm(mActivity);
                ((Alarms) mActivity).updateList();
            }
        });

        holder.deleteBelow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarm.cancelAlarm(mActivity);
                ((Alarms) mActivity).updateList();
            }
        });

        return convertView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.layout.row_alarm_record;
    }

}
