/*
 * Represents one chat message, loaded from a database cursor row. It can delete the image or audio
 * file a message refers to and read the "button_pressed" value from a JSON message body.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.chat.ChatItem;
import com.leaf.app.util.F;
import com.leaf.common.LeafUtility;

import java.io.File;

import org.json.JSONObject;

public class DbChat {
	public int single_withuserid = 0;
	public int group_withgroupid = 0;
	public int group_fromuserid = 0;
	public int chatid = 0;
	public int isincoming = 0;
	public int read = 0;
	public String group_changes = null;
	public String type;
	public String message;
	public String date;
	public int deleted = 0;

	public DbChat() {
	}

	/**
	 * Each column is optional; a missing one keeps the field default. date holds localized display
	 * text built at load time, not the stored value.
	 */
	public DbChat(Context ctx, Cursor c) {
		int idx = c.getColumnIndex("chatid");
		if (idx >= 0)
			this.chatid = c.getInt(idx);

		idx = c.getColumnIndex("single_withuserid");
		if (idx >= 0)
			this.single_withuserid = c.getInt(idx);

		idx = c.getColumnIndex("group_withgroupid");
		if (idx >= 0)
			this.group_withgroupid = c.getInt(idx);

		idx = c.getColumnIndex("group_fromuserid");
		if (idx >= 0)
			this.group_fromuserid = c.getInt(idx);

		idx = c.getColumnIndex("isincoming");
		if (idx >= 0)
			this.isincoming = c.getInt(idx);

		idx = c.getColumnIndex("read");
		if (idx >= 0)
			this.read = c.getInt(idx);

		idx = c.getColumnIndex("deleted");
		if (idx >= 0)
			this.deleted = c.getInt(idx);

		idx = c.getColumnIndex("group_changes");
		if (idx >= 0)
			this.group_changes = c.getString(idx);

		idx = c.getColumnIndex("type");
		if (idx >= 0)
			this.type = c.getString(idx);

		idx = c.getColumnIndex("message");
		if (idx >= 0)
			this.message = c.getString(idx);

		idx = c.getColumnIndex("date");
		if (idx >= 0)
			this.date = LeafUtility.convertToSmartDateTime(ctx,
					c.getString(idx), true, true);
	}

	/**
	 * Only image and audio items have files to delete. Other types do nothing.
	 */
	public static void deleteFileFromChatItem(ChatItem ci) {
		if (ci.type == ChatItem.ChatItemType.Image) {
			new File(F.CHATPHOTO_FOLDER_PATH + ci.filename).delete();
		} else if (ci.type == ChatItem.ChatItemType.Audio) {
			new File(F.CHATSOUND_FOLDER_PATH + ci.filename).delete();
		}
	}

	/**
	 * For image and audio chats, message holds the file name inside the matching folder. type must
	 * be non-null.
	 */
	public void deleteFile() {
		if (type.equals("image")) {
			new File(F.CHATPHOTO_FOLDER_PATH + message).delete();
		} else if (type.equals("audio")) {
			new File(F.CHATSOUND_FOLDER_PATH + message).delete();
		}
	}

	public String getCallButtonPressed() {
		return DbChat.staticGetCallButtonPressed(message);
	}

	/**
	 * An empty message or "[]" returns "", and so does invalid JSON, after logging. A JSON object
	 * without the key also yields "" through optString.
	 */
	public static String staticGetCallButtonPressed(String message) {
		if (message.length() > 0 && !message.equals("[]")) {
			try {
				JSONObject jsonchatitem = new JSONObject(message);
				return jsonchatitem
						.optString("button_pressed");
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return "";
	}

}
