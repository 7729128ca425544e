/*
 * Renders one chat list row per conversation, showing the other user's photo, name, last-message
 * summary, time and unread count, and handles the delete-conversation flow. getView builds each
 * row on a recycled view holder and starts photo loads; onBitmapLoaded stores each result in a map
 * keyed by user id and asks the list to redraw, so the next getView pass finds the photo. A long
 * press leads through a selection dialog and a confirmation to deleteConversation. That method
 * asks the server first and only then clears local rows and files. setChatListActivity must be
 * called before rows are drawn.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.app.chat.ChatListActivity;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbChat;
import com.leaf.app.obj.DbConversation;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.viewholder.TextAndThumbnailViewHolderItem;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ConversationArrayAdapter extends MyArrayAdapter<DbConversation> {
	/**
	 * Read without a null check in getView, so the list must not be drawn before
	 * setChatListActivity; deleteConversation checks it before and after the server call.
	 */
	private ChatListActivity chatListActivity;

	/**
	 * Thumbnail width and height in pixels, requested for every user photo load.
	 */
	private int dp50;

	public ConversationArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		dp50 = LeafUI.convertDpToPx(context, 50);
	}

	public ConversationArrayAdapter(Context context, int resource,
			List<DbConversation> items) {
		super(context, resource, items);
		dp50 = LeafUI.convertDpToPx(context, 50);
	}

	public void setChatListActivity(ChatListActivity ctx) {
		chatListActivity = ctx;
	}

	@Override
	protected void onBitmapLoaded(String type, int position, Bitmap bmp) {
		if (type.equals("userphoto")) {
			if (userPhotoBitmap == null)
				userPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();
			userPhotoBitmap.put(position, bmp);
		} else
			F.log("onBitmapLoaded type " + type);

		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	private View.OnClickListener userPopupListener = new View.OnClickListener() {
		// Reads the "pp"-prefixed tag set in getView, e.g. "pp42" gives user 42; a tag that does
		// not parse to a positive id opens nothing.
		public void onClick(View v) {
			if (v.getTag() == null)
				return;
			int uid = LeafUtility.parseIntOrZero(v.getTag().toString()
					.replace("pp", ""));
			if (uid > 0)
				UI.showUserOptionsPopup(chatListActivity, uid, false);
		}
	};

	/**
	 * Keyed by user id, so every row with the same partner shares one bitmap.
	 */
	private LinkedHashMap<Integer, Bitmap> userPhotoBitmap = new LinkedHashMap<Integer, Bitmap>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final DbConversation obj = getItem(position);
		TextAndThumbnailViewHolderItem viewHolder;

		// A recycled view without a holder tag is inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.infl_text_thumbnail_view,
					parent, false);

			viewHolder = new TextAndThumbnailViewHolderItem(convertView);
			convertView.setTag(viewHolder);

		} else
			viewHolder = (TextAndThumbnailViewHolderItem) convertView.getTag();

		final TextAndThumbnailView tti = new TextAndThumbnailView(getContext(),
				convertView, viewHolder);

		tti.setBorderBtm(false);

		// The feedback row uses fixed text and icon, and it clears the photo's tag, click handler
		// and long-press handler. A recycled view could otherwise keep the user-popup or delete
		// handlers of a previous row.
		if (obj.isWhoopieCustomerFeedback) {
			tti.setText("Sample Co Customer Service",
					getContext().getString(R.string.feedback_enquiry), null);
			tti.getLeftImageView().setupResourcePhoto(R.drawable.icon_whoopie);
			tti.getLeftImageView().setTag(null);
			tti.getLeftImageView().setOnClickListener(null);
			tti.getLeftImageView().setClickable(false);
			tti.setTopRightMiniText("");
			tti.showLeftMarker(false);
			tti.setRightBoxText(null);

			tti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// Tapping asks for a group first, and the chosen group id is passed to the
					// feedback screen.
					UI.showSelectGroupDialog(chatListActivity, 0, null, false,
							false, "whoopie", true, true,
							new UI.GroupChangedListener() {
								public void newGroupId(int gid) {
									F.openWriteFeedbackActivity(
											getContext(), gid, "whoopie");
								}
							});

				}
			});

			tti.toView().setOnLongClickListener(null);

			return tti.toView();
		}

		// When a cached photo exists it is set after layout; otherwise a load starts, and
		// onBitmapLoaded will trigger another getView.
		if (userPhotoBitmap != null && userPhotoBitmap.containsKey(obj.withuserid)) {

			tti.getLeftImageView().post(new Runnable() {
				@Override
				public void run() {
					tti.getLeftImageView().setImageBitmap(userPhotoBitmap.get(obj.withuserid));
					tti.getLeftImageView().setVisibility(View.VISIBLE);
				}
			});
		} else
			loadUserPhotoThumbnailAsync("userphoto", obj.withuserid,
					obj.withuserid, dp50, dp50);

		// This tag is what userPopupListener parses.
		tti.getLeftImageView().setTag("pp" + obj.withuserid);
		tti.getLeftImageView().setOnClickListener(userPopupListener);

		String groupname = "";
		// Guard membership is checked before management office, so a user in both maps gets the
		// guard group. Keys are ids as strings; user 7 with group "A" yields the suffix " (A)".
		if (chatListActivity.getAllguarduids(true).containsKey(
				"" + obj.withuserid))
			groupname = " ("
					+ chatListActivity.getAllguarduids(true)
							.get("" + obj.withuserid).groupname + ")";
		else if (chatListActivity.getAllmanagementofficeuids(true).containsKey(
				"" + obj.withuserid))
			groupname = " (" +
					chatListActivity.getAllmanagementofficeuids(true)
					.get("" + obj.withuserid).groupname + ")";

		final boolean incoming = (obj.chat.isincoming == 1);
		String msgtxt = "";
		String type = obj.chat.type;

		// An empty type is treated as plain text.
		if (type.length() == 0 || type.equals("text"))
			msgtxt = obj.chat.message;
		else if (type.equals("image"))
			msgtxt = getContext().getString(R.string.photo);
		else if (type.equals("audio"))
			msgtxt = getContext().getString(R.string.audio);
		else if (type.equals("call")) {
			try {
				// Duration is in seconds: 125 gives min 2, sec 5 and the label "(02:05)". Missing
				// or malformed JSON falls back to the bare call label.
				JSONObject jo = new JSONObject(obj.chat.message);
				int duration = jo.getInt("duration");

				int min = 0, sec = 0;
				min = duration / 60;
				sec = duration - min * 60;
				String s1 = (sec < 10 ? "0" + sec : sec + "");
				String m1 = (min < 10 ? "0" + min : min + "");
				msgtxt = getContext().getString(R.string.call) + " (" + m1
						+ ":" + s1 + ")";
			} catch (Exception e) {
				msgtxt = getContext().getString(R.string.call);
			}

		} else if (type.equals("missedcall")) {
			// Outgoing calls, and incoming ones with a recorded button press, read as a plain
			// call; only unanswered incoming ones read as missed.
			if (!incoming || obj.chat.getCallButtonPressed().length() > 0)
				msgtxt = getContext().getString(R.string.call);
			else
				msgtxt = getContext().getString(R.string.missed_call);

		} else if (type.equals("sticker")) {
			msgtxt = getContext().getString(R.string.sticker);
		} else
			msgtxt = getContext().getString(R.string.unknown);
		String pp = obj.user.name;
		String contact_name = obj.user.contact_name;
		// A non-empty contact name is preferred over the account name, and the group suffix is
		// appended to either.
		tti.setText((contact_name.length()>0 ? contact_name: pp) + groupname,
				msgtxt.trim(), null);
		tti.viewHolder.text2.setSingleLine(true);
		// An empty date leaves the corner text blank rather than being formatted.
		tti.setTopRightMiniText(obj.chat.date.length() > 0 ? LeafUtility
				.convertToSmartDateTime(getContext(), obj.chat.date, true, true)
				: "");
		tti.showLeftMarker(obj.unreadcnt > 0 ? true : false);
		tti.setRightBoxText(obj.unreadcnt > 0 ? "" + obj.unreadcnt : null);

		View view = tti.toView();

		if (obj.unreadcnt > 0) {
			// Unread rows replace the summary with an underlined copy spanning the whole message
			// text.
			SpannableString spanString = new SpannableString(msgtxt);
			spanString.setSpan(new UnderlineSpan(), 0, msgtxt.length(), 0);
			((TextView) view.findViewById(R.id.text2)).setText(spanString);
		}

		if (groupname.length() > 0) {
			TextView tv = (TextView) view.findViewById(R.id.text);

			// Only the group suffix is shrunk to 78% size and greyed, leaving the name at full
			// size.
			LeafUI.textviewSetRelativeSize(tv, groupname, .78f);
			LeafUI.textviewSetColor(tv, groupname, Color.parseColor("#bbbbbb"));
		}

		tti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Rows without a positive partner id ignore taps.
				if (obj.withuserid > 0) {
					F.openChatActivity(getContext(), obj.withuserid,
							false);
				}

			}
		});

		tti.toView().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// The only action is delete, which opens a confirmation before anything is
				// removed. Returning true consumes the press, so the normal click does not also
				// fire.
				UI.showSelectionDialog(chatListActivity, getContext()
						.getString(R.string.actions),
						new String[] { getContext().getString(R.string.delete_chat) },
						new Runnable[] { new Runnable() {
							public void run() {

								LeafUI.showPrompt(getContext(),
										R.string.confirmation,
										R.string.confirm_delete_cannot_undo,
										R.string.yes, R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												deleteConversation(obj.withuserid);
											}
										}, null);

							}
						} });

				return true;
			}
		});

		return tti.toView();
	}

	private void deleteConversation(final int userid) {
		if (chatListActivity == null)
			return;

		// The indicator is hidden when the response arrives, whether or not it succeeded.
		chatListActivity.__showLoadingIndicator(false);

		API.postAsync(getContext(), "chat/delete-chat.php", "theuserid="
				+ userid, new API.APIResponseHandler() {
			public void processResponse(API.APIResponse ar) {

				if (chatListActivity == null)
					return;

				chatListActivity.__hideLoadingIndicator();

				// Local data changes only after the server accepts the delete, so a failed request
				// leaves the conversation intact.
				if (ar.ok()) {
					DB db = DB.getInstance(getContext());
					try {
						db.beginTransaction(true);

						// delete stored image and audio files
						Cursor cursor = db
								.rawQuery("SELECT * FROM chats WHERE single_withuserid = "
										+ userid
										+ " AND type IN ('image','audio');");

						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								DbChat dbc = new DbChat(getContext(), cursor);
								dbc.deleteFile();

								cursor.moveToNext();
							}
						}

						cursor.close();

						// Chat rows are only flagged as deleted, while the conversation row itself
						// is removed.
						db.execute("UPDATE chats SET deleted = 1 WHERE single_withuserid = "
								+ userid);
						db.execute("DELETE FROM conversations WHERE withuserid = "
								+ userid);

						db.setTransactionSuccessful();
					} finally {
						// Without setTransactionSuccessful, ending the transaction here discards
						// the changes, for example when a query throws.
						db.endTransaction();
					}

					LeafUtility.toast(getContext(), R.string.deleted);

					// Refreshing is skipped for an activity flagged as finished.
					if (!chatListActivity.finished)
						chatListActivity.refreshList();
				} else {
					ar.popupError(getContext());
				}
			}
		});
	}

}
