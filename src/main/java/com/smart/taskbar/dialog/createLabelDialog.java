/*
 * Creates or edits a label, a group row in dbInstance, from a name and an icon picked from a grid
 * of bundled drawables. The icon is stored as a number: zero-based grid item n is saved as n+1,
 * and the last item, the platform default app icon, is saved as 100. setArgs maps a stored number
 * back to its drawable. Calling setArgs with a row id puts the dialog into edit mode and fills in
 * that row, so OK then updates instead of inserting. Both insert and update are followed by
 * broadcasts that a label was added and that the dialog closed.
 */
package com.smart.taskbar.dialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.taskbar.R;
import com.smart.taskbar.dbInstance;

import java.util.ArrayList;

public class createLabelDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{
	private Context mContext;
	private EditText text;
	private ImageView iconHolder;
	private GridView mGrid;
	private Drawable icon;
	/**
	 * 100 marks the platform default icon. It is saved when no icon is chosen, and Cancel restores
	 * it.
	 */
	private int iconID = 100;
	private Button choose;
	/**
	 * -1 means no row is being edited. setArgs sets it, and it is reset after an update.
	 */
	private int _id=-1;
	private dbInstance db;
	private String TextContent;
	private boolean isEdit=false;
	private ArrayList<Drawable> list;
	
