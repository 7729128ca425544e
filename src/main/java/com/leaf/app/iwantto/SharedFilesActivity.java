/*
 * Lists shared files under their groups and lets the user browse into folders and open files.
 * setupPage loads all groups once into groups. showFolder redraws the list from either that top
 * level or a folder's children and records the open folder in currentFolder. onBackPressed uses it
 * to step up through parentSharedFile. A file either opens as an external URL or is downloaded
 * once into the cache and shown in the PDF viewer.
 */
package com.leaf.app.iwantto;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.obj.GroupSharedFile;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.SharedFile;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;

import java.io.File;
import java.util.ArrayList;

/**
 * The files and folders each of my groups shares. Folders open in place (back walks up);
 * PDFs marked use_pdf_viewer open in the PDF viewer, other files open outside the app.
 */
public class SharedFilesActivity extends LeafActivity {
	/**
	 * Loaded by setupPage. The top level is drawn from it, so showFolder(null) needs it set.
	 */
	private ArrayList<GroupSharedFile> groups;
	/** The open folder, or null at the top (the group list). */
	private SharedFile currentFolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_linearlayout);
		__setSideMenuAndBackBtn(false, false, true);
		__setupWindowTitle(R.string.shared_files_docs);
		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		API.postAsyncWithRetryButton(ctx, "iwantto/shared-files.php", "action=get", new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if (ctx == null) return;
				if (ar.ok()) {
					groups = GroupSharedFile.fromJsonArray(ar.array);
					showFolder(null);
				}
			}
		});
	}

	private void showFolder(SharedFile folder) {
		currentFolder = folder;
		LinearLayout mainContent = (LinearLayout) findViewById(R.id.mainContent);
		mainContent.removeAllViews();

		if (folder == null) {
			__setWindowTitleOnly(getString(R.string.shared_files_docs));
			int count = 0;
			// Groups with no files get no title. count tracks the groups shown, so the placeholder
			// appears only when every group is empty.
			for (GroupSharedFile g : groups) {
				if (g.sharedFiles.size() == 0) continue;
				__addDarkGrayTitleTextView(mainContent, g.groupName);
				for (SharedFile f : g.sharedFiles) addFileView(mainContent, f);
				count++;
			}
			if (count == 0) __addNoneAtTheMomentTextView(mainContent);
		} else {
			__setWindowTitleAndSubtitle(getString(R.string.shared_files_docs), folder.displayName);
			for (SharedFile f : folder.files) addFileView(mainContent, f);
			if (folder.files.size() == 0) __addNoneAtTheMomentTextView(mainContent);
		}
	}

	private void addFileView(LinearLayout parent, final SharedFile f) {
		TextAndThumbnailView v = new TextAndThumbnailView(ctx, parent);
		v.getLeftImageView().setupResourcePhoto(f.isFolder ? R.drawable.icon_folder : R.drawable.icon_document);
		v.setBorderBtm(true);
		if (f.isFolder) {
			v.setText(f.displayName, f.files.size() + "", "");
		} else {
			// Size is rounded up to whole KB; e.g. 0.2 gives "1 KB" and 12.01 gives "13 KB".
			v.setText(f.displayName, F.convertSqlDateTimeToDateString(ctx, f.lastUpdate), ((int) Math.ceil(f.sizeKb)) + " KB");
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (f.isFolder) showFolder(f);
				else openFile(f);
			}
		});
		parent.addView(v.toView());
	}

	private void openFile(final SharedFile f) {
		if (!f.usePdfViewer) {
			F.openExternalURL(ctx, f.url);
			return;
		}
		// Downloaded once per version into the cache, then opened from there.
		final File cachefile = new File(getCacheDir(), "sharedfile-" + f.idFile + "-" + String.valueOf(f.lastUpdate).hashCode() + ".pdf");
		if (cachefile.exists()) {
			F.openViewLocalPDFActivity(ctx, f.url, cachefile.getAbsolutePath(), f.displayName, f.canSaveShare);
			return;
		}
		__showLoadingIndicator(false);
		LeafHttp.downloadFileAsync(ctx, f.url, cachefile, null, new Runnable() {
			public void run() {
				__hideLoadingIndicator();
				// The download callback posts the opening step to the UI thread.
				ctx.runOnUiThread(new Runnable() {
					public void run() {
						F.openViewLocalPDFActivity(ctx, f.url, cachefile.getAbsolutePath(), f.displayName, f.canSaveShare);
					}
				});
			}
		}, new Runnable() {
			public void run() {
				__hideLoadingIndicator();
				LeafUI.showMessageBox(ctx, R.string.sorry, R.string.failedtoconnect, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		// Inside a folder, back goes up one level.
		if (currentFolder != null) {
			// A top-level folder's parent is null, which returns to the group list.
			showFolder(currentFolder.parentSharedFile);
			return;
		}
		super.onBackPressed();
	}
}
