/*
 * Drives the application-forms screen from the I-want-to menu, stepping into each screen with
 * startNext. The form pages are never rendered: pageOf takes each page's address out of the
 * browser intent, and browse fetches or posts to it, so field checks and the submissions list are
 * read from the server's HTML. The residents entry leads to OneHouseActivity, where the member
 * dialog is filled through MyHousesTest.fields. At the end a digital_form_update push is posted,
 * and its notification's intent relaunches ApplicationFormActivity, which goes on to the page the
 * push names.
 */
package com.leaf.app.iwantto.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.WebBrowserActivity;
import com.leaf.app.iwantto.IWantToActivity;
import com.leaf.app.iwantto.IWantToScreens;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.http.HttpResponse;

/** Application forms, a form's page, the resident form's unit page, and the update push. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFormTest extends IWantToScreens {

	/**
	 * One flow through four steps: form page, submission, unit page and push. Each step starts
	 * from the activity the one before it left open.
	 */
	@Test
	public void opensFormsAndTheirUpdate() throws Exception {
		final IWantToActivity iwt = openIWantTo("alice@northwind.example", "Alice#2024pass");
		waitFor(() -> texts(iwt).contains("Submit application form"));
		click(iwt.findViewById(R.id.mainContent), "Submit application form");
		// startNext returns the activity started by the tap, typed to match the variable it is
		// assigned to.
		final ApplicationFormActivity forms = startNext(iwt);
		waitFor(() -> texts(forms).contains("Renovation permit"));
		View list = forms.findViewById(R.id.mainContent);
		assertTrue(texts(forms).containsAll(java.util.Arrays.asList("My submissions", "Application form", "Update residents")));

		// A form is a cloud page, opened logged in: its fields, filled in and sent, are listed on the submissions page.
		click(list, "Renovation permit");
		Intent page = shadowOf(forms).getNextStartedActivity();
		// pageOf drops the scheme and host, so the check holds whatever port the test server is
		// on.
		assertEquals("web/digital-form.php?id=1", pageOf(page));
		HttpResponse<String> permit = browse(page.getStringExtra("theurl"));
		assertTrue(permit.body(), permit.body().contains("<label>Start date<br><input name=\"start_date\" type=\"date\" required></label>"));
		// An empty contractor field is refused with 400, which matches the required inputs in the
		// page's HTML; nothing is stored, so the next post is the only submission.
		assertEquals(400, browse(permit.uri().toString(), "contractor=&work=Kitchen&start_date=2024-06-01").statusCode());
		// The response of this valid post is not checked here; the submissions page fetched below
		// is where it shows up.
		browse(permit.uri().toString(), "contractor=Acme+Renovations&work=Kitchen&start_date=2024-06-01");
		click(list, "My submissions");
		// The submissions entry also starts a browser intent, and its theurl is fetched directly.
		String mine = browse(shadowOf(forms).getNextStartedActivity().getStringExtra("theurl")).body();
		assertTrue(mine, mine.contains("<h2>Renovation permit</h2>") && mine.contains("<li>Contractor: Acme Renovations</li>"));

		// The residents form opens the only unit; what is saved there shows on it.
		click(list, "Update residents");
		// The unit page is not started on the tap itself, so the test waits for a started intent
		// before startNext takes it.
		waitFor(() -> shadowOf(forms).peekNextStartedActivity() != null);
		final OneHouseActivity unit = startNext(forms);
		waitFor(() -> texts(unit).contains("Add Resident"));
		click(unit.findViewById(R.id.mainContent), "Add Resident");
		Dialog form = ShadowDialog.getLatestDialog();
		// Index 0 is the name field, in the layout order that fields returns.
		MyHousesTest.fields(form)[0].setText("Dan");
		form.findViewById(R.id.topRightBtn).performClick();
		waitFor(() -> texts(unit.findViewById(R.id.mainContent)).contains("Dan"));

		// The form's approval: its notification opens the list, then the page it names.
		push(new RemoteMessage.Builder("leaf").addData("type", "digital_form_update").addData("id_digital_form", "1")
				.addData("form_name", "Renovation permit").addData("url", "web/digital-form-submission.php?id=7")
				.addData("status", "approved").addData("randomid", "d1").build());
		// The notification text is the bracketed, capitalised status followed by the form name
		// taken from the push data.
		assertEquals("[Approved] Renovation permit", shadowOf(notifications().get(0)).getContentText());
		final ApplicationFormActivity fromPush = Robolectric.buildActivity(ApplicationFormActivity.class, openNotification()).setup().get();
		// Opening the notification also removes it.
		assertEquals(0, notifications().size());
		waitFor(() -> shadowOf(fromPush).peekNextStartedActivity() != null);
		// The relaunched list forwards by itself to the submission page named in the push's url
		// field.
		assertEquals("web/digital-form-submission.php?id=7", pageOf(shadowOf(fromPush).getNextStartedActivity()));
	}

	/** the cloud page an internal browser intent opens through the app's login */
	static String pageOf(Intent browser) {
		// Only intents for the in-app browser are accepted; anything else fails here.
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		// theurl is a login address whose next query parameter holds the cloud page to show after
		// login.
		String next = Uri.parse(browser.getStringExtra("theurl")).getQueryParameter("next");
		return next.substring(next.indexOf("/", "http://".length()) + 1);
	}
}
