/*
 * Shows a fixed menu from a string array: the first three positions show their string beside the
 * same arrow icon, and every later position hides text and icon and shows only the video view.
 * Each bind first resets all three views to the text-and-icon state, so recycled rows that switch
 * between these two kinds display correctly.
 */
package it.jalmetro.metrocitta.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.jalmetro.metrocitta.R;

public class PaceTestAdapter extends ArrayAdapter<String> {

    private Activity mActivity;
    private String[] mStrings;

    public PaceTestAdapter(Activity mActivity, String[] mStrings) {
        // The array length sets the row count, so rows from position 3 up exist only when the
        // array has more than three strings.
        super(mActivity, R.layout.row_project_list, mStrings);
        this.mActivity = mActivity;
        this.mStrings = mStrings;
    }

    private static class ViewHolder {
        TextView name;
        ImageView icon;
        ImageView video;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied to the row.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_project_list, null);

            ViewHolder holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.row_project_text);
            holder.icon = convertView.findViewById(R.id.row_project_icon);
            holder.video = convertView.findViewById(R.id.row_project_video);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.video.setVisibility(View.GONE);

        // Positions 0 to 2 take the same action, so any of them shows its own string from
        // mStrings.
        switch (position) {
            case 0:
                holder.name.setText(mStrings[position]);
                holder.icon.setImageResource(R.drawable.ico_arows);
                break;
            case 1:
                holder.name.setText(mStrings[position]);
                holder.icon.setImageResource(R.drawable.ico_arows);
                break;
            case 2:
                holder.name.setText(mStrings[position]);
                holder.icon.setImageResource(R.drawable.ico_arows);
                break;
            // Positions 3 and beyond ignore their string; for example a four-entry array shows its
            // fourth row as the video view alone.
            default:
                holder.name.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.video.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
