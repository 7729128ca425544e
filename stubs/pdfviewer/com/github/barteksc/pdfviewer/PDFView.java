// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer): fromFile(file).load()
// shows the PDF file as a scrolling column of its pages, each drawn by
// android.graphics.pdf.PdfRenderer at the view's width (the screen's, before layout). A file that
// can't be read, or a platform without the renderer's native part (Robolectric), shows no page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

public class PDFView extends ScrollView {

	private final LinearLayout pages;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.VERTICAL);
		addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {

		private final File file;

		private Configurator(File file) {
			this.file = file;
		}

		public void load() {
			pages.removeAllViews();
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				 PdfRenderer renderer = new PdfRenderer(fd)) {
				for (int i = 0; i < renderer.getPageCount(); i++) {
					try (PdfRenderer.Page page = renderer.openPage(i)) {
						Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
						bitmap.eraseColor(Color.WHITE);
						page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
						ImageView pageView = new ImageView(getContext());
						pageView.setAdjustViewBounds(true);
						pageView.setImageBitmap(bitmap);
						pages.addView(pageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} catch (IOException | RuntimeException | LinkageError e) {
				Log.w("PDFView", "cannot open " + file, e);
			}
		}
	}
}
