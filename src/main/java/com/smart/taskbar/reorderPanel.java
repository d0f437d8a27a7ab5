/*
 * Lets the user reorder three panel sections, Topbar, Label and App List, whose 1-based positions
 * are stored in the default shared preferences as pos_topbar, pos_label and pos_applist. onCreate
 * turns those positions into an ordered list, and the row adapter's up and down buttons swap
 * neighbours in that list in place. Save writes each section's new index back and then restarts
 * TaskbarService.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class reorderPanel extends Activity {
	private ListView list;
	private Context mContext;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> mList;
	private Button save,back;
	private SharedPreferences settings;
	/**
	 * 1-based positions, defaulting to 1, 2 and 3, that onCreate overwrites from the preferences.
	 */
	private int topbar = 1,label=2,applist=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = getApplicationContext();
		topbar= settings.getInt("pos_topbar", 1);
		label = settings.getInt("pos_label", 2);
		applist = settings.getInt("pos_applist", 3);
				
		// Keys are positions, so reading keys 1 to 3 gives the names in display order. If two
		// preferences hold the same position, the later put wins and another slot reads null; a
		// position outside 1 to 3 likewise leaves a null slot.
		HashMap<Integer,String> map = new HashMap<Integer,String>();
		map.put(topbar, "Topbar");
		map.put(label, "Label");
		map.put(applist, "App List");
		
		mList = new ArrayList<String>();
		for(int x=0;x<3;x++){
			mList.add(map.get(x+1));
		}
		
		setContentView(R.layout.reorderpanel);
		setTitle("Smart Taskbar - Reorder Panel");
		
		adapter = new MyListAdapter(this, R.layout.orderrow, mList);
		list = (ListView)findViewById(R.id.orderstab);
		save = (Button)findViewById(R.id.saveorder);
		back = (Button)findViewById(R.id.quitlabel);
		
		buttonAction buttonListener = new buttonAction();
		save.setOnClickListener(buttonListener);
		back.setOnClickListener(buttonListener);
		list.setAdapter(adapter);
	}

    private class MyListAdapter extends ArrayAdapter<String> {
    	Context mContext;
        public MyListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.orderrow, parent, false);
            }
            
           TextView name = (TextView)convertView.findViewById(R.id.orderTextRow);
           name.setText(mList.get(position));
           // Rows 0 and 2 are the ends of the fixed three-row list, so the top row cannot move up
           // and the bottom row cannot move down.
           if(position==0){
        	   convertView.findViewById(R.id.up).setEnabled(false);
        	   convertView.findViewById(R.id.down).setEnabled(true);
           }else if(position==2){
        	   convertView.findViewById(R.id.up).setEnabled(true);
        	   convertView.findViewById(R.id.down).setEnabled(false);
           }else{
        	   convertView.findViewById(R.id.up).setEnabled(true);
        	   convertView.findViewById(R.id.down).setEnabled(true);
           }
           // Listeners are attached once per inflated row; after that, the tag only carries the
           // row's current position for orderBtnClicker to read.
           if (convertView.getTag() == null)
           {
        	   convertView.findViewById(R.id.up).setOnClickListener(new orderBtnClicker());
        	   convertView.findViewById(R.id.down).setOnClickListener(new orderBtnClicker());
           }
           convertView.setTag(position);
           return convertView;
        }
        
    }
    
    class buttonAction implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch( v.getId() ){
				case R.id.saveorder:
					// Each section's key gets its 1-based index. For example, [Label, Topbar, App
					// List] saves pos_label 1, pos_topbar 2 and pos_applist 3. A null slot matches
					// no name and writes nothing.
					for(int x=0; x < 3; x++){
					    SharedPreferences.Editor editor = settings.edit();
						if(mList.get(x).equals("Topbar")){
							editor.putInt("pos_topbar",x+1);
						}else if(mList.get(x).equals("Label")){
							editor.putInt("pos_label", x+1);
						}else if(mList.get(x).equals("App List")){
							editor.putInt("pos_applist", x+1);
						}
						editor.commit();
					}
					// commit has already stored the preferences synchronously, so the service is
					// stopped and started again with the new order in place.
					stopService(new Intent(mContext, TaskbarService.class));
					startService(new Intent(mContext, TaskbarService.class));
					finish();
					break;
				case R.id.quitlabel:
					finish();
					break;
			}
		}
		
	}
    
    /**
     * The button sits two levels below the row view, whose tag holds the row's position. Up swaps
     * that entry with the one above it, and down swaps it with the one below. For example, up on
     * row 1 of [Topbar, Label, App List] gives [Label, Topbar, App List], and notifyDataSetChanged
     * then redraws the rows and their button states.
     */
    class orderBtnClicker implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			String temp = mList.get(((Integer) ((ViewGroup)view.getParent().getParent()).getTag()).intValue());
			if(view.getId()==R.id.up){
				mList.set(((Integer) ((ViewGroup)view.getParent().getParent()).getTag()).intValue(),mList.get(((Integer) ((ViewGroup)view.getParent().getParent()).getTag())-1));
				mList.set(((Integer) ((ViewGroup)view.getParent().getParent()).getTag())-1,temp);
			}else{
				mList.set(((Integer) ((ViewGroup)view.getParent().getParent()).getTag()),mList.get(((Integer) ((ViewGroup)view.getParent().getParent()).getTag())+1));
				mList.set(((Integer) ((ViewGroup)view.getParent().getParent()).getTag())+1,temp);
			}
			adapter.notifyDataSetChanged();
		}
	}

}
