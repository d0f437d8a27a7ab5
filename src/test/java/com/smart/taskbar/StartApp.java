/*
 * Starts the app as a device would, by running the launcher activity and then the service, and
 * opens the bar. It prints the visible text of the main screen and of the bar, along with its
 * tabs, apps and the state of its quick slots. Both screens are saved as PNG files under
 * target/screens. Native graphics mode is needed so that draw() paints real pixels into the
 * bitmaps.
 */
package com.smart.taskbar;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would: the launcher activity, then the service it
 * asked for, then opens the bar. Prints what both show and saves target/screens/main.png and
 * bar.png. Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		TaskbarActivity main = Robolectric.buildActivity(TaskbarActivity.class).setup().get();
		// Waits until the service is running and TaskbarView.mLabels is still null before reading
		// the main screen.
		idleUntil(() -> TaskbarService.isRunning && TaskbarView.mLabels == null);
		System.out.println("== Main screen");
		print(main.getWindow().getDecorView(), "  ");
		save(main.getWindow().getDecorView(), "main");

		TaskbarView bar = startService();
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		System.out.println("== Taskbar (open: " + bar.isShowing() + ")");
		System.out.print("  tabs:");
		for (LabelInfo l : TaskbarView.mLabels)
			System.out.print(" [" + l.Label + "]");
		System.out.println();
		GridView grid = (GridView) bar.findViewById(R.id.all_apps);
		System.out.print("  apps:");
		for (int i = 0; i < grid.getCount(); i++) {
			ApplicationInfo info = (ApplicationInfo) grid.getItemAtPosition(i);
			// Grid entries with no title are skipped, so only real apps are printed.
			if (info.title != null)
				System.out.print(" [" + info.title + "]");
		}
		System.out.println();
		System.out.print("  quick slots:");
		// Drawables loaded from the same resource share a ConstantState, so == finds the slots
		// that still show quickadd and prints them as empty.
		android.graphics.drawable.Drawable.ConstantState add = main.getResources().getDrawable(R.drawable.quickadd).getConstantState();
		for (int id : new int[] { R.id.add1, R.id.add2, R.id.add3, R.id.add4, R.id.add5 })
			System.out.print(((ImageView) bar.findViewById(id)).getDrawable().getConstantState() == add ? " [+ empty]" : " [app]");
		System.out.println();
		save(bar, "bar");
	}

	private void print(View v, String indent) {
		// A view that isn't VISIBLE is skipped along with its whole subtree, and every line
		// printed uses the same indent.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}

	private void save(View v, String name) throws Exception {
		// The views aren't laid out on a screen, so they are measured and placed at a fixed
		// 480×800 before drawing, to match the bitmap.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality argument of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + new File(dir, name + ".png").getPath());
	}
}
