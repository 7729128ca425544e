/*
 * Drives the Facebook and Google buttons on GuestActivity. The test captures the intent each
 * button starts, builds the success result that screen would return, and delivers it with
 * receiveResult. For Facebook, the SDK executor is swapped for a list so background tasks are only
 * collected. The test finds the Graph /me request among those tasks and answers it by calling its
 * callback. Both tests then wait for LoginSyncActivity to start and read the posted login params
 * from the server's request log.
 */
package com.leaf.app.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.leaf.app.AppTest;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Log in with Facebook or Google. Their sign-in screens can't reach Facebook or Google here, so the test hands
 * the app the result each SDK's screen returns (and, for Facebook, the answer of Graph /me); from there the app's
 * own code posts to the server replacement, which logs in the seeded user with that social id.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends AppTest {

	@Test
	public void logsInWithFacebook() throws Exception {
		// The SDK's background work (app events, settings, Graph requests) is held here instead of going out.
		final ArrayList<Runnable> facebookTasks = new ArrayList<Runnable>();
		// The executor is saved so finally can restore it; it is set on FacebookSdk, so leaving
		// the list in place would reach later tests.
		Executor sdkExecutor = FacebookSdk.getExecutor();
		// facebookTasks::add is an Executor that only stores tasks, so none runs unless the test
		// runs it.
		FacebookSdk.setExecutor(facebookTasks::add);
		try {
			logInWithFacebook(facebookTasks);
		} finally {
			FacebookSdk.setExecutor(sdkExecutor);
		}
	}

	private void logInWithFacebook(ArrayList<Runnable> facebookTasks) throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners() && guest.findViewById(R.id.fbloginbtn).hasOnClickListeners());
		guest.findViewById(R.id.fbloginbtn).performClick();

		Intent login = Shadows.shadowOf(guest).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
		// The request is taken from the started intent so the token result answers the same login
		// the app began.
		LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
		// The token expires 3600000 ms, one hour, from now. Its user id fb-carol-1 must match the
		// id in the Graph answer below and the fbuserid checked at the end.
		AccessToken token = new AccessToken("fbtoken4carol", FacebookSdk.getApplicationId(), "fb-carol-1",
				Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
				new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
		Bundle result = new Bundle();
		result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));
		// RESULT_OK with the result under RESULT_KEY is what the login screen returns on success.
		Shadows.shadowOf(guest).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(result));

		// the app asks Graph for the profile; Facebook's answer is handed to the request's callback
		GraphRequest me = null;
		// If several Graph tasks are queued, the last one found wins. If none is found, me stays
		// null and the path check below throws NullPointerException.
		for (Runnable task : facebookTasks) {
			AsyncTask<?, ?, ?> t = asyncTaskOf(task);
			// Only the first request of the batch is taken.
			if (t instanceof GraphRequestAsyncTask) me = ((GraphRequestAsyncTask) t).getRequests().get(0);
		}
		assertEquals("me", me.getGraphPath());
		assertEquals("id,name,email,gender,last_name,first_name", me.getParameters().getString("fields"));
		// The callback runs on the test thread with a response built from this JSON, as if Graph
		// had answered.
		me.getCallback().onCompleted(new GraphResponse(me, null, "", new JSONObject().put("id", "fb-carol-1")
				.put("name", "Carol").put("first_name", "Carol").put("last_name", "Wong").put("email", "carol@northwind.example")));

		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginSyncActivity.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		// lastRequest gives the params of the latest post to that endpoint, so earlier attempts do
		// not interfere.
		JSONObject post = lastRequest("user/fb-login-v2");
		assertEquals("fb-carol-1", post.getString("fbuserid"));
		assertEquals("fbtoken4carol", post.getString("accesstoken"));
	}

	@Test
	public void logsInWithGoogle() throws Exception {
		final GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
		waitFor(() -> guest.findViewById(R.id.loginbtn).hasOnClickListeners() && guest.findViewById(R.id.gloginbtn).hasOnClickListeners());
		guest.findViewById(R.id.gloginbtn).performClick();

		Intent signIn = Shadows.shadowOf(guest).getNextStartedActivity();
		assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
		// what SignInHubActivity returns on success (GoogleSignInAccount's own factory, as the SDK builds it)
		GoogleSignInAccount account = GoogleSignInAccount.zaa("google-carol-1", "google-id-token-carol", "carol@northwind.example",
				"Carol", "Carol", "Wong", null, System.currentTimeMillis() / 1000 + 3600, "google-carol-1", Collections.emptySet());
		// The account above expires one hour on, in seconds (now / 1000 + 3600), and carries the
		// id token later checked as accesstoken.
		Shadows.shadowOf(guest).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

		waitFor(() -> Shadows.shadowOf(guest).peekNextStartedActivity() != null);
		assertEquals(LoginSyncActivity.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		JSONObject post = lastRequest("user/google-login");
		assertEquals("google-carol-1", post.getString("googleuserid"));
		assertEquals("google-id-token-carol", post.getString("accesstoken"));
	}

	/** the AsyncTask behind the runnable that AsyncTask.executeOnExecutor hands its executor (its FutureTask) */
	private static AsyncTask<?, ?, ?> asyncTaskOf(Runnable r) throws Exception {
		// Only the runnable's own class is scanned, not its superclasses. The first field of a
		// type assignable to AsyncTask is returned, and null if there is none, as for plain SDK
		// runnables.
		for (Field f : r.getClass().getDeclaredFields()) {
			if (AsyncTask.class.isAssignableFrom(f.getType())) {
				// setAccessible lets the field be read whatever its access modifier.
				f.setAccessible(true);
				return (AsyncTask<?, ?, ?>) f.get(r);
			}
		}
		return null;
	}

	private static JSONObject lastRequest(String endpoint) throws Exception {
		// Every request is scanned, so found ends as the last match. It stays null if the endpoint
		// never appears, and the caller's getString then throws.
		JSONObject found = null;
		for (JSONObject r : CloudServer.state().requests) {
			if (r.getString("endpoint").equals(endpoint)) found = r.getJSONObject("params");
		}
		return found;
	}
}
