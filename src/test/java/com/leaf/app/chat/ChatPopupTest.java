package com.leaf.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The walkie-talkie popup that a voice chat's push opens over the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatPopupTest extends AppTest {

	@Test
	public void playsUnreadVoiceChatAndRecordsReply() throws Exception {
		// A fresh process has no chat screen open (an earlier test's may still be set).
		ChatActivity.instance = null;
		State s = CloudServer.state();
		s.user(3).getJSONObject("settings").put("chat_voice_popup", 1);
		openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));

		// Bob's voice note is on the server; its push brings the chat sync, which opens the popup.
		s.uploads.put("chatsounds/4_3_1714640000.mp3", new byte[4096]);
		s.table("chats").add(new JSONObject().put("chatid", 2).put("fromuserid", 4).put("touserid", 3)
				.put("message", "4_3_1714640000.mp3").put("type", "audio").put("date", "2024-05-02 09:10:00"));
		Application app = RuntimeEnvironment.getApplication();
		ChatTest.chatPush();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatPopupActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		final ChatPopupActivity popup = Robolectric.buildActivity(ChatPopupActivity.class, opened).setup().get();
		waitFor(() -> popup.dialog != null && popup.dialog.isShowing());
		final View dialog = popup.dialog.getWindow().getDecorView();
		assertTrue(texts(dialog).contains("Bob"));
		// Downloaded from the upload url and played at once; it is read now.
		final View row = ((android.view.ViewGroup) popup.dialog.findViewById(R.id.soundLL)).getChildAt(0);
		waitFor(() -> row.findViewById(R.id.stopicon).getVisibility() == View.VISIBLE);
		assertTrue(texts(row).contains("2 seconds"));
		runFor(2000);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
		assertEquals("0", DB.getInstance(popup).queryDBFor1Item("SELECT COUNT(*) FROM chats WHERE read = 0"));

		// Hold to record a reply; it goes to Bob.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View record = popup.dialog.findViewById(R.id.recordbtn);
		ChatTest.touch(record, MotionEvent.ACTION_DOWN);
		try (OutputStream out = new FileOutputStream(popup.chatHelper.getTempSoundFile())) {
			out.write(new byte[2048]);
		}
		ChatTest.touch(record, MotionEvent.ACTION_UP);
		waitFor(() -> ChatTest.lastChat().getString("type").equals("audio") && ChatTest.lastChat().getInt("fromuserid") == 3);
		assertEquals(4, ChatTest.lastChat().getInt("touserid"));
		waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));

		// The conversation opens from the popup, which closes.
		popup.dialog.findViewById(R.id.viewconvbtn).performClick();
		Intent chat = shadowOf(popup).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(4, chat.getIntExtra("userid", 0));
		runFor(100);
		assertTrue(popup.isFinishing());
	}
}
