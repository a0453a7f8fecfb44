/*
 * Records pace test results as a date and a speed, saves each as a PaceTestRecord and lists all
 * saved records newest first. The date field starts with today's date in day/month/year form and
 * is changed through a date picker dialog. On save, that text is turned into year-month-day form
 * before storing. updateList reloads the records after each save or delete and refreshes the
 * adapter. A long press on any row offers to delete every record.
 */
package it.jalmetro.metrocitta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.jalmetro.metrocitta.adapters.RegistrationRecordsAdapter;
import it.jalmetro.metrocitta.cc.AAActivity;
import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.data.PaceTestRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PaceTestRegistration extends AAActivity {
    private Activity mActivity = this;
    /**
     * noobFormat is the day/month/year form shown on screen; generalFormat gives the
     * year-month-day storage form but is not used by the conversion below, which splits the text
     * by hand.
     */
    private SimpleDateFormat noobFormat = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat generalFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Static so that the static DatePickerFragment can write the chosen date into it; it points at
     * the view of the most recently created instance.
     */
    private static TextView dateView;
    private EditText speedView;
    private Button saveBtn;
    private ListView recordListView;
    
    private List<PaceTestRecord> records;
    private RegistrationRecordsAdapter adapter;
    private TopBar topBar;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pace_test_registration);
        
        initViews();
    }
    
    
    private void initViews() {
        topBar = findViewById(R.id.registration_top_bar);
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
			}
		});
        
        dateView = findViewById(R.id.registration_fake_field1);
        speedView = findViewById(R.id.registration_field2);
        saveBtn = findViewById(R.id.registration_confirm_btn);
        recordListView = findViewById(R.id.registration_record_list);
        
        // Because dates are stored as year-month-day text, sorting them as strings descending
        // gives newest first. Records from the same day are ordered by descending id, latest saved
        // first.
        records = PaceTestRecord.find(PaceTestRecord.class, null, null, null, "date DESC, id DESC", null);
        adapter = new RegistrationRecordsAdapter(mActivity, records);
        
        recordListView.setAdapter(adapter);
        // The row position is ignored: confirming the dialog deletes every PaceTestRecord, not
        // just the pressed one.
        recordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.delete_all_pace_records));
                builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	PaceTestRecord.deleteAll(PaceTestRecord.class);
                        updateList();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

        // The field starts at today's date in dd/MM/yyyy form, which matches the layout the save
        // handler's substring offsets expect.
        final Calendar c = Calendar.getInstance();
        String date = noobFormat.format(c.getTime());
        dateView.setText(date);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "");
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on fixed positions in dd/MM/yyyy: day at 0–2, month at 3–5, year
                // from 6. For example, "05/03/" followed by a year becomes that year plus
                // "-03-05". onDateSet pads day and month to two digits so the positions hold.
                String date = dateView.getText().toString();
                String day = date.substring(0, 2);
                String month = date.substring(3, 5);
                String year = date.substring(6);
                String formatString = year + "-" + month + "-" + day;
                
                final String speed = speedView.getText().toString();
                // Input is rejected with a short toast (duration 0) when it has no digit at all or
                // parses to zero. Otherwise it must parse as a float to reach the save.
                if (!speed.matches(".*[0-9].*") || Float.parseFloat(speed) == 0.0F) {
                    Toast.makeText(mActivity, getString(R.string.registration_insufficient_data), 0).show();
                } else {
                    // The speed is stored as text with two decimals, so "5.5" becomes "5.50"; the
                    // default locale's decimal separator is used.
                    String speedString = String.format("%.2f", Float.parseFloat(speed));
                    PaceTestRecord currentRecord = new PaceTestRecord(formatString, speedString);
                    currentRecord.save();
                    
                    updateList();
                }
            }
        });

        updateList();
    }


    /**
     * Reloads with the same ordering and refills the records list the adapter was built with,
     * rather than replacing the field, then calls notifyDataSetChanged.
     */
    public void updateList() {
    	List<PaceTestRecord> tempList = PaceTestRecord.find(PaceTestRecord.class, null, null, null, "date DESC, id DESC", null);
        records.clear();
        records.addAll(tempList);
        adapter.notifyDataSetChanged();
    }
    
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
	}


    /**
     * Static nested fragment, so it reaches the screen only through the static dateView field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today's date, not on the date currently shown in the
            // field.
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based
            month += 1;
            
            String day1 = Integer.toString(day);
            if (day < 10) {
                day1 = "0" + day;
            }
            String month1 = Integer.toString(month);
            if (month < 10) {
                month1 = "0" + month;
            }
            // Writes dd/MM/yyyy with zero-padded day and month, the same format the save handler
            // parses.
            dateView.setText(day1 + "/" + month1 + "/" + year);
        }
    }
}
