/*
 * Offers up to seven radio options and returns the index and label of the checked one. The "sta"
 * extra carries a station count and "stationItem" a station index. They must satisfy sta > 0 and 0
 * <= stationItem < sta, or the screen shows an error toast and closes. Options past the
 * stationItem index are hidden, so index n leaves radio0 to radio n visible. The check listener
 * keeps choiceItem and str current, and the choice button returns them as "Item" and "str".
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class StationDirChoiceActivity extends BaseActivity {

	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back", id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back", id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(click = "back", id = R.id.title_right1)
	private TextView title_right1;
	@ViewInject(id = R.id.radio0)
	private RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	private RadioButton radio1;
	@ViewInject(id = R.id.radio2)
	private RadioButton radio2;
	@ViewInject(id = R.id.radio3)
	private RadioButton radio3;
	@ViewInject(id = R.id.radio4)
	private RadioButton radio4;
	@ViewInject(id = R.id.radio5)
	private RadioButton radio5;
	@ViewInject(id = R.id.radio6)
	private RadioButton radio6;
	@ViewInject(id = R.id.radioGroup1)
	private RadioGroup radioGroup1;
	/**
	 * -1 marks a missing extra; the range check in initView rejects it.
	 */
	private int allstanum = -1;
	private int choiceStanum = -1;
	/**
	 * With choiceItem 0 and str set to radio0's label in initView, confirming without touching the
	 * group returns option 0.
	 */
	private int choiceItem = 0;
	private String str;

	public void back(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right1:
			// str is still null if the extras failed the range check, but that path has already
			// closed the screen.
			setResult(RESULT_OK, new Intent().putExtra("Item", choiceItem).putExtra("str", str));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_stationdirchoice);
		initView();
	}

	private void initView() {
		title.setText(R.string.stationchoice);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.choice);
		allstanum = getIntent().getIntExtra("sta", -1);
		choiceStanum = getIntent().getIntExtra("stationItem", -1);
		// Example: sta 10 and stationItem 3 pass and leave radio0 to radio3 visible. sta 3 and
		// stationItem 3 fail, because the index must be below the count.
		if (allstanum > 0 && choiceStanum >= 0 && allstanum > choiceStanum) {
			str = radio0.getText().toString();
			// Each radio id maps to its position 0 to 6, and the label of the checked button is
			// cached in str for the result.
			radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio0:
						choiceItem = 0;
						str = radio0.getText().toString();
						break;
					case R.id.radio1:
						choiceItem = 1;
						str = radio1.getText().toString();
						break;
					case R.id.radio2:
						choiceItem = 2;
						str = radio2.getText().toString();
						break;
					case R.id.radio3:
						choiceItem = 3;
						str = radio3.getText().toString();
						break;
					case R.id.radio4:
						choiceItem = 4;
						str = radio4.getText().toString();
						break;
					case R.id.radio5:
						choiceItem = 5;
						str = radio5.getText().toString();
						break;
					case R.id.radio6:
						choiceItem = 6;
						str = radio6.getText().toString();
						break;
					default:
						break;
					}
				}
			});
			// Hide the options beyond the selected station
			switch (choiceStanum) {
			case 0:
				radio1.setVisibility(View.GONE);
				radio2.setVisibility(View.GONE);
				radio3.setVisibility(View.GONE);
				radio4.setVisibility(View.GONE);
				radio5.setVisibility(View.GONE);
				radio6.setVisibility(View.GONE);
				break;
			case 1:
				radio2.setVisibility(View.GONE);
				radio3.setVisibility(View.GONE);
				radio4.setVisibility(View.GONE);
				radio5.setVisibility(View.GONE);
				radio6.setVisibility(View.GONE);
				break;
			case 2:
				radio3.setVisibility(View.GONE);
				radio4.setVisibility(View.GONE);
				radio5.setVisibility(View.GONE);
				radio6.setVisibility(View.GONE);
				break;
			case 3:
				radio4.setVisibility(View.GONE);
				radio5.setVisibility(View.GONE);
				radio6.setVisibility(View.GONE);
				break;
			case 4:
				radio5.setVisibility(View.GONE);
				radio6.setVisibility(View.GONE);
				break;
			case 5:
				radio6.setVisibility(View.GONE);
				break;
			// An index of 6 or more keeps all seven options visible.
			default:
				break;
			}
		} else {
			toastShow(R.string.data_error);
			finish();
		}
	}
}
