package com.leaf.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.appsdk.LeafAppSDKManager;
import com.leaf.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SDK example (not part of the test run): a host app whose own Application (HostApplication)
 * calls LeafAppSDKManager.init; the host then checks its user's account, hands the session to the
 * SDK and opens WelcomeActivity. Prints the texts on screen and writes target/screen.png.
 *
 *   mvn -B test -Dtest=StartSdkHost [-Demail=alice@northwind.example]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostApplication.class, qualifiers = "w400dp-h700dp-xhdpi")
public class StartSdkHost extends AppTest {

	@Test
	public void host() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		final boolean[] opened = {false};
		LeafAppSDKManager.checkAccountAsync(app, System.getProperty("email", "alice@northwind.example"), "", "host-user-1",
				(result, userid, sessionid) -> {
					System.out.println("checkAccountAsync: " + result + " userid=" + userid);
					if (result == LeafAppSDKManager.CheckAccountResultEnum.Success) {
						LeafAppSDKManager.setUserIdSessionId(app, userid, sessionid);
						app.startActivity(new Intent(app, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					opened[0] = true;
				});
		waitFor(() -> opened[0]);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null) return;
		Activity screen = StartApp.open(started);
		runFor(3000);
		StartApp.show(StartApp.next(screen));
	}
}
