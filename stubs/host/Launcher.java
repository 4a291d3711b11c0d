import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the Android device that hosts the app: it starts the backend stand-in, then the
 * app under Robolectric the way Android starts it (the manifest's application, then its launcher
 * activity), and prints what the first screen shows once it has settled.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) throws Exception {
		BackendServer.startProcess();
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// Wait until the screen has not changed for two seconds, at most 30
		String screen = "";
		for (int stable = 0, waited = 0; stable < 20 && waited < 300; waited++) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = describe(activity.getWindow().getDecorView(), "");
			stable = now.equals(screen) ? stable + 1 : 0;
			screen = now;
			Thread.sleep(100);
		}
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
		System.out.print(screen);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The texts of the shown views, a line each, and the rows of each list.
	 */
	private static String describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				text.append(indent).append("row ").append(i + 1).append(":\n");
				text.append(describe(adapter.getView(i, null, (ViewGroup) view), indent + "    "));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(describe(((ViewGroup) view).getChildAt(i), indent));
			}
		}
		return text.toString();
	}
}
