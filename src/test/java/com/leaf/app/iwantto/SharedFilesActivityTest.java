/*
 * Walks the shared-files screen from the I-want-to menu and checks what it lists after loading:
 * the group, its "Forms" folder with a count of 1, and the "House rules" file at 1 KB. It then
 * opens the folder and one of its files, which leaves the app as a plain view intent. Back returns
 * to the top level. Finally it opens a top-level file, which is downloaded and handed to the
 * in-app PDF viewer. The viewer's file must match the server's upload byte for byte.
 */
package com.leaf.app.iwantto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.leaf.app.ViewPdfActivity;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Shared files by group and folder; a file downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesActivityTest extends IWantToScreens {

	@Test
	public void browsesFoldersAndOpensAFile() throws Exception {
		SharedFilesActivity files = openRow("Shared files / documents", SharedFilesActivity.class);
		View list = files.findViewById(R.id.mainContent);
		// The listing arrives asynchronously from the server, so the test waits for a known file
		// name before checking any texts.
		waitFor(() -> texts(list).contains("House rules"));
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Northwind Homes", "Forms", "1", "House rules", "1 KB")));

		click(list, "Forms");
		assertTrue(texts(list).contains("Renovation form"));
		click(list, "Renovation form");
		// getNextStartedActivity consumes the recorded intent, so the later wait at the House
		// rules step sees only intents started after this one.
		Intent outside = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		// This file is not downloaded first: the viewing intent carries the server URL of the
		// upload itself.
		assertEquals("http://localhost:8089/upload/sharedfiles/renovation-form.pdf", outside.getDataString());
		// Back leaves the folder but keeps the screen open, so the same list view shows the top
		// level again.
		files.onBackPressed();
		assertTrue(texts(list).contains("House rules"));

		// The PDF is downloaded, then handed to the app's viewer.
		click(list, "House rules");
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it
		// once the download has finished.
		waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(files).getNextStartedActivity();
		assertEquals(ViewPdfActivity.class.getName(), viewer.getComponent().getClassName());
		// Reads the downloaded file from the path extra and compares every byte with the content
		// the server stores under that upload key.
		assertArrayEquals(CloudServer.state().uploads.get("sharedfiles/house-rules.pdf"), Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath()));
		assertEquals("House rules", viewer.getStringExtra("title"));
	}
}
