/*
 * Lets the user pick repeat times from eight check boxes, where radio0 cannot be checked together
 * with any of radio1 to radio7, and returns the picks to the caller. Confirming with title_right1
 * builds a comma-joined label from the checked boxes' texts and refuses an empty choice with a
 * toast. Otherwise it returns RESULT_OK with one boolean extra per box, "r0" to "r7", and the
 * label under "str". The exclusion comes from two listeners working together: radio0's own
 * listener and the shared onCheckedChanged.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class RepeatChoiceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	@ViewInject(click = "back",id = R.id.title_left)
	private ImageView title_left;
	@ViewInject(click = "back",id = R.id.title_right)
	private ImageView title_right;
	@ViewInject(id = R.id.title_mid)
	private TextView title;
	@ViewInject(click = "back",id = R.id.title_right1)
	private TextView title_right1;
	@ViewInject(id = R.id.radio0)
	private CheckBox radio0;
	@ViewInject(id = R.id.radio1)
	private CheckBox radio1;
	@ViewInject(id = R.id.radio2)
	private CheckBox radio2;
	@ViewInject(id = R.id.radio3)
	private CheckBox radio3;
	@ViewInject(id = R.id.radio4)
	private CheckBox radio4;
	@ViewInject(id = R.id.radio5)
	private CheckBox radio5;
	@ViewInject(id = R.id.radio6)
	private CheckBox radio6;
	@ViewInject(id = R.id.radio7)
	private CheckBox radio7;
	
	public void back(View v){
		switch (v.getId()) {
		case R.id.title_left:  
			finish();
			break;     
		case R.id.title_right1:
			// Each checked box adds its text and a comma, in box order; for example, boxes with
			// texts A and C checked give "A,C,".
			StringBuffer sb=new StringBuffer();
			sb.append(radio0.isChecked()?radio0.getText().toString()+",":"")
			.append(radio1.isChecked()?radio1.getText().toString()+",":"")
			.append(radio2.isChecked()?radio2.getText().toString()+",":"")
			.append(radio3.isChecked()?radio3.getText().toString()+",":"")
			.append(radio4.isChecked()?radio4.getText().toString()+",":"")
			.append(radio5.isChecked()?radio5.getText().toString()+",":"")
			.append(radio6.isChecked()?radio6.getText().toString()+",":"")
			.append(radio7.isChecked()?radio7.getText().toString()+",":"");
			// Every checked box adds at least a comma, so an empty buffer means none is checked.
			if (sb.length()==0) {
				toastShow(R.string.please_choice_noticetime);
			} else {
				// subSequence drops the trailing comma, turning "A,C," into "A,C"; the length is
				// at least one here, so the end index is valid.
				setResult(RESULT_OK, 
						new Intent()
						.putExtra("r0", radio0.isChecked())
						.putExtra("r1", radio1.isChecked())
						.putExtra("r2", radio2.isChecked())
						.putExtra("r3", radio3.isChecked())
						.putExtra("r4", radio4.isChecked())
						.putExtra("r5", radio5.isChecked())
						.putExtra("r6", radio6.isChecked())
						.putExtra("r7", radio7.isChecked())
						.putExtra("str", sb.subSequence(0, sb.length()-1)));
				finish();
			}
			break;
		}
	}
	
	
	@Override
	protected void initComponentBase() {
		setContentView(R.layout.activity_repeatchoice);
		initView();
	}

	private void initView() {
		title.setText(R.string.repeatchoice);
		title_right1.setVisibility(View.VISIBLE);
		title_right1.setText(R.string.choice);
		// radio0 excludes all other choices
		radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking the others calls onCheckedChanged with isChecked false, which leaves
				// radio0 alone, so the two listeners do not fight.
				if (radio0.isChecked()) {
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
					radio4.setChecked(false);
					radio5.setChecked(false);
					radio6.setChecked(false);
					radio7.setChecked(false);
				}
			}
		});
		// The other seven boxes share the activity as their listener.
		radio1.setOnCheckedChangeListener(this);
		radio2.setOnCheckedChangeListener(this);
		radio3.setOnCheckedChangeListener(this);
		radio4.setOnCheckedChangeListener(this);
		radio5.setOnCheckedChangeListener(this);
		radio6.setOnCheckedChangeListener(this);
		radio7.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking any of radio1 to radio7 clears radio0; unchecking one (as radio0 does) leaves it.
		if (isChecked)
			radio0.setChecked(false);
	}

}
