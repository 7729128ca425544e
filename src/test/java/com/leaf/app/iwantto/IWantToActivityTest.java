package com.leaf.app.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.leaf.app.WebBrowserActivity;
import com.leaf.appsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The I-want-to menu from the settings and the server's web items; the in-app web pages and their native actions. */
@RunWith(RobolectricTestRunner.class)
public class IWantToActivityTest extends IWantToScreens {

	@Test
	public void rowsOpenScreensAndWebPages() throws Exception {
		IWantToActivity menu = openMenu();
		List<String> rows = texts(menu.findViewById(R.id.mainContent));
		// The web item placed at the top; the one titled only in another language shows that title.
		assertEquals("Community links", rows.get(0));
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Laman penduduk", "Add friend", "Stores", "Book facility", "Smart lock",
				"My access card", "In / out records", "Shared files / documents", "ID card", "Scanner", "Leaf Accounting", "Smart Lock Admin")));

		// The web item opens in the in-app browser, signed in as Alice.
		WebBrowserActivity page = open(menu, "Community links", WebBrowserActivity.class);
		runFor(200);
		WebView web = page.findViewById(R.id.webview);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://localhost:8089/app-login.php?userid=3&sessionid="));
		assertTrue(loaded, loaded.endsWith("&next=http%3A%2F%2Flocalhost%3A8089%2Fcommunity%2Flinks.php"));
		// The server signs Alice in and sends the browser on to the page: the contact directory of her group that has one.
		HttpResponse<String> links = browse(loaded);
		assertEquals("/community/links.php", links.uri().getPath());
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">Contact directory: Northwind Homes</a>").matcher(links.body());
		assertTrue(links.body(), link.find());
		assertEquals(403, browse(loaded.replace("sessionid=", "sessionid=0")).statusCode());
		// The link, which the server's native actions name, opens that screen, with the link's group.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.uri().resolve(link.group(1)).toString()));
		Intent directory = shadowOf(page).getNextStartedActivity();
		assertEquals(ContactDirectoryActivity.class.getName(), directory.getComponent().getClassName());
		assertEquals(1, directory.getIntExtra("groupid", 0));
		// Other links stay in the page.
		assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/community/rules.php"));

		// The item that the server marks for the device's browser goes there.
		click(menu.findViewById(R.id.mainContent), "Laman penduduk");
		Intent outside = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://residents.example/", outside.getDataString());

		AccountingWebActivity accounting = open(menu, "Leaf Accounting", AccountingWebActivity.class);
		runFor(200);
		assertTrue(shadowOf((WebView) accounting.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&next=http%3A%2F%2Flocalhost%3A8089%2Faccounting.php"));
	}
}
