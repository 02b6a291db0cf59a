// Stand-in for the part of the Android host that the app relies on when it runs under
// Robolectric: a device creates IMService and hands its binder to every bindService call of the
// app's screens; here IMService is built with Robolectric and its binder registered with the
// ShadowApplication. Tests and the start command (StartApp) call it.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.zaltetix.playchat.services.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class AndroidHost {

	private AndroidHost() {
	}

	/** Creates IMService and lets every bindService of the app reach it. */
	public static IMService startIMService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, IMService.class);
		IMService service = Robolectric.buildService(IMService.class, intent).create().get();
		// Unbinding never reaches this service here, while Android calls onUnbind once its last
		// client unbinds.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, IMService.class), service.onBind(intent));
		return service;
	}
}
