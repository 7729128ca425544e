package com.leaf.app.sip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LinphoneUtils {

	/**
	 * Copies a raw resource to path, unless a file is there already.
	 */
	public static void copyIfNotExist(Context context, int resId, String path) throws IOException {
		File file = new File(path);
		if (file.exists()) return;
		InputStream in = context.getResources().openRawResource(resId);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			in.close();
		}
	}

	/**
	 * False without a connection and on 2G mobile data (GPRS, EDGE, iDEN), where calls ask for
	 * low bandwidth.
	 */
	public static boolean isHightBandwidthConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return false;
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
		int type = info.getSubtype();
		return type != TelephonyManager.NETWORK_TYPE_GPRS && type != TelephonyManager.NETWORK_TYPE_EDGE && type != TelephonyManager.NETWORK_TYPE_IDEN;
	}
}
