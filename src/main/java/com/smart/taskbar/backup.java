/*
 * Exports the app's SQLite database to an XML file, named by a timestamp, on external storage.
 * onCreate shows a default filename and the current storage status. A receiver, registered only
 * between onResume and onPause, refreshes that status whenever media is mounted or removed. The
 * button re-checks storage and hands the database to DatabaseAssistant for export.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class backup extends Activity {
	private EditText filename;
	private Button backupBtn;
	private String mFilename;
	
	private BroadcastReceiver sdcardReceiver;
	private IntentFilter sdcardFilter;
	private TextView sdStatus;
	
	DatabaseAssistant backup;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Smart Taskbar - Backup Utility");
		setContentView(R.layout.backup);
		
		// finish() does not return early, so the rest of onCreate still runs and the
		// onResume/onPause receiver pairing is still kept.
		if(!TaskbarService.allApp) {
			Toast.makeText(this,getResources().getString(R.string.protext), Toast.LENGTH_SHORT).show();
			finish();
		}

		// Backup is refused while TaskbarView reports an update in progress.
		if(TaskbarView.isUpdating){
        	Toast.makeText(this, getResources().getString(R.string.backup_refresh), Toast.LENGTH_LONG).show();
        	finish();
        }
		
		filename = (EditText)findViewById(R.id.backupfilename);
		sdStatus = (TextView)findViewById(R.id.sdcardStatus);
		backupBtn = (Button) findViewById(R.id.backupBtn);
		
		fillFileName();
		
		//SD card state receiver
    	sdcardReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context ctx, Intent intent) {
    			checkSD();
    		}
        };
    		 
    	// All three media actions lead to the same checkSD refresh.
    	sdcardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    	sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
    	sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		
    	checkSD();
    	
	    backupBtn.setOnClickListener(new backupClicked());
	}
	
	 @Override
	 public void onResume(){
		super.onResume();
		// Registering here and unregistering in onPause keeps the calls paired, so the receiver is
		// active only while the activity is in the foreground.
		registerReceiver(sdcardReceiver, sdcardFilter);
	 }
	 
	 @Override
	 public void onPause(){
		super.onPause();
		unregisterReceiver(sdcardReceiver);
	 }
	

	private void fillFileName(){
        // Produces a 14-digit name from year down to seconds. The ".xml" suffix is added only at
        // export time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(Calendar.getInstance().getTime());
        
        mFilename=dateStr;
        
        if(Global.DEBUG)
        	Log.d("edwin","filename: "+mFilename);
        
        // The field only displays the name; the click handler uses mFilename, not this field's
        // text.
        filename.setText(mFilename);
	}
	
	private boolean checkSD(){
		String status = Environment.getExternalStorageState();
    	 
		// Only MEDIA_MOUNTED counts as present, so storage mounted read-only shows "Not Present".
		if(status.contentEquals(Environment.MEDIA_MOUNTED)){
    		sdStatus.setText("Present");
    		return true;
    	}else{
    		sdStatus.setText("Not Present");
    		return false;
    	}
	    
	}
	
	
	class backupClicked implements View.OnClickListener{
		public void onClick(View v) {
				if (Global.DEBUG)
				 	 Log.d("jerry","sdcard state changed");
				//only when SDcard is mounted , backup sqlite db to xml file 
				if (checkSD() ){
					// The suffix is added only on the mounted path, and finish() follows, so one
					// successful export adds ".xml" once.
					mFilename+=".xml";
					// The database comes from the shared dbInstance, not from a new dbAdapter.
					backup = new DatabaseAssistant(getApplicationContext(), dbInstance.getInstance(getApplicationContext()).getSqlLiteDatabase() , mFilename);				
	 				backup.exportData();
	 				
	 				Toast.makeText(getApplicationContext(),getResources().getString(R.string.backup_ok), Toast.LENGTH_LONG).show();	 				
	 				finish();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.backup_nosdcard), Toast.LENGTH_LONG).show();	 				
				}//end if
		}
	}
}