	public createLabelDialog(Context context) {
		super(context);
		mContext=context;
		setTitle("Create Label");
		LayoutInflater li=getLayoutInflater();
		View view=li.inflate(R.layout.create_label_dialog, null);
		this.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.ok), this);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), this);
		list = new ArrayList<Drawable>();
		this.setView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text=(EditText)this.findViewById(R.id.labelDialogEdit);
		// Starts as whatever the layout's image view shows, and is replaced when an icon is picked
		// or setArgs loads one.
		icon=((ImageView)findViewById(R.id.labelDialigImg)).getDrawable();
		iconHolder=(ImageView)findViewById(R.id.labelDialigImg);
		mGrid=(GridView)findViewById(R.id.GridView01);
		choose=(Button)findViewById(R.id.labelDialogBtnIcon);
		// The order of this list fixes the stored icon numbers: index i is saved as i+1, so the
		// first 23 entries map to 1..23 and the final default icon maps to 100. Reordering or
		// inserting entries changes the drawable that setArgs picks for a stored number.
		list.add(mContext.getResources().getDrawable(R.drawable.app));
		list.add(mContext.getResources().getDrawable(R.drawable.internet));
		list.add(mContext.getResources().getDrawable(R.drawable.media));
		list.add(mContext.getResources().getDrawable(R.drawable.setting));
		list.add(mContext.getResources().getDrawable(R.drawable.comm));
		list.add(mContext.getResources().getDrawable(R.drawable.game));
		list.add(mContext.getResources().getDrawable(R.drawable.office));
		list.add(mContext.getResources().getDrawable(R.drawable.recent));
		list.add(mContext.getResources().getDrawable(R.drawable.widget));
		list.add(mContext.getResources().getDrawable(R.drawable.icon10));
		list.add(mContext.getResources().getDrawable(R.drawable.icon11));
		list.add(mContext.getResources().getDrawable(R.drawable.icon12));
		list.add(mContext.getResources().getDrawable(R.drawable.icon13));
		list.add(mContext.getResources().getDrawable(R.drawable.icon14));
		list.add(mContext.getResources().getDrawable(R.drawable.icon15));
		list.add(mContext.getResources().getDrawable(R.drawable.icon16));
		list.add(mContext.getResources().getDrawable(R.drawable.icon17));
		list.add(mContext.getResources().getDrawable(R.drawable.icon18));
		list.add(mContext.getResources().getDrawable(R.drawable.icon19));
		list.add(mContext.getResources().getDrawable(R.drawable.icon20));
		list.add(mContext.getResources().getDrawable(R.drawable.icon21));
		list.add(mContext.getResources().getDrawable(R.drawable.icon22));
		list.add(mContext.getResources().getDrawable(R.drawable.icon23));
		list.add(mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
		ApplicationsAdapter myAdapter = new ApplicationsAdapter(mContext,list);
		choose.setOnClickListener(new buttonHandler());
		mGrid.setAdapter(myAdapter);
		mGrid.setOnItemClickListener(new imageChooseListener());
		// db is assigned only here, so setArgs, which queries it, works only after the dialog has
		// been created.
		db=dbInstance.getInstance(mContext);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which)
		{
			case DialogInterface.BUTTON_NEGATIVE:
				{
					// Clearing the fields and the edit state lets the same instance be reused for
					// a fresh create.
					text.setText("");
					iconID=100;
					if(isEdit)
						isEdit=false;
					iconHolder.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
					dismiss();
					break;
				}

			case DialogInterface.BUTTON_POSITIVE:
				{
					if(text.getText().length()==0)	//if user didn't input anything, do not insert into database
					{
						Toast toast=Toast.makeText(mContext, mContext.getResources().getString(R.string.nothing), Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						//finish all ContentValues and do the add or edit of an label
						ContentValues value=new ContentValues();
						value.put("icon", iconID);
						value.put("label", text.getText().toString());
						// isEdit and _id come from setArgs. After an update both are reset, so the
						// next OK inserts a new row unless setArgs is called again.
						if(!this.isEdit)
						{
							db.insertGroup(value);
						}
						else
						{
							db.updateGroup(value, _id);
							isEdit=false;
							_id=-1;
						}
						// Two broadcasts go out in this order: first that labels changed, then
						// that the dialog closed.
						Intent intent=new Intent("com.smart.taskbar.Label.Added");
						mContext.sendBroadcast(intent);
						intent=new Intent("com.smart.taskbar.dialogclosed");
						mContext.sendBroadcast(intent);
					}
					break;
				}
		}
	}
	
	/**
	 * Precondition: onCreate has run, since db, text and iconHolder are assigned there. A rowID of
	 * -1 changes nothing and leaves the dialog in its current mode. edit is stored as given, so
	 * passing false with a row id loads the row, but OK still inserts.
	 */
	public void setArgs(int rowID,boolean edit)
	{
		if(rowID!=-1)
		{
			this.isEdit=edit;
			_id=rowID;
			Cursor cur=db.getGroup(rowID);
			cur.moveToFirst();
			// Column 3 is read as the icon number and column 1 as the label text.
			iconID=cur.getInt(3);
			TextContent=cur.getString(1);
			cur.close();
			this.setTitle(mContext.getResources().getString(R.string.title_editlabel));
			text.setText(TextContent);
			
			// This is the inverse of imageChooseListener's mapping: numbers 1..23 select the
			// matching grid drawable, 100 selects the platform default, and any other number falls
			// back to the labeladd drawable.
			switch(iconID)
			{
			case 1:
				icon=mContext.getResources().getDrawable(R.drawable.app);
				break;
			case 2:
				icon=mContext.getResources().getDrawable(R.drawable.internet);
				break;
			case 3:
				icon=mContext.getResources().getDrawable(R.drawable.media);
				break;
			case 4:
				icon=mContext.getResources().getDrawable(R.drawable.setting);
				break;
			case 5:
				icon=mContext.getResources().getDrawable(R.drawable.comm);
				break;
			case 6:
				icon=mContext.getResources().getDrawable(R.drawable.game);
				break;
			case 7:
				icon=mContext.getResources().getDrawable(R.drawable.office);
				break;
			case 8:
				icon=mContext.getResources().getDrawable(R.drawable.recent);
				break;
			case 9:
				icon=mContext.getResources().getDrawable(R.drawable.widget);
				break;
			case 10:
				icon=mContext.getResources().getDrawable(R.drawable.icon10);
				break;
			case 11:
				icon=mContext.getResources().getDrawable(R.drawable.icon11);
				break;
			case 12:
				icon=mContext.getResources().getDrawable(R.drawable.icon12);
				break;
			case 13:
				icon=mContext.getResources().getDrawable(R.drawable.icon13);
				break;
			case 14:
				icon=mContext.getResources().getDrawable(R.drawable.icon14);
				break;
			case 15:
				icon=mContext.getResources().getDrawable(R.drawable.icon15);
				break;
			case 16:
				icon=mContext.getResources().getDrawable(R.drawable.icon16);
				break;
			case 17:
				icon=mContext.getResources().getDrawable(R.drawable.icon17);
				break;
			case 18:
				icon=mContext.getResources().getDrawable(R.drawable.icon18);
				break;
			case 19:
				icon=mContext.getResources().getDrawable(R.drawable.icon19);
				break;
			case 20:
				icon=mContext.getResources().getDrawable(R.drawable.icon20);
				break;
			case 21:
				icon=mContext.getResources().getDrawable(R.drawable.icon21);
				break;
			case 22:
				icon=mContext.getResources().getDrawable(R.drawable.icon22);
				break;
			case 23:
				icon=mContext.getResources().getDrawable(R.drawable.icon23);
				break;
			case 100:
				icon=mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
				break;
			default:
				icon=mContext.getResources().getDrawable(R.drawable.labeladd);
				break;
			}
			iconHolder.setImageDrawable(icon);
		}
	}
	
	class buttonHandler implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each press of the choose button shows the icon grid if it is hidden and hides it
			// otherwise.
			if(mGrid.getVisibility()==GridView.GONE)
				mGrid.setVisibility(GridView.VISIBLE);
			else
				mGrid.setVisibility(GridView.GONE);
		}
	}
	
	private class imageChooseListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// For ArrayAdapter the id equals the position. Tapping the tenth cell (id 9) gives
			// iconID 10, which is icon10. The 24th cell (id 23), the default icon, gives 24, which
			// is replaced by 100.
			iconID=((int)id)+1;
			if(iconID==24)
				iconID=100;
			icon=list.get((int)id);
			iconHolder.setImageDrawable(icon);
			// The grid closes after a pick; the choose button reopens it.
			mGrid.setVisibility(GridView.GONE);
		}
	}
	
	private class ApplicationsAdapter extends ArrayAdapter<Drawable> {

	        public ApplicationsAdapter(Context context, ArrayList<Drawable> apps) {
	            // The base class never inflates layout resource 0, because getView is overridden.
	            super(context, 0, apps);
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (convertView == null) {
	                LayoutInflater inflater = (LayoutInflater)
	                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                // A view is inflated only when none is recycled; a recycled cell is just given
	                // a new image.
	                convertView = inflater.inflate(R.layout.application, parent, false);
	            }

	            TextView textView = (TextView) convertView.findViewById(R.id.label);
	            // The icon is set as the top compound drawable of the label TextView; no text is
	            // set.
	            textView.setCompoundDrawablesWithIntrinsicBounds(null, this.getItem(position), null, null);

	            return convertView;
	        }
	    }
}
