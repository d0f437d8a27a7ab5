/*
 * Renames a widget row in dbInstance. setArgs loads the row's current name into the text field,
 * and OK writes the edited text back and broadcasts that widgets changed. The row id is kept
 * across instance-state save and restore under the key "_id".
 */
package com.smart.taskbar.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.smart.taskbar.R;
import com.smart.taskbar.dbInstance;

public class editWidgetDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{
	private EditText text;
	private String textContent;
	/**
	 * Stays -1 until setArgs or a restored state supplies a row.
	 */
	private long _id=-1;
	private Context mContext;
	private dbInstance db;
	
	public editWidgetDialog(Context context) {
		super(context);
		mContext=context;
		setTitle("Edit Widget Name");
		LayoutInflater li=getLayoutInflater();
		View view=li.inflate(R.layout.editwidget, null);
		this.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", this);
		this.setView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text=(EditText)this.findViewById(R.id.labelDialogEdit);
		
		db=dbInstance.getInstance(mContext);
		// A restored id is taken only when none has been set yet.
		if(this._id==-1 && savedInstanceState!=null)
			_id=savedInstanceState.getLong("_id");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which)
		{
			case DialogInterface.BUTTON_NEGATIVE:
				this.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
					ContentValues value=new ContentValues();
					value.put("label", text.getText().toString());
					// The update uses whichever _id is current, and the broadcast follows it.
					db.updateWidget(_id,value);
					mContext.sendBroadcast(new Intent("com.smart.taskbar.widget.Added"));
					this.dismiss();
				break;
		}
	}
	
	public void setArgs(long rowID)
	{
		// A negative rowID keeps the current _id, for example one restored in onCreate. Column 1
		// of the row supplies the name.
		if(rowID>-1)
			_id=rowID;
		Cursor cur=db.getWidget(_id);
		cur.moveToFirst();
		textContent=cur.getString(1);
		cur.close();
		text.setText(textContent);
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state=super.onSaveInstanceState();
		state.putLong("_id", _id);
		return state;
	}
}
