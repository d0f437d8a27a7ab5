/*
 * Builds an alert dialog that shows the aboutdialog layout under the caller's title. It has an OK
 * button that only closes the dialog, and a second button whose clicks come back to this object's
 * onClick. That handler opens either the more activity or a fixed web address.
 */
package com.smart.taskbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class AboutDialog extends AlertDialog implements DialogInterface.OnClickListener {
	Context mContext;
	
	public AboutDialog(Context context, int msg){
		super(context);
		mContext = context;
		View mainView = getLayoutInflater().inflate(R.layout.aboutdialog, null);
		// With a null listener, OK only dismisses the dialog.
		setButton(mContext.getResources().getString(R.string.ok), (OnClickListener) null);
		setButton2(mContext.getResources().getString(R.string.more), this);
		setTitle(msg);
		setView(mainView);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!TaskbarService.isAmazon)
			mContext.startActivity(new Intent(mContext, more.class));
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.smart.taskbar&showAll=1"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
