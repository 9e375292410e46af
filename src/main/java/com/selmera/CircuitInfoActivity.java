/*
 * Shows one circuit's details, looked up in F1DB by the "circuit_id" extra. Five values go to a
 * list through CircuitInfoAdapter, the circuit's pictures go to a swipeable pager sized from the
 * screen width, and the screen title becomes the circuit's country.
 */
package com.selmera;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.selmera.db.CircuitEntry;
import com.selmera.db.adapter.CircuitImagesAdapter;
import com.selmera.db.adapter.CircuitInfoAdapter;

import java.util.ArrayList;

public class CircuitInfoActivity extends BaseActivity {
	int circuitID = -1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circuit_info);
		F1DB db = F1DB.getInstance(getApplicationContext());

        ListView lv = (ListView) findViewById(R.id.ci_data);
		// A missing extra gives 0 here, not the field's initial -1, so the lookup runs with id 0.
		circuitID = getIntent().getIntExtra("circuit_id", 0);
		ArrayList<String> circuit_data = new ArrayList<>(5);
		CircuitEntry circuitEntry = db.getCircuitData(circuitID);

        circuit_data.add(0, circuitEntry.name);
        circuit_data.add(1, Integer.toString(circuitEntry.num_laps));
        // Length and distance show three decimals with no cut-off, for example 5.412 stays
        // "5.412". String.format uses the default locale, so the separator may be a comma.
        circuit_data.add(2, String.format("%4.3f", circuitEntry.length));
        circuit_data.add(3, String.format("%7.3f", circuitEntry.distance));
        circuit_data.add(4, circuitEntry.lap_record);
        
        CircuitInfoAdapter ra = new CircuitInfoAdapter(this, R.layout.circuit_profile_row, circuit_data);
        lv.setAdapter(ra);

        Display display = getWindowManager().getDefaultDisplay();
		Point screen_size = new Point();
    	display.getSize(screen_size);

    	ArrayList<String> cir_pics_data = db.getCircuitPictures(circuitID);
    	CircuitImagesAdapter cia = new CircuitImagesAdapter(cir_pics_data, screen_size);
    	ViewPager pic_vp = (ViewPager)findViewById(R.id.ci_viewpager);
    	// The pager takes the full width and a 3:2 height, for example 1080 px wide gives 720 px
    	// tall. The int cast drops any fraction.
    	pic_vp.setLayoutParams(new LinearLayout.LayoutParams(screen_size.x, (int)(screen_size.x/1.5)));
    	pic_vp.setAdapter(cia);
    	pic_vp.setCurrentItem(0);

        setTitle(circuitEntry.country);
    }

	@Override
	public void dataUpdated() {}
}
