/*
 * Lets the user pick a time with three PickerView wheels and returns it as text "HH:MM" under the
 * extra "time". hour_pv shows the two period labels in data, minute_pv shows the twelve hour
 * strings, and second_pv shows the sixty minute strings. Each wheel's select listener stores the
 * picked position, reduced modulo the size of hours or seconds, in lin1, lin2 or lin3. The right
 * button builds the result from those three indexes and closes the screen.
 */
package com.zenmemex.phonebus.bus;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.view.PickerView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import java.util.ArrayList;

/**
 * 选择时间
 */
public class SubwayChoiceActivity extends BaseActivity {

	PickerView minute_pv;
	PickerView second_pv;
	PickerView hour_pv;
	
	private TextView center;
	private TextView right;
	
	private ArrayList<String> data = new ArrayList<String>();
	private ArrayList<String> seconds = new ArrayList<String>();
	private ArrayList<String> hours = new ArrayList<String>();
	
	/**
	 * lin1 holds the period position, lin2 indexes hours, and lin3 indexes seconds; all start at
	 * 0, so confirming without touching a wheel returns "00:00".
	 */
	private int lin1=0,lin2=0,lin3=0;
	
	@Override
	protected void initComponentBase() {
		// Must run before the setData calls below so each wheel gets a filled list.
		getData();
		setContentView(R.layout.activity_subwaychoice);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		minute_pv = (PickerView)findViewById(R.id.minute_pv);
		second_pv = (PickerView)findViewById(R.id.second_pv);
		hour_pv = (PickerView)findViewById(R.id.hour_pv);

		center = (TextView)findViewById(R.id.center);
		right = (TextView)findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				StringBuffer buffer=new StringBuffer();
				// The second period label adds 12 to the hour index, while the first uses the
				// padded text from hours.
				if(lin1==1){
					// This is an int sum, so hour index 2 gives "14".
					buffer.append(lin2+12);
				}else if(lin1==0){
					buffer.append(hours.get(lin2));
				}else{
					// Any other period value falls back to "00".
					buffer.append("00");
				}
				// The minute part always comes from seconds, so index 5 is written as "05".
				buffer.append(":").append(seconds.get(lin3));
				setResult(RESULT_OK, new Intent().putExtra("time", buffer.toString()));
				finish();
			}
		});

		hour_pv.setData(data);
		second_pv.setData(seconds);
		minute_pv.setData(hours);

		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(int pos) {
				Toast.makeText(SubwayChoiceActivity.this, "选择了 " + pos + " 分", Toast.LENGTH_SHORT).show();
				// For example, position 14 becomes 14 % 12 = 2.
				lin2=pos % hours.size();
			}
		});

		second_pv.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(int pos) {
				Toast.makeText(SubwayChoiceActivity.this, "选择了 " + pos + " 秒", Toast.LENGTH_SHORT).show();
				lin3=pos % seconds.size();
			}
		});

		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(int pos) {
				Toast.makeText(SubwayChoiceActivity.this, "选择了 " + pos + " 秒", Toast.LENGTH_SHORT).show();
				lin1=pos % hours.size();
			}

		});
		minute_pv.setSelected(0);
		second_pv.setSelected(0);
		hour_pv.setSelected(0);
		
	}

	private void getData(){

		data.add("上午");
		data.add("下午");
		// Padding keeps two digits: i = 7 gives "07" and i = 11 gives "11".
		for(int i=0;i<12;i++){
			if(i<10){
				hours.add("0"+i);
			}else{
				hours.add(""+i);
			}
		}
		for (int j = 0; j < 60; j++) {
			if (j < 10) {
				seconds.add("0" + j);
			} else {
				seconds.add(j + "");
			}
		}
	}
}
