package com.smart.taskbar;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists directories starting at the SmartTaskbar backup folder on external storage; picking a
 * file asks for confirmation and then restores the database from that file on a background thread.
 */
public class FileBrowser extends ListActivity {

	private File currentPath;

	/* Stores the selected file */
	private String selectedFile;

	/* Stores all files in the current dir to later display */
	private ArrayList<String> fileList;

	/* Adapter */
	private ArrayAdapter<String> listAdapter;

	/* Debug messages */
	private final boolean DEBUG = false;

	private Context mContext;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Set the initial path */
		currentPath = new File(Environment.getExternalStorageDirectory() + "/SmartTaskbar");

		/* Initialize the array */
		fileList = new ArrayList<String>();

		mContext = getApplicationContext();

		// Shows a message and calls finish() when TaskbarService.allApp is false.
		if (!TaskbarService.allApp) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.protext),
					Toast.LENGTH_LONG).show();
			finish();
		}

		// Shows a message and calls finish() while TaskbarView.isUpdating is set.
		if (TaskbarView.isUpdating) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.backup_refresh),
					Toast.LENGTH_LONG).show();
			finish();
		}

		/* Initialize the ArrayAdapter */
		listAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, fileList);

		/* Set the ListAdapter */
		setListAdapter(listAdapter);

		// browseTo throws when the start path is neither a directory nor a file, so a missing
		// folder shows the sdcard message and closes the activity.
		try {
			browseTo(currentPath);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.restore_unable_open_sdcard),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		getListView().setTextFilterEnabled(true);

	}

	/**
	 * Directories are made canonical before being shown, so a ".." step collapses into the parent
	 * path. Files are stored in selectedFile and open the confirm dialog. Anything else throws
	 * IOException.
	 */
	private void browseTo(final File newPath) throws IOException {
		if (newPath.isDirectory()) {
			this.currentPath = newPath.getCanonicalFile();
			this.setTitle(getString(R.string.app_name) + "::" + this.currentPath);
			this.fill(this.currentPath);
			logi("Into directory: " + currentPath.getCanonicalPath());
		} else { 
			if (newPath.isFile()) {
				logi("Select a file, confirm...");
				this.selectedFile = newPath.getCanonicalPath();
				showConfirmDialog().show();
			} else {
				throw new IOException();
			}
		}
	}

	private void fill(final File file) {
		this.fileList.clear();
		// Every directory gets a ".." entry except one named exactly "sdcard".
		if(file.getName().compareTo("sdcard") != 0)
			this.fileList.add("..");

		final String[] tmpList = file.list();
		// list() returns null for unreadable directories
		if (tmpList != null) {
			// Walks list() from the end, so entries appear in reverse of the order list() returns.
			// Hidden names starting with "." are left out.
			for (int pos = tmpList.length-1; pos >= 0; pos--) {
				// reject the files starting with '.'
				if(!tmpList[pos].startsWith("."))
					this.fileList.add(tmpList[pos]);
			}
		}
		this.listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {

		// The child path is joined as a string. A ".." entry is resolved later by getCanonicalFile
		// in browseTo.
		File filePath = new File(this.currentPath.getAbsolutePath()
				+ '/' + this.fileList.get(position));

		// A failed click is only logged, and the list stays as it was.
		try {
			this.browseTo(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 1 means the import succeeded and 16 means it failed. Both close the progress dialog
	 * and the activity.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.cancel();
				Toast.makeText(getApplicationContext(),
						mContext.getResources().getString(R.string.restore_ok),
						Toast.LENGTH_LONG).show();
				// Stopping and then starting TaskbarService makes it start again after the import.
				stopService(new Intent(mContext, TaskbarService.class));
				// The new bar loads its app list, which outlives the service, from the restored rows.
				TaskbarView.mApplications = null;
				startService(new Intent(mContext, TaskbarService.class));
				finish();
				break;
			case 16:
				progressDialog.cancel();
				Toast.makeText(
						getApplicationContext(),
						mContext.getResources().getString(R.string.restore_bad),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
	};

	/**
	 * Function that displays a confirm dialog to load a file
	 */
	private AlertDialog showConfirmDialog() {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				progressDialog = ProgressDialog.show(
						FileBrowser.this,
						null,
						mContext.getResources().getString(R.string.restore_running),
						true);
				// The import runs off the UI thread. Its result goes back through myHandler,
				// because the dialog and toasts must be touched on the UI thread.
				Thread restore = new Thread(new Runnable() {

					public void run() {
						Log.d("restore", "start restore thread");
						DatabaseAssistant assistant = new DatabaseAssistant(
								getApplicationContext(),
								dbInstance.getInstance(getApplicationContext())
										.getSqlLiteDatabase(), selectedFile);
						if (assistant.importData()) {
							Log.d("restore", "restore has finished");
							Message restore_ok = new Message();
							restore_ok.what = 1;
							myHandler.sendMessage(restore_ok);
						} else {
							Message restore_bad = new Message();
							restore_bad.what = 16;
							myHandler.sendMessage(restore_bad);
							Log.e("restore", "restore err");
						}
						Thread.currentThread().interrupt();
					}
				});
				restore.start();
			}
		};

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(mContext.getResources().getString(
				R.string.filebroswer_text1));
		// Only the file name is shown, not the full canonical path.
		dialog.setMessage(new File(selectedFile).getName());
		dialog.setPositiveButton(
				mContext.getResources().getString(R.string.ok), okListener);
		dialog.setNegativeButton(
				mContext.getResources().getString(R.string.cancel), null);

		return dialog.create();
	}

	/**
	 * This function is used for debugging only.
	 * 
	 * @param msg
	 *            Is the message that will be shown if debugging is turned on
	 */
	private void logi(final String msg) {
		if (this.DEBUG) {
			System.out.println(msg);
		}
	}
}
