/*
 * Builds the main activity with native graphics and makes it visible. It draws the window into
 * target/screen.png and prints each TextView's text and hint by walking the view tree depth-first.
 */
package com.appspot.sohguanh.IntervalRecorderAd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// Not a test: starts the app as the launcher does (mvn test -Dtest=Start), draws its screen into
// target/screen.png and prints the screen's labels.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// visible() attaches the window, so the decor view has a real width and height for the
		// bitmap.
		IntervalRecorder activity = Robolectric.buildActivity(IntervalRecorder.class).setup().visible().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the stream closes even if compress
		// throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printLabels(screen);
	}

	private static void printLabels(View view)
	{
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			// The hint is added in brackets only when one is set, e.g. an empty field prints as "
			// [hint]".
			System.out.println(text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
		{
			// Children are visited in layout order, so the labels print top to bottom within each
			// group.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printLabels(((ViewGroup) view).getChildAt(i));
		}
	}
}
