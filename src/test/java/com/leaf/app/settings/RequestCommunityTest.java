package com.leaf.app.settings;

import static com.leaf.app.settings.SettingsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.uiobject.AddressInputView;
import com.leaf.app.util.Settings;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Add a resident on the cloud's page; the cloud's "open app" notification that names the request screen (the settings row that
 * opens it is the flagship app's only): join a residential community nearby, or ask for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestCommunityTest extends AppTest {

	@Test
	public void joinsNearbyCommunityOrAsksForOne() throws Exception {
		State s = CloudServer.state();
		// a new user, in no group yet, who lives in Singapore
		s.users.add(new JSONObject().put("userid", 6).put("name", "Dan").put("legalname", "Dan Tan").put("email", "dan@example.com")
				.put("phonenumber", "+60121112222").put("password", "Dan#2024pass").put("id_country", 2));
		Robolectric.buildActivity(WelcomeActivity.class, logIn("dan@example.com", "Dan#2024pass")).setup();

		// none in his country: the app says so and closes the screen
		final RequestCommunityActivity none = openRequest("taman");
		assertEquals(none.getString(R.string.no_taman_nearby), answer());
		assertTrue(none.isFinishing());

		// in Malaysia, the seeded community is offered
		s.user(6).put("id_country", 1);
		final RequestCommunityActivity join = openRequest("taman");
		waitFor(() -> join.findViewById(R.id.form).getVisibility() == View.VISIBLE);
		assertEquals("Northwind Homes", ((Spinner) join.findViewById(R.id.tamanSpinner)).getSelectedItem());
		join.findViewById(R.id.submitbtn).performClick();
		assertEquals(join.getString(R.string.all_fields_required), answer());
		new AddressInputView(join).address1ET.getEditText().setText("12 Jalan Mawar");
		join.findViewById(R.id.submitbtn).performClick();
		assertEquals(join.getString(R.string.request_sent), answer());
		assertEquals("6", s.group(1).getString("requestedtojoin"));
		assertEquals("12 Jalan Mawar", s.user(6).getJSONObject("settings").getString("address1"));

		// a new community: its name, type and address go to the cloud's staff
		final RequestCommunityActivity community = openRequest("community");
		((EditText) community.findViewById(R.id.communitynameET)).setText("Hillview Court");
		((Spinner) community.findViewById(R.id.communitytypeSpinner)).setSelection(2);
		((EditText) community.findViewById(R.id.communityaddressET)).setText("3 Jalan Bukit, Cheras");
		((EditText) community.findViewById(R.id.emailET)).setText("dan@example.com");
		community.findViewById(R.id.submitbtn).performClick();
		assertEquals(community.getString(R.string.request_sent), answer());
		JSONObject request = s.table("community_requests").get(0);
		assertEquals("Hillview Court", request.getString("name"));
		assertEquals("Landed housing", request.getString("type"));
		assertEquals(View.GONE, community.findViewById(R.id.submitbtn).getVisibility());
	}

	@Test
	public void addsResidentOnCloudPage() throws Exception {
		SettingsActivity settings = SettingsTest.openSettings("alice@northwind.example", "Alice#2024pass");
		AddResidentActivity add = SettingsTest.open(settings, "Add new resident", AddResidentActivity.class);
		runFor(500);
		// the cloud's house page, signed in with the app's session
		String url = Shadows.shadowOf((WebView) add.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:8089/app-login.php?userid=3&sessionid=" + Settings.sessionid + "&next="));
		assertTrue(url, Uri.parse(url).getQueryParameter("next").startsWith("http://localhost:8089/management.php?action=house&"));
	}

	/** the cloud pushes an "open app" message naming the screen; its notification is tapped */
	static RequestCommunityActivity openRequest(String action) throws Exception {
		push(new RemoteMessage.Builder("leaf").addData("type", "open_app").addData("content", "Your community: " + action)
				.addData("android_activity", RequestCommunityActivity.class.getName())
				.addData("android_intent", "[{\"key\":\"action\",\"type\":\"string\",\"value\":\"" + action + "\"}]").build());
		Intent tapped = null;
		for (Notification n : notifications()) {
			Intent i = Shadows.shadowOf(n.contentIntent).getSavedIntent();
			if (action.equals(i.getStringExtra("action"))) tapped = i;
		}
		final RequestCommunityActivity request = Robolectric.buildActivity(RequestCommunityActivity.class, tapped).setup().get();
		runFor(500);
		return request;
	}
}
