/*
 * A two-step first-run screen. The first press of either button hides step1 and shows step2. The
 * next press stores firstboot2 = true in the private "taskbar" preferences and closes the
 * activity.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class firstuse extends Activity implements View.OnClickListener {
	private LinearLayout view1, view2;
	private Button close, close2;
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstuse);

		close = (Button) findViewById(R.id.orderquitLabel);
		close2 = (Button) findViewById(R.id.orderquitLabel2);
		view1 = (LinearLayout) findViewById(R.id.step1);
		view2 = (LinearLayout) findViewById(R.id.step2);
		settings = getSharedPreferences("taskbar", MODE_PRIVATE);

		close.setOnClickListener(this);
		close2.setOnClickListener(this);

	}

	/**
	 * Both buttons share this handler, so which step to show depends on step1's visibility and not
	 * on which button was pressed.
	 */
	@Override
	public void onClick(View v) {

		if (view1.getVisibility() == View.VISIBLE) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
		} else {

			Log.d("taskbar", "done firstboot");
			SharedPreferences.Editor myeditor = settings.edit();
			myeditor.putBoolean("firstboot2", true);
			// commit writes the flag before finish.
			myeditor.commit();
			finish();
		}
	}
}
