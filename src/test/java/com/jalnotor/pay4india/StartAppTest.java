/*
 * Opens the launcher activity with preferences cleared, follows the intent it starts to Login, and
 * opens Login with it. It then prints each shown text view's text, or its hint in brackets when
 * the text is empty, and renders the window at 480 by 800 into target/start.png. Native graphics
 * mode lets draw put real pixels into the bitmap.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): the launcher opens; logged out it leads to Login, whose texts are printed and drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {
	@Test
	public void launcherLeadsToLogin() throws Exception {
		// The test expects Login to come next once the stored preferences are cleared.
		prefs().edit().clear().commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalnotor.pay4india");
		Activity main = open(MainActivity.class, launch);
		Intent login = next(main);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		Activity screen = open(Login.class, login);
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Measuring and laying out at exactly 480 by 800 gives the views their sizes; without it
		// they would draw at zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the stream; FileOutputStream throws if the target directory
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View v) {
		// isShown skips views hidden themselves or through an ancestor; a null hint prints as
		// "(null)".
		if (v instanceof TextView && v.isShown()) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			System.out.println("[screen] " + (t.length() > 0 ? t : "(" + h + ")"));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
