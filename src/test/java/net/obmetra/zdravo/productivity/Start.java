/*
 * Resolves the launcher activity through the package manager and fully sets it up. It then follows
 * the chain of started activities until the last one starts nothing, lets the main looper idle,
 * and dumps that screen as text and as a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package net.obmetra.zdravo.productivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, then each
 * activity it starts, until one stays. Prints the resumed activity and the texts on its screen and
 * writes a picture of the screen to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Limiting the query to this package means only the app's own launcher entry matches;
		// get(0) throws if there is none.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// The intent is made explicit, so the activity gets the same launch intent a device would
		// deliver.
		Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		Intent next;
		// Each call takes the intent queued by the current activity, so the loop stops at the
		// first activity that starts nothing; activities that keep starting each other would never
		// end it.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Runs posted main-thread work so the screen is final before it is read.
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Resumed activity: " + activity.getClass().getName());
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/screen.png");
	}

	/**
	 * An invisible view hides its whole subtree; non-empty texts are printed depth-first, indented
	 * by two spaces.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
