// Stand-in for com.google.zxing.client.android.CaptureActivity, the camera code-scanner screen of
// zxing's Barcode Scanner app (the caller's copy also offers a camera switch, result code 99).
// There is no camera here: the screen closes at once with RESULT_CANCELED, as when the user backs
// out without scanning.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
