/*
 * Collects three things, an action intent, an icon bitmap and a label, and writes them to the
 * database. The action comes from a two-step handshake in onActivityResult: the chosen
 * shortcut-maker component is started for a result that carries the shortcut intent, its name and
 * an icon. The icon can also be replaced by any image picked through the chooser. In edit mode
 * onCreate fills the same fields from the stored row. save then either updates that row or adds a
 * new one, broadcasts a change and finishes.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * Builds a custom action: a shortcut picked the way a launcher picks one, an icon and a label. It
 * is saved as an apps row of type 1 (dbInstance.addCustom), or updates row "mid" when "isEdit" is
 * set.
 */
public class buildAction extends Activity implements View.OnClickListener {
	/**
	 * These request codes route the three kinds of result in onActivityResult.
	 */
	private final int REQUEST_PICK_SHORTCUT = 1;
	private final int REQUEST_CREATE_SHORTCUT = 2;
	private final int REQUEST_PICK_ICON = 3;

	private ImageView actionImage, iconImage;
	private TextView actionText;
	private EditText label;
	private Intent action;
	private Bitmap icon;
	/**
	 * Package stored with the row; it is set from the picked component, the shortcut's component,
	 * or this app.
	 */
	private String pkgName;
	private boolean isEdit = false;
	private int mId = -1;
	private dbInstance db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.buildaction));
		setContentView(R.layout.buildaction);
		db = dbInstance.getInstance(this);

		actionImage = (ImageView) findViewById(R.id.buildImageID);
		actionText = (TextView) findViewById(R.id.buildRowText);
		iconImage = (ImageView) findViewById(R.id.iconImageID);
		label = (EditText) findViewById(R.id.labelRowText);
		((Button) findViewById(R.id.buildRowButton)).setOnClickListener(this);
		((Button) findViewById(R.id.iconRowButton)).setOnClickListener(this);
		((Button) findViewById(R.id.creatCustom)).setOnClickListener(this);
		((Button) findViewById(R.id.quitCustom)).setOnClickListener(this);

		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			mId = getIntent().getIntExtra("mid", -1);
			// Rows are read as 1 package, 2 intent URI, 3 label, 6 icon blob.
			Cursor cur = db.getAppById(mId);
			if (cur.moveToFirst()) {
				try {
					pkgName = cur.getString(1);
					// setAction also copies the stored label into the edit field.
					setAction(Intent.getIntent(cur.getString(2)), cur.getString(3));
					byte[] data = cur.getBlob(6);
					if (data != null)
						setIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			cur.close();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buildRowButton:
			// The picker lists activities that answer ACTION_CREATE_SHORTCUT; the one chosen comes
			// back as the result intent.
			Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
			pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
			pick.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.action));
			startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
			break;
		case R.id.iconRowButton:
			Intent image = new Intent(Intent.ACTION_GET_CONTENT);
			image.setType("image/*");
			startActivityForResult(Intent.createChooser(image, getResources().getString(R.string.selecticon)), REQUEST_PICK_ICON);
			break;
		case R.id.creatCustom:
			save();
			break;
		case R.id.quitCustom:
			finish();
			break;
		}
	}

	private void save() {
		// The action is checked before the label, so saving from an empty screen shows the error
		// toast.
		if (action == null) {
			Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (label.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.labeltext), Toast.LENGTH_SHORT).show();
			return;
		}
		byte[] bytes = null;
		if (icon != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Icons are stored as PNG bytes; with no icon, the blob column gets null.
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			bytes = out.toByteArray();
		}
		if (isEdit) {
			ContentValues value = new ContentValues();
			value.put("name", pkgName);
			value.put("class", action.toURI());
			value.put("label", label.getText().toString());
			value.put("drawable", bytes);
			db.updateAPP(value, mId);
		} else {
			db.addCustom(action.toURI(), bytes, pkgName, label.getText().toString());
		}
		// Other parts of the app learn of the new or changed row through this broadcast.
		sendBroadcast(new Intent("com.smart.taskbar.custom.added"));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty answer leaves the current action and icon as they were.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case REQUEST_PICK_SHORTCUT:
			// The picked activity creates the shortcut and answers with its intent.
			if (data.getComponent() != null)
				pkgName = data.getComponent().getPackageName();
			startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
			break;
		case REQUEST_CREATE_SHORTCUT:
			Intent shortcut = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (shortcut == null) {
				Toast.makeText(this, getResources().getString(R.string.applicationnotsupported), Toast.LENGTH_SHORT).show();
				return;
			}
			// Filled only if the pick gave no component: the shortcut's own package, or else this
			// app's.
			if (pkgName == null)
				pkgName = shortcut.getComponent() != null ? shortcut.getComponent().getPackageName() : getPackageName();
			setAction(shortcut, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			Bitmap bitmap = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			if (bitmap == null) {
				// A shortcut that names an icon resource instead of a bitmap is drawn from the
				// owner package's resources; any failure leaves the icon unchanged.
				Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
				if (res != null) {
					try {
						Resources r = getPackageManager().getResourcesForApplication(res.packageName);
						bitmap = toBitmap(r.getDrawable(r.getIdentifier(res.resourceName, null, null)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (bitmap != null)
				setIcon(bitmap);
			break;
		case REQUEST_PICK_ICON:
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// An image that cannot be decoded gives null and is ignored; any exception, such
				// as a failed open, shows the error toast.
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				if (picked != null)
					setIcon(picked);
			} catch (Exception e) {
				Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void setAction(Intent intent, String name) {
		action = intent;
		actionText.setText(name);
		// A null name keeps whatever label the user has already typed.
		if (name != null)
			label.setText(name);
	}

	private void setIcon(Bitmap bitmap) {
		icon = bitmap;
		iconImage.setImageBitmap(bitmap);
		actionImage.setImageBitmap(bitmap);
	}

	private Bitmap toBitmap(Drawable d) {
		// Drawables with no intrinsic size report -1, which createBitmap rejects. Clamping gives 1
		// × 1 in that case, while a 48 × 48 icon stays 48 × 48.
		int w = Math.max(d.getIntrinsicWidth(), 1), h = Math.max(d.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(bitmap));
		return bitmap;
	}
}
