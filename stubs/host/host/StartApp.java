// The start command's host stand-in: brings the back end stand-in up, starts IMService as the
// device would (AndroidHost), launches the manifest's launcher activity under Robolectric and
// writes what the screen shows to target/start-screen.txt (its texts) and
// target/start-screen.png (a picture of it). Run it with: mvn test -Dtest=StartApp
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			AndroidHost.startIMService();
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			View root = activity.getWindow().getDecorView();
			// The screen is always measured and drawn at a fixed 480 by 800 pixels, whatever the
			// emulated display's size, while a device lays the window out to its own display.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			FileOutputStream png = new FileOutputStream("target/start-screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			PrintWriter texts = new PrintWriter("target/start-screen.txt", "UTF-8");
			texts.println(launcher.getName());
			writeTexts(root, texts);
			texts.close();
			System.out.println("Started " + launcher.getName() + "; screen in target/start-screen.png and target/start-screen.txt");
		} finally {
			server.stop();
		}
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			out.println(view.getClass().getSimpleName() + ": " + shown);
		} else if (!(view instanceof ViewGroup)) {
			out.println(view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				writeTexts(group.getChildAt(i), out);
			}
		}
	}
}
