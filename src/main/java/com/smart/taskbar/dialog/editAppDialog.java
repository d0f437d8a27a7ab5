package com.smart.taskbar.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.taskbar.LabelInfo;
import com.smart.taskbar.R;
import com.smart.taskbar.TaskbarView;
import com.smart.taskbar.dbInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Edits which labels an app belongs to. Membership is a bitmask saved in the app row's "flags"
 * column.
 */
public class editAppDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{
	private ListView list;
	private int _id;//index into TaskbarView.mApplications
	/**
	 * Holds the app's label bits as edited. setArgs starts it from the app's mask, and each
	 * checkbox change sets or clears that row's bits.
	 */
	private int mask=0;
	private Context mContext;
	private LabelAdapter mAdapter;
	private ArrayList<LabelInfo> temp;//the mask is correct,do not re-process
	private dbInstance db;
	
	public editAppDialog(Context context) {
		super(context);
		mContext=context;
		setTitle(mContext.getResources().getString(R.string.manageapp));
		LayoutInflater li=getLayoutInflater();
		View view=li.inflate(R.layout.edit_app_dialog, null);
		this.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.ok), this);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), this);
		db=dbInstance.getInstance(mContext);
		this.setView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("taskbar","in OnCreate");
		// Restores the index saved in onSaveInstanceState.
		if(this._id==-1 || savedInstanceState!=null)
			_id=(int)savedInstanceState.getLong("_id");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which)
		{
		case DialogInterface.BUTTON_NEGATIVE:
			dismiss();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			ContentValues value=new ContentValues();
			
			value.put("flags", mask);
			// _id is a position in TaskbarView.mApplications. The database row id comes from that
			// entry.
			db.updateAPP(value, TaskbarView.mApplications.get(_id)._id);
			_id=-1;
			mask=0;
			Intent intent=new Intent("com.smart.taskbar.Mask.Added");
			mContext.sendBroadcast(intent);
			intent=new Intent("com.smart.taskbar.dialogclosed");
			mContext.sendBroadcast(intent);
			dismiss();
			break;
		}
	}
	
	public void setArgs(int rowID)
	{
		if(rowID>-1)
			_id=rowID;
		Log.d("taskbar","rowID: "+_id);
		mask=TaskbarView.mApplications.get(_id).mask;
		list=(ListView)this.findViewById(R.id.edit_app_tab_list);
		// The labels are cloned so that removing system labels does not change
		// TaskbarView.mLabels.
		temp=(ArrayList<LabelInfo>) TaskbarView.mLabels.clone();
		for(int x=0;x<temp.size();x++)	//get rid of the system labels
		{
			// Masks -1, -2 and 0 are removed and never get a row.
			if(temp.get(x).mask==-1 || temp.get(x).mask==-2 || temp.get(x).mask==0)
				temp.remove(x--);	//step back so the next element is not skipped
		}
		Collections.sort(temp,new compareApp());
		mAdapter=new LabelAdapter(mContext, temp);
		list.setAdapter(mAdapter);
		Log.d("taskbar","in setArgs");
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		Log.d("taskbar","in Dismiss");
		mask=0;
		mAdapter=null;
		this.temp=null;
		// dismiss drops the adapter and the list copy, so setArgs must run again before the next
		// showing.
		list.setAdapter(null);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Log.d("taskbar","in save instance");
		Bundle state=super.onSaveInstanceState();
		// Stored as a long and cast back to int when restored.
		state.putLong("_id", _id);
		return state;
	}
	
	private class LabelAdapter extends ArrayAdapter<LabelInfo>
	{
		
	    public LabelAdapter(Context context, ArrayList<LabelInfo> info) {
	       super(context, 0, info);
	    }
	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// A new row is inflated on every call, so the checkbox's tag is always empty here and
	    	// it gets a fresh listener.
	    	View mView=null;
	    	if(mView==null)
	    	{
				mView=((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_app_dialog_row, parent, false);
	    	}
	    	TextView text=(TextView)mView.findViewById(R.id.edit_app_dialog_app_name);
	    	CheckBox check=(CheckBox)mView.findViewById(R.id.edit_app_dialog_check);
	    	text.setText(temp.get(position).Label);
	    	
	    	if(check.getTag()==null)
	    		check.setOnCheckedChangeListener(new maskChangeHandler());
	    	// The tag is the position in temp. setChecked runs after the listener is attached; a
	    	// row drawn checked adds bits that mask already holds.
	    	check.setTag(position);
	    	// A row is checked only when all of the label's bits are in mask. For example, with
	    	// mask 0b0110, label 0b0100 is checked and label 0b0011 is not.
	    	check.setChecked((mask & temp.get(position).mask)==temp.get(position).mask);
	    	if(temp.get(position)._id!=1)	//not general group
	    	{
	    		if(temp.get(position).mask==-1 || temp.get(position).mask==-2)
	    		{
	    			check.setEnabled(false);
	    			text.setText(text.getText()+" (Default cannot change)");
	    			// A tag of -1 makes the listener ignore this checkbox.
	    			check.setTag(-1);
	    		}
	    		else
	    			check.setEnabled(true);
	    	}
	    	Log.d("taskbar","processing mLabel position: "+position);
	    	if(temp.get(position).mask==0)
	    		mView.setVisibility(View.GONE);
	    	else
	    		mView.setVisibility(View.VISIBLE);
	    	return mView;
	    }
	}
	
	class maskChangeHandler implements CompoundButton.OnCheckedChangeListener
	{ 

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//edit the mask content
			if((Integer)buttonView.getTag()>-1)
			{
				if(isChecked)
					mask|=temp.get((Integer)buttonView.getTag()).mask;
				else
					mask&=(~temp.get((Integer)buttonView.getTag()).mask);
			}
			Log.d("taskbar","mask is : "+mask);
		}
	
	}
	
	/**
	 * Orders labels by text, with mask-0 labels placed after the others.
	 */
	class compareApp implements Comparator<LabelInfo>
	{

		@Override
		public int compare(LabelInfo object1, LabelInfo object2) {
			String str1=object1.Label;
			String str2=object2.Label;
			
		
			if(object1.mask==0)	//the app is contained by only disabled label
				return 1;
			return str1.compareTo(str2);
		}
		
	}
	
}
