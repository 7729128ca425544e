// Stand-in for com.google.zxing.client.android.CaptureActivity, the camera code-scanner screen of
// zxing's Barcode Scanner app (the caller's copy also offers a camera switch, result code 99).
// There is no camera here: the code "in front of the camera" is the one put in IN_VIEW, which the
// app never does itself; a test or the start command puts it. The screen closes at once with
// RESULT_OK and that code as SCAN_RESULT, or with RESULT_CANCELED when nothing is put, as when the
// user backs out without scanning.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	/** The code the next scan reads; null: nothing to read. */
	public static volatile String IN_VIEW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = IN_VIEW;
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", code));
		}
		finish();
	}
}
