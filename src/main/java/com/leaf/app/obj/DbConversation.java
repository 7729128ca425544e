/*
 * Builds one conversation list entry from a joined cursor row, holding the other user, the last
 * chat and the draft. It also runs a separate count query for the unread messages in that
 * conversation.
 */
package com.leaf.app.obj;

import android.content.Context;
import android.database.Cursor;

import com.leaf.app.database.DB;
import com.leaf.common.LeafUtility;

public class DbConversation {
	public DbUser user;
	public DbChat chat;
	public int withuserid = 0;
	public int withgroupid = 0;
	public int lastchatid = 0;
	public String draft = null;
	public int unreadcnt = 0;

	public boolean isWhoopieCustomerFeedback = false;

	public DbConversation() {

	}

	public DbConversation(Context ctx, Cursor c) {
		// The user and the chat are both read from the same row, so the query must supply their
		// columns alongside the conversation's.
		user = new DbUser(c);
		chat = new DbChat(ctx, c);
		int idx = c.getColumnIndex("withuserid");
		if (idx >= 0)
			withuserid = c.getInt(idx);

		idx = c.getColumnIndex("withgroupid");
		if (idx >= 0)
			withgroupid = c.getInt(idx);

		idx = c.getColumnIndex("lastchatid");
		if (idx >= 0)
			lastchatid = c.getInt(idx);

		idx = c.getColumnIndex("draft");
		if (idx >= 0)
			draft = c.getString(idx);

		final DB db = DB.getInstance(ctx);

		// Only rows with read = 0 whose single_withuserid equals withuserid are counted. This adds
		// one database query for each conversation built.
		final String unreadcnt_sql = "SELECT COUNT(*) AS cnt FROM chats WHERE single_withuserid = "
				+ withuserid + " AND read = 0";

		final String unreadcnt_str = db.queryDBFor1Item(unreadcnt_sql, false);

		unreadcnt = LeafUtility.parseIntOrZero(unreadcnt_str);

	}
}
