/*
 * Shows the logged-in screen, whose one image button goes back to the previous screen. The
 * activity serves as its own click listener.
 */
package com.caltanex.laf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class LoggedIn extends Activity implements View.OnClickListener {
	private ImageButton btn_logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_logged_in);
		
		initViews();
	}

	public void initViews(){
		btn_logout = (ImageButton) findViewById(R.id.button5);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// The check compares object identity, so a click from any other view is ignored.
		if (v == btn_logout) {
			onBackPressed();
		}
		
	}
}
