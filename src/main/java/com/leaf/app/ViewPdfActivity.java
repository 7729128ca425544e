package com.leaf.app;

import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.leaf.app.obj.LeafActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUtility;

import java.io.File;

/**
 * Shows a PDF already on this device. Extras: "path" the local file, "url" where it came from,
 * "title" (empty shows the file name) and "can_save_share", which adds the share button.
 */
public class ViewPdfActivity extends LeafActivity {
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_view_pdf);
		__setSideMenuAndBackBtn(false, false, true);

		path = getIntent().getStringExtra("path");
		String title = getIntent().getStringExtra("title");
		if (title == null || title.length() == 0) {
			String url = getIntent().getStringExtra("url");
			title = LeafUtility.getFilenameFromPath(url != null && url.length() > 0 ? url : path);
		}
		__setupWindowTitle(title);

		__delaySetupPage();
	}

	@Override
	protected void setupPage() {
		if (getIntent().getBooleanExtra("can_save_share", false)) {
			__setupTopImageButton(1, R.drawable.icon_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LeafUtility.shareFile(ctx, path, "application/pdf");
				}
			});
		}

		((PDFView) findViewById(R.id.pdfView)).fromFile(new File(path)).load();
	}

	@Override
	public void onBackPressed() {
		if (!__onBackPressedBehaviors()) return;

		super.onBackPressed();
	}
}
