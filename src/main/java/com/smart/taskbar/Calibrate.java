/*
 * Runs a three-step touch calibration with the taskbar service stopped. Targets cal1, cal2 and
 * cal3 are shown one at a time, and each accepted touch records how far left of a fixed threshold
 * it landed. After the third touch, the mean offset divided by TaskbarService.scale is saved as
 * "point" in the "taskbar" preferences, and the service restarts. Leaving early also restarts the
 * service and finishes, so calibration starts over next time.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Calibrate extends Activity {

	/**
	 * p1, p2 and p3 are pixel offsets left of the threshold, set only by accepted touches.
	 */
	ImageView c1, c2, c3;
	float p1=0, p2=0, p3=0;
	SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibrate);	
		c1=(ImageView) findViewById(R.id.cal1);
		c2=(ImageView) findViewById(R.id.cal2);
		c3=(ImageView) findViewById(R.id.cal3);
		settings = getSharedPreferences("taskbar", MODE_PRIVATE);

		c1.setOnTouchListener(new readPoint());
		c2.setOnTouchListener(new readPoint());
		c3.setOnTouchListener(new readPoint());
		startCal1();
	}

	public void onResume() {
		super.onResume();
		// Clears isRunning together with stopping the service so the shared flag matches the
		// service state.
		stopService(new Intent(getApplicationContext(), TaskbarService.class));
		TaskbarService.isRunning=false;
	}

	public void onPause() {
		super.onPause();
		startService(new Intent(getApplicationContext(), TaskbarService.class));
		TaskbarService.isRunning=true;	
		finish();
	}

	private void startCal1(){
		c2.setVisibility(View.INVISIBLE);
		c3.setVisibility(View.INVISIBLE);
		return;
	}

	private void startCal2(){
		c2.setVisibility(View.VISIBLE);
		c1.setVisibility(View.INVISIBLE);
		c3.setVisibility(View.INVISIBLE);
		return;
	}

	private void startCal3(){
		c3.setVisibility(View.VISIBLE);
		c1.setVisibility(View.INVISIBLE);
		c2.setVisibility(View.INVISIBLE);
		return;
	}


	class readPoint implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("taskbar", "cal read: " +  event.getX());
			float x = event.getX();
			switch(v.getId()){
			case R.id.cal1:
				// The threshold is 24 scaled units plus half a pixel. Touches to its right are
				// ignored and the step does not advance. With scale 1.5 the threshold is 36.5, so
				// a touch at x=30 stores 6.5.
				if (x<=24*TaskbarService.scale+.5f) {
					p1=24*TaskbarService.scale+.5f-x;
					startCal2();}
				break;
			case R.id.cal2:
				if (x<=24*TaskbarService.scale+.5f) {
					p2=24*TaskbarService.scale+.5f-x;
					startCal3();}
				break;
			case R.id.cal3:
				if (x<=24*TaskbarService.scale+.5f) {
					p3=24*TaskbarService.scale+.5f-x;
					SharedPreferences.Editor editor = settings.edit();
					// Example: offsets 6, 9 and 3 px with scale 1.5 average to 6 px and save 4.0.
					editor.putFloat("point",(p1+p2+p3)/3/TaskbarService.scale);
					Log.d("taskbar", "calibration result: " + (p1+p2+p3)/3/TaskbarService.scale);					editor.commit();
					startService(new Intent(getApplicationContext(), TaskbarService.class));
					TaskbarService.isRunning=true;	
					finish();
				}
				break;
			}
			// Returning false leaves the touch unconsumed by this listener.
			return false;
		}
	}

}
