/*
 * Stand-in for the QR scanner screen MipcaActivityCapture (a camera device): the scanned text is typed
 * in and the button returns it as extra "result" with RESULT_OK.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvera.phonebus.R;

public class MipcaActivityCapture extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		final EditText text = (EditText) findViewById(R.id.scan_text);
		findViewById(R.id.scan_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
				finish();
			}
		});
	}
}
