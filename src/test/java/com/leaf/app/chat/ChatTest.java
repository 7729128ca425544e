package com.leaf.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.service.MyFirebaseMessagingService;
import com.leaf.app.util.F;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** Chat with a person, from the home's chat tile and the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

	/** the newest chat on the server */
	static JSONObject lastChat() throws Exception {
		List<JSONObject> chats = CloudServer.state().table("chats");
		return chats.get(chats.size() - 1);
	}

	static ChatListActivity openChatList() throws Exception {
		WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		home.findViewById(R.id.main_chat_img).performClick();
		return Robolectric.buildActivity(ChatListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** a chat push as FCM delivers it; the app drops a second one within 2 s of the last, which a fresh process has not had */
	static void chatPush() throws Exception {
		java.lang.reflect.Field last = com.leaf.app.util.PushManager.class.getDeclaredField("lastRcvChat");
		last.setAccessible(true);
		last.set(null, 0L);
		Robolectric.setupService(MyFirebaseMessagingService.class)
				.onMessageReceived(new RemoteMessage.Builder("leaf@fcm").addData("type", "chat").build());
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void sendsTextPhotoStickerAndVoice() throws Exception {
		final ChatListActivity list = openChatList();
		// The seeded chat from Bob comes in with the chat sync and heads the list.
		waitFor(() -> texts(list.findViewById(R.id.chatListView)).contains("Bob"));
		click(list.findViewById(R.id.chatListView), "Bob");
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(chat.chatContent).contains("Hi Alice, are you coming to the residents' meeting?"));
		assertEquals("0", DB.getInstance(chat).queryDBFor1Item("SELECT COUNT(*) FROM chats WHERE read = 0"));

		// Text: shown at once, delivered when the server gives it its id.
		((EditText) chat.findViewById(R.id.msgET)).setText("Yes, see you at 8");
		chat.findViewById(R.id.sendbtn).performClick();
		assertNotNull(chat.getChatViewByTag("u1"));
		waitFor(() -> lastChat().getString("message").equals("Yes, see you at 8"));
		final int textId = lastChat().getInt("chatid");
		assertEquals(4, lastChat().getInt("touserid"));
		waitFor(() -> chat.getChatViewByTag("" + textId) != null && chat.getChatViewByTag("u1") == null);

		// Photo from the gallery: resized, uploaded, stored under the upload url.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.attachbtn).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> lastChat().getString("type").equals("image"));
		String photo = lastChat().getString("message");
		assertTrue(CloudServer.state().uploads.containsKey("chatphotos/" + photo));

		// Sticker: the sets come from the server, the first tap picks, the second sends.
		chat.findViewById(R.id.stickerbtn).performClick();
		final Dialog stickers = ShadowDialog.getLatestDialog();
		final File sticker = new File(F.STICKER_FOLDER_PATH + "5d41402abc4b2a76b9719d911017c592/leaf_smile.png");
		// Both of the set's stickers are fetched, so none is still being written when the set goes below.
		waitFor(() -> sticker.length() == new File("stubs/server/stickers/leaf_smile.png").length()
				&& new File(sticker.getParentFile(), "leaf_wave.png").length() == new File("stubs/server/stickers/leaf_wave.png").length());
		View first = ((ViewGroup) ((ViewGroup) stickers.findViewById(R.id.stickerLL)).getChildAt(0)).getChildAt(0);
		first.performClick();
		first.performClick();
		waitFor(() -> lastChat().getString("type").equals("sticker"));
		assertEquals("leaf_smile.png", new JSONObject(lastChat().getString("message")).getString("sticker"));

		// Voice note: hold to record (the microphone's recording lands in the recorder's file), release to send.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.audiobtn).performClick();
		View record = chat.findViewById(R.id.recordbtn);
		touch(record, MotionEvent.ACTION_DOWN);
		try (OutputStream out = new FileOutputStream(chat.chatHelper.getTempSoundFile())) {
			out.write(new byte[2048]);
		}
		touch(record, MotionEvent.ACTION_UP);
		waitFor(() -> lastChat().getString("type").equals("audio"));
		final int voiceId = lastChat().getInt("chatid");
		assertTrue(CloudServer.state().uploads.containsKey("chatsounds/" + lastChat().getString("message")));
		// Played back by MediaPlayer: its length shows, the stop button while it plays.
		waitFor(() -> chat.getChatViewByTag("" + voiceId) != null);
		final View voice = chat.getChatViewByTag("" + voiceId);
		waitFor(() -> texts(voice).contains("2 seconds"));
		voice.findViewById(R.id.playimg).performClick();
		assertEquals(View.VISIBLE, voice.findViewById(R.id.stopimg).getVisibility());
		runFor(2000);
		assertEquals(View.GONE, voice.findViewById(R.id.stopimg).getVisibility());

		// Bob replies with text and a photo; they reach the open chat through the server's push and the chat sync,
		// the photo downloaded from the upload url.
		postAs(4, "chat/send-chat", "touserid=3&message=Great%2C+I+will+save+you+a+seat");
		CloudServer.state().uploads.put("chatphotos/4_hall.jpg", java.nio.file.Files.readAllBytes(picked.toPath()));
		CloudServer.state().table("chats").add(new JSONObject().put("chatid", lastChat().getInt("chatid") + 1).put("fromuserid", 4)
				.put("touserid", 3).put("message", "4_hall.jpg").put("type", "image").put("date", "2024-05-03 10:00:00"));
		receivePushes(3);
		waitFor(() -> texts(chat.chatContent).contains("Great, I will save you a seat"));
		waitFor(() -> new File(F.CHATPHOTO_FOLDER_PATH + "4_hall.jpg").length() == picked.length());

		// A sticker set the server dropped goes with its files when the stickers are opened again.
		CloudServer.state().table("sticker_sets").remove(0);
		final ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		waitFor(() -> again.chatHelper != null);
		again.findViewById(R.id.stickerbtn).performClick();
		// (a view of the set that was loading then may make its folder again, but its files stay gone)
		waitFor(() -> !sticker.exists() && !new File(sticker.getParentFile(), "leaf_wave.png").exists());
	}
}
