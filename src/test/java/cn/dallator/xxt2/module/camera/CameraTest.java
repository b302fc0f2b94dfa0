/*
 * Walks from the school list to a school's camera list to one camera, and checks that the camera
 * screen reports a connect timeout. A second test checks that a school without a registered device
 * shows a toast for a camera tile and starts no screen. Each next screen is built from the intent
 * the previous one started, taken with nextStarted.
 */
package cn.dallator.xxt2.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.camera.activity.A_Camera;
import cn.dallator.xxt2.module.camera.activity.A_CameraList;
import cn.dallator.xxt2.module.camera.activity.A_SchoolList;

public class CameraTest extends ServerTest {

	/** The officer's school list, its cameras, and one camera: no device answers, so it shows no picture. */
	@Test
	public void cameraScreenOpensAndReportsNoPicture() throws Exception {
		nextStarted(login("13800000004", "123456"));
		A_SchoolList schools = Robolectric.buildActivity(A_SchoolList.class).setup().get();
		schools.findViewById(R.id.act_cameralist_rl1).performClick();
		A_CameraList cameras = Robolectric.buildActivity(A_CameraList.class, nextStarted(schools)).setup().get();
		assertEquals("食堂门口", text(cameras, R.id.act_cameralist_tv3));
		cameras.findViewById(R.id.act_cameralist_rl3).performClick();
		A_Camera camera = Robolectric.buildActivity(A_Camera.class, nextStarted(cameras)).setup().get();

		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.a_camera_playsurface);
		// Robolectric never creates the surface, so the test calls surfaceCreated on each
		// registered callback itself. That is what starts the camera screen's connection attempt.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Polls the link-state text until it shows the timeout message, then checks that the view
		// is visible.
		waitFor(() -> "connect timeout!".equals(text(camera, R.id.a_camera_linkstate)));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.a_camera_linkstate).getVisibility());
	}

	/** A school without a registered device: its camera tiles open nothing. */
	@Test
	public void unregisteredCameraOpensNothing() throws Exception {
		// No login here: this path needs no account, so the school list is opened directly.
		A_SchoolList schools = Robolectric.buildActivity(A_SchoolList.class).setup().get();
		schools.findViewById(R.id.act_cameralist_rl2).performClick();
		A_CameraList cameras = Robolectric.buildActivity(A_CameraList.class, nextStarted(schools)).setup().get();
		cameras.findViewById(R.id.act_cameralist_rl1).performClick();
		assertEquals("设备未登记", ShadowToast.getTextOfLatestToast());
		// A null next intent means the tap started no screen.
		assertNull(shadowOf(cameras).getNextStartedActivity());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
