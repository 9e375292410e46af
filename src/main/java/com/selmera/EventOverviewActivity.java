/*
 * Shows the weekend overview for the "event" CalendarEntry: flag, place, circuit, date span and
 * the time of each session, taken from the timetable F1DB returns. Each session row whose data
 * flag is false is greyed and made non-clickable. show_event routes a tapped row either to
 * CircuitInfoActivity or to EventActivity with the matching session code, passing the same
 * CalendarEntry along.
 */
package com.selmera;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmera.db.CalendarEntry;
import com.selmera.db.TimeTableEntry;

import java.util.Date;

public class EventOverviewActivity extends BaseActivity {

    private CalendarEntry ce;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_overview_view);
        Intent intent = getIntent();
        ce = (CalendarEntry)intent.getSerializableExtra("event");
		F1DB db = F1DB.getInstance(getApplicationContext());
        // Views are filled only when both ce and tte are non-null; otherwise the layout stays as
        // inflated.
        TimeTableEntry tte = db.getTimeTable(ce);

        if ((ce != null) && (tte != null)) {
	        ImageView iv = (ImageView) findViewById(R.id.ev_flag);
	        iv.setImageResource(Utils.getImageID(iv.getContext(),
	        		Utils.getBigFlagName(ce.country_flag)));

	        TextView tv = (TextView)findViewById(R.id.ev_name);
	        tv.setText(ce.place);
	        
	        tv = (TextView)findViewById(R.id.ev_circuit);
	        tv.setText(ce.name);

	    	StringBuffer date = new StringBuffer();
	    	// The span runs from the first practice day to the race day and month. For example,
	    	// practice on the 5th and the race on 7 July give "05 - 07 Jul"; the month name
	    	// follows the locale.
	    	date.append(DateFormat.format("dd", tte.p1_b).toString())
	        	.append(" - ")
	        	.append(DateFormat.format("dd MMM", ce.date).toString());

	    	tv = (TextView)findViewById(R.id.ev_date);
	        tv.setText(date.toString());

	        int cgrey = getResources().getColor(R.color.grey);
	        // Each session below follows the same pattern: without data, its name and time turn
	        // grey and its row stops taking clicks, while the time is still written.
	        if (!ce.hasP1data) {
	        	((TextView)findViewById(R.id.p1_name)).setTextColor(cgrey);
	        	findViewById(R.id.ev_p1_row).setClickable(false);
	        }
	        tv = (TextView)findViewById(R.id.p1_date);
	        tv.setText(getEventFormatedDate(tte.p1_b));
	        if (!ce.hasP1data) {
	        	tv.setTextColor(cgrey);
	        }
	        if (!ce.hasP2data) {
	        	((TextView)findViewById(R.id.p2_name)).setTextColor(cgrey);
	        	findViewById(R.id.ev_p2_row).setClickable(false);
	        }
	        tv = (TextView)findViewById(R.id.p2_date);
	        tv.setText(getEventFormatedDate(tte.p2_b));
	        if (!ce.hasP2data) {
	        	tv.setTextColor(cgrey);
	        }
	        if (!ce.hasP3data) {
	        	((TextView)findViewById(R.id.p3_name)).setTextColor(cgrey);
	            findViewById(R.id.ev_p3_row).setClickable(false);
	        }
	        tv = (TextView)findViewById(R.id.p3_date);
	        tv.setText(getEventFormatedDate(tte.p3_b));
	        if (!ce.hasP3data) {
	        	tv.setTextColor(cgrey);
	        }
	        if (!ce.hasQdata) {
	        	((TextView)findViewById(R.id.q_name)).setTextColor(cgrey);
	            findViewById(R.id.ev_q_row).setClickable(false);
	        }
	        tv = (TextView)findViewById(R.id.q_date);
	        tv.setText(getEventFormatedDate(tte.q));
	        if (!ce.hasQdata) {
	        	tv.setTextColor(cgrey);
	        }
	        // The grid row gets no time here; only its name and clickability change.
	        if (!ce.hasGdata) {
	        	((TextView)findViewById(R.id.g_name)).setTextColor(cgrey);
	            findViewById(R.id.ev_g_row).setClickable(false);
	        }
	        if (!ce.hasRdata) {
	        	((TextView)findViewById(R.id.r_name)).setTextColor(cgrey);
	            findViewById(R.id.ev_r_row).setClickable(false);
	        }
	        tv = (TextView)findViewById(R.id.r_date);
	        // The race time comes from the calendar entry's date, not from the timetable.
	        tv.setText(getEventFormatedDate(ce.date));
	        if (!ce.hasRdata) {
	        	tv.setTextColor(cgrey);
	        }
        }
    }

    /**
     * Dispatches on the tapped row's id. In race mode the map row does nothing. Any other unknown
     * id still opens EventActivity but with no "event_type", which that activity reads as 0.
     */
    public void show_event(View v) {
        Intent intent = null;
        if (v.getId() == R.id.ev_map_row) {
        	if (!Utils.getRaceMode()) {
                intent = new Intent(this, CircuitInfoActivity.class);
                intent.putExtra("circuit_id", ce.circuit_id);
        	}
        } else {
	        intent = new Intent(this, EventActivity.class);
	        switch (v.getId()) {
	            case R.id.ev_p1_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_P1);
	        		break;
	            case R.id.ev_p2_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_P2);
	        		break;
	            case R.id.ev_p3_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_P3);
	        		break;
	            case R.id.ev_q_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_QUALIFYING);
	        		break;
	            case R.id.ev_r_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_RACE);
	        		break;
	            case R.id.ev_g_row:
	        		intent.putExtra("event_type", EventActivity.EVENT_GRID);
	        		break;
	        }
        }
        if (intent != null) {
            // Both targets receive the entry; CircuitInfoActivity reads only "circuit_id" from its
            // intent.
            intent.putExtra("event", ce);
            startActivity(intent);
        }
    }

    /**
     * Gives a weekday and 24-hour time, for example "Fri 14:00".
     */
    private String getEventFormatedDate(Date date) {
    	return DateFormat.format("EEE kk:mm", date).toString();
    }

	@Override
	public void dataUpdated() {}
}
