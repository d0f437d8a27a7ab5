/*
 * Shows an activation-mode dialog with four toggles whose changes take effect at once. The main
 * switch starts or stops TaskbarService. The other toggles write a boolean to the private
 * "taskbar" preferences and then restart that service. The preferences object is opened in
 * onCreate and shared with the inner listener, so the listener works only after the dialog has
 * been created. The status toggle gates the trigger and left toggles: while it is on, they are
 * disabled.
 */
package com.smart.taskbar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.smart.taskbar.R;
import com.smart.taskbar.TaskbarService;

public class activateMode extends AlertDialog implements android.content.DialogInterface.OnClickListener{
	private Context mContext;
	private SharedPreferences settings;
	private ToggleButton mToggle;
	private ToggleButton mLeft;
	private ToggleButton mStatus;
	private ToggleButton mTrigger;
	
	public activateMode(Context context) {
		super(context);
		mContext=context;
		setTitle("Activation Mode");
		LayoutInflater li=getLayoutInflater();
		View view=li.inflate(R.layout.activate_mode, null);
		this.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.ok), this);
		this.setView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = mContext.getSharedPreferences("taskbar", Context.MODE_PRIVATE);
		mToggle=(ToggleButton)this.findViewById(R.id.taskswitch);
		mTrigger=(ToggleButton)this.findViewById(R.id.trigger);
		mStatus=(ToggleButton)this.findViewById(R.id.toggle_statusBar);
		mLeft=(ToggleButton)this.findViewById(R.id.leftswitch);
		
		// The checked states are set before any listener is attached, so restoring them does not
		// start, stop or restart the service. The main switch always opens checked, whatever the
		// service's state.
		mToggle.setChecked(true);
		mLeft.setChecked(settings.getBoolean("left", true));
		mTrigger.setChecked(settings.getBoolean("trigger", false));
		mStatus.setChecked(settings.getBoolean("status",false));
		mStatus.setEnabled(true);
		// With status on, the side options are disabled, matching what the status toggle does when
		// it is changed while the dialog is open.
		if(!settings.getBoolean("status", false))
		{
			mTrigger.setEnabled(true);
			mLeft.setEnabled(true);
		}
		else
		{
			mTrigger.setEnabled(false);
			mLeft.setEnabled(false);
		}
		
		toggleListener listener=new toggleListener();
		mToggle.setOnCheckedChangeListener(listener);
		mLeft.setOnCheckedChangeListener(listener);
		mTrigger.setOnCheckedChangeListener(listener);
		mStatus.setOnCheckedChangeListener(listener);
		
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// the OK button only closes the dialog
	}

	private class toggleListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor editor=settings.edit();
			
			switch(buttonView.getId())
			{
			case R.id.taskswitch:
				if(isChecked)
				{
					mContext.startService(new Intent(mContext,TaskbarService.class));
					// When the service is switched back on, trigger and left become usable again
					// only if status is off.
					mTrigger.setEnabled(!mStatus.isChecked());
					mStatus.setEnabled(true);
					mLeft.setEnabled(!mStatus.isChecked());
				}
				else
				{
					mContext.stopService(new Intent(mContext,TaskbarService.class));
					mTrigger.setEnabled(false);
					mStatus.setEnabled(false);
					mLeft.setEnabled(false);
				}
				break;
			case R.id.trigger:
				// The toggle is compared with the service's static field, not the stored
				// preference, so nothing is written or restarted when it already matches
				// TaskbarService.triggerSide.
				if(TaskbarService.triggerSide!=isChecked)
				{
					editor.putBoolean("trigger", isChecked);
					// commit writes synchronously, so the new value is stored before the service
					// is stopped and started again.
					editor.commit();
					mContext.stopService(new Intent(mContext,TaskbarService.class));
					mContext.startService(new Intent(mContext,TaskbarService.class));
				}
				break;
			case R.id.leftswitch:
				if(TaskbarService.isLeftEnabled!=isChecked)
				{
					editor.putBoolean("left", isChecked);
					editor.commit();
					mContext.stopService(new Intent(mContext,TaskbarService.class));
					mContext.startService(new Intent(mContext,TaskbarService.class));
				}
				break;
			case R.id.toggle_statusBar:
				// Here the stored preference is the reference, so re-selecting the stored state
				// leaves the service untouched.
				if(settings.getBoolean("status", false)!=isChecked)
				{
					editor.putBoolean("status", isChecked);
					editor.commit();
					if(isChecked)
					{
						mTrigger.setEnabled(false);
						mLeft.setEnabled(false);
					}
					else
					{
						mTrigger.setEnabled(true);
						mLeft.setEnabled(true);
					}
					mContext.stopService(new Intent(mContext,TaskbarService.class));
					mContext.startService(new Intent(mContext,TaskbarService.class));
				}
				break;
			default:
				break;
			}
			
		}
		
	}
}
