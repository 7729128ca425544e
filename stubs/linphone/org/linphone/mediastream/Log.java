// Stand-in for liblinphone's org.linphone.mediastream.Log: writes to the Android log.
package org.linphone.mediastream;

public class Log {

	public static void w(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) sb.append(o);
		android.util.Log.w("Linphone", sb.toString());
	}
}
