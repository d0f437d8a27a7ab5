/*
 * Title-less activity that shows a single app widget, whose id arrives as the "widgetID" extra of
 * the launching intent. onCreate inflates the layout, creates an AppWidgetHost and adds the
 * widget's view to the mylockscreen frame. onResume and onPause start and stop the host listening,
 * so the widget gets updates only while visible. If the id no longer resolves to a widget, its
 * stored entry is deleted, a "com.smart.taskbar.widget.Added" broadcast goes out and the activity
 * finishes.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class widgetViewer extends Activity {

    
    AppWidgetManager mAppWidgetManager;
    
    AppWidgetHost host;
    AppWidgetProviderInfo info;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateLayout();
        // The host must exist before onResume calls startListening.
        host = new AppWidgetHost(this,1000);
        
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        Intent intent = getIntent();
        completeAddAppWidget(intent);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        host.startListening();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	host.stopListening();
    }
    
    private void updateLayout(){
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(inflateView(inflater));
    }
    
    protected View inflateView(LayoutInflater inflater){
        return inflater.inflate(R.layout.widgetview, null);
    }
     
    private void completeAddAppWidget(Intent data){        
        // A missing extra gives -1.
        int appWidgetId =  data.getExtras()
                .getInt("widgetID", -1);     
		
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		if (appWidgetInfo == null) {
			Toast toast = Toast.makeText(this, "Somehint went wrong. Launching a previously deleted widget?", Toast.LENGTH_LONG);
			toast.show();
			// Removes the stale entry and broadcasts so listeners can refresh their widget lists.
			dbInstance.getInstance(getApplicationContext()).deleteWidgetByID(appWidgetId);
			sendBroadcast(new Intent("com.smart.taskbar.widget.Added"));
			finish();
		} else {
			int width = appWidgetInfo.minWidth;
	        int height = appWidgetInfo.minHeight;

	        Resources r = getResources();
	        int actualWidth = r.getDimensionPixelSize(R.dimen.cell_width);
	        int actualHeight = r.getDimensionPixelSize(R.dimen.cell_height);
	        int smallerSize = Math.min(actualWidth, actualHeight);
	        // Rounds the widget's minimum size to whole cells: with minWidth 100, cell width 80
	        // and cell height 100 (smaller size 80), width is (100+80)/80 = 2 cells, or 160;
	        // minHeight 40 gives (40+80)/80 = 1 cell, or 100.
	        width = ((width + smallerSize) / smallerSize) * actualWidth;
	        height = ((height + smallerSize) / smallerSize) * actualHeight;
	        
	        FrameLayout f=(FrameLayout) findViewById(R.id.mylockscreen);
	    	f.addView(attachWidget(host.createView(this,appWidgetId,appWidgetInfo),width, height));
	    	
	    	f.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Untagged clicks close the viewer and, when the TaskbarService flags allow,
					// broadcast "com.smart.taskbar.show" to bring the taskbar back.
					if (v.getTag() == null) {
						finish();
						if ((!TaskbarService.hasHome || !TaskbarService.useHome) && TaskbarService.reopen) {
							Intent intent = new Intent("com.smart.taskbar.show");
							sendBroadcast(intent);
						}
					} else if (v.getTag().equals("widget")) {
						
					}
				}
	    	});
		}
    }
    
    private AppWidgetHostView attachWidget(AppWidgetHostView w, int width, int height) {              
    	// Converts to pixels by display density and rounds to the nearest pixel: 160 at density
    	// 1.5 gives 240.5, which truncates to 240.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (width * getResources().getDisplayMetrics().density + 0.5f),
                (int) (height * getResources().getDisplayMetrics().density + 0.5f)); 
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return w;
    }
}
