/*
 * Models one chat message and turns it into a row view for a chat screen: init maps the type
 * string to ChatItemType, and toView inflates an incoming or outgoing layout, fills in text, call
 * info or media, and adds delete and retry buttons to outgoing messages that failed to send.
 * Photos, stickers and sound clips are read from local folders when present. Otherwise one of the
 * three AsyncTask inner classes downloads the file, finds the row again by its tag in
 * ctx.chatContent, and passes it to the matching ...Downloaded method, which the local path also
 * calls. The sending and unsent flags decide the row tag and which buttons appear. They are read
 * only while toView builds the row, so they must be set before that call. Static helpers build the
 * non-message rows (date header, unread marker, load-more) and give them negative tags.
 */
package com.leaf.app.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.chat.ChatHelper.ChatPage;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbChat;
import com.leaf.app.util.AudioQueue;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafHttp;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.GifMovieView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem
{
	/**
	 * Prefix for the tag of an outgoing row that is sending or unsent: chatid 12 gives the String
	 * tag "u12" instead of the Integer 12. The download tasks compare tag.toString() with the bare
	 * chatid, so they only find rows without the prefix.
	 */
	public static final String tag_unsentprefix = "u";
	/**
	 * Negative tags mark rows that are not messages: this one the date header from
	 * getCenterDateView, the next two the load-more row and the unread-below marker.
	 */
	public static final int tag_datetype = -1;
	public static final int tag_loadmoretype = -2;
	public static final int tag_unread = -3;
	/**
	 * Derived by init from the type string; Unsupported covers any string init does not list.
	 */
	public ChatItemType type;
	/**
	 * For image and audio items, msg is also copied into filename, the file's name inside the chat
	 * helper's photo or sound folder; for stickers and calls, msg holds JSON. A non-null username
	 * turns on the name label in toView.
	 */
	public String msg, filename, date, username;
	/**
	 * unsent and sending only matter for outgoing items; the three setters below never leave both
	 * true.
	 */
	public boolean unsent = false, isincoming, sending = false, read;
	public int chatid, userid;

	/**
	 * When false, the name label is still shown but clicking it does nothing.
	 */
	public boolean enableUserOptionsPopup = true;

	/**
	 * Sets the sender fields before init, since init does not touch them.
	 */
	public ChatItem(int chatid, String type, String msg, String date, boolean isincoming, boolean read, String username, int userid)
	{
		this.username = username;
		this.userid = userid;
		init(chatid, type, msg, date, isincoming, read);
	}

	/**
	 * Leaves username null and userid 0, so toView shows no sender label.
	 */
	public ChatItem(int chatid, String type, String msg, String date, boolean isincoming, boolean read)
	{
		init(chatid, type, msg, date, isincoming, read);
	}

	/**
	 * filename = msg is how file items carry their file name. Type mapping: null, empty or "text"
	 * give Text; "image", "audio", "call", "missedcall" and "sticker" give their own types;
	 * anything else, e.g. "video", gives Unsupported, which toView shows as an update prompt.
	 */
	public void init(int chatid, String type, String msg, String date, boolean isincoming, boolean read)
	{
		this.chatid = chatid;
		this.msg = msg;
		filename = msg;
		this.date = date;
		this.isincoming = isincoming;
		this.read = read;

		if (type == null || type.length() == 0 || type.equals("text"))
			this.type = ChatItemType.Text;
		else if (type.equals("image"))
			this.type = ChatItemType.Image;
		else if (type.equals("audio"))
			this.type = ChatItemType.Audio;
		else if (type.equals("call"))
			this.type = ChatItemType.Call;
		else if (type.equals("missedcall"))
			this.type = ChatItemType.MissedCall;
		else if (type.equals("sticker"))
			this.type = ChatItemType.Sticker;
		else
			this.type = ChatItemType.Unsupported;
	}

	/**
	 * The sticker bound is 140 sp converted to pixels, so it follows the user's font scale, unlike
	 * the photo bound below, which is in dp.
	 */
	private int getStickerPx(Activity ctx)
	{
		return LeafUI.convertSpToPx(ctx, 140);
	}

	private int getChatPhotoPx(Activity ctx)
	{
		return LeafUI.convertDpToPx(ctx, 170);
	}

	/**
	 * Extra value passed to LeafUI.decodeSampledBitmapFromFile and to MyImageView.sampleAdd for
	 * photos: 2 when F.api11above() is true, 4 otherwise.
	 */
	private int getChatPhotoSampleAdd()
	{
		return F.api11above() ? 2 : 4;
	}

	/**
	 * The sticker counterpart of getChatPhotoSampleAdd: 0 when F.api11above() is true, 2
	 * otherwise.
	 */
	private int getStickerSampleAdd()
	{
		return F.api11above() ? 0 : 2;
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed, then
	 * requires the file's path to start with the folder plus a separator. Example: folder
	 * /data/photos with msg "../x.jpg" resolves to /data/x.jpg and fails; /data/photos2/x.jpg also
	 * fails, because the prefix tested is /data/photos/. An IOException counts as outside, and
	 * callers then neither load nor download the file.
	 */
	private static boolean isInFolder(String folderPath, File file)
	{
		try
		{
			String base = new File(folderPath).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Affects only rows built by later toView calls.
	 */
	public void disableUserOptionsPopup()
	{
		enableUserOptionsPopup = false;
	}

	public enum ChatItemType {Text, Image, Audio, Call, MissedCall, Sticker, Unsupported}

	/**
	 * Each setter writes both flags, so a row built afterwards is in exactly one state: sending
	 * (no buttons), unsent (delete and retry) or sent.
	 */
	public void setSending()
	{
		sending = true;
		unsent = false;
	}

	public void setSentSuccess()
	{
		unsent = false;
		sending = false;
	}

	public void setSentFailed()
	{
		unsent = true;
		sending = false;
	}

	/**
	 * Changing the id does not retag a row that was already built; the tag is only set inside
	 * toView.
	 */
	public void setChatId(int chatid)
	{
		this.chatid = chatid;
	}

	/**
	 * Builds a new row on each call. Inflating with attachToRoot false means the caller must add
	 * the returned view to parent; the delete buttons later remove it from that same parent. Must
	 * run on a thread with a Looper, because the download branches create a Handler there.
	 */
	public View toView(final BaseChatActivity ctx, final ViewGroup parent)
	{
		// Picks the layout from direction and type. Unsupported falls back to the text layout,
		// whose msg and date views the last branch hides in favour of updatebtn.
		int inflxml = 0;
		if (isincoming)
		{
			if (type == ChatItemType.Text)
				inflxml = R.layout.infl_chat_in_text;
			else if (type == ChatItemType.Image)
				inflxml = R.layout.infl_chat_in_photo;
			else if (type == ChatItemType.Audio)
				inflxml = R.layout.infl_chat_in_sound;
			else if (type == ChatItemType.Sticker)
				inflxml = R.layout.infl_chat_in_sticker;
			else if (type == ChatItemType.Call || type == ChatItemType.MissedCall)
				inflxml = R.layout.infl_chat_in_call;
			else
				inflxml = R.layout.infl_chat_in_text;
		}
		else
		{
			if (type == ChatItemType.Text)
				inflxml = R.layout.infl_chat_out_text;
			else if (type == ChatItemType.Image)
				inflxml = R.layout.infl_chat_out_photo;
			else if (type == ChatItemType.Audio)
				inflxml = R.layout.infl_chat_out_sound;
			else if (type == ChatItemType.Sticker)
				inflxml = R.layout.infl_chat_out_sticker;
			else if (type == ChatItemType.Call || type == ChatItemType.MissedCall)
				inflxml = R.layout.infl_chat_out_call;
			else
				inflxml = R.layout.infl_chat_out_text;
		}

		final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(inflxml, parent, false);

		// Finished rows get an Integer tag; outgoing rows still in flight or failed get a prefixed
		// String. For example, chatid 7 gives 7 or "u7".
		if (!isincoming && (unsent || sending))
		{
			row.setTag(tag_unsentprefix + chatid);
		}
		else
		{
			row.setTag(chatid);
		}

		// The name label is filled for every type whenever username is set; text messages also
		// repeat the name inside the message body below.
		if (username != null)
		{
			((TextView) row.findViewById(R.id.usernametv)).setText(username);
			row.findViewById(R.id.usernametv).setVisibility(View.VISIBLE);
			if (enableUserOptionsPopup)
				row.findViewById(R.id.usernametv).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UI.showUserOptionsPopup(ctx, userid, false);
					}
				});
		}

		if (type == ChatItemType.Text)
		{
			if (username == null)
			{
				((TextView) row.findViewById(R.id.msg)).setText(msg);
			}
			else
			{
				// Puts the sender name on its own first line and colours only that part white. For
				// username "u1" and msg "hi", the span covers characters 0 to 2 of "u1\nhi".
				Spannable wordtoSpan = new SpannableString(username + "\n" + msg);
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, username.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) row.findViewById(R.id.msg)).setText(wordtoSpan);
			}
			if (!isincoming && (unsent || sending))
			{
				// Only the failed state gets controls. A text message that is still sending looks
				// like a sent one, except that it gets no context menu.
				if (!sending && unsent)
				{
					row.findViewById(R.id.msg).setAlpha(0.7f);

					row.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Removes the stored unsent message with this id, then detaches the
							// row from the parent passed to toView.
							DB.getInstance(ctx).executeWithTransaction(
									"DELETE FROM unsentchats WHERE unsentchatid = " + chatid);
							parent.removeView(row);
						}
					});

					row.findViewById(R.id.retry_send_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.retry_send_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Hides both buttons before calling sendChatAsync, so this row cannot
							// start a second send. The row keeps its dimmed look and its prefixed
							// tag.
							row.findViewById(R.id.retry_send_btn).setVisibility(View.GONE);
							row.findViewById(R.id.delete_btn).setVisibility(View.GONE);

							ctx.chatHelper.sendChatAsync(chatid);
						}
					});
				}
			}
		}
		else if (type == ChatItemType.Image)
		{
			// The same bound and sample value are used here, in GetChatPhotoTask and in
			// photoFileDownloaded, so the first bitmap and MyImageView's later setup agree.
			final int maxpx = getChatPhotoPx(ctx);
			final int sampleAdd = getChatPhotoSampleAdd();

			// filename comes from msg, so the path is only used after isInFolder confirms it stays
			// inside the photo folder. Outside it, nothing is loaded or downloaded, and the image
			// view keeps its layout default.
			final File photoFile = new File(ctx.chatHelper.photofolderpath + filename);
			final boolean photoInFolder = isInFolder(ctx.chatHelper.photofolderpath, photoFile);

			if (photoInFolder && !photoFile.exists())
			{
				// The download is posted with a 100 ms delay instead of started at once, because
				// the task finds its row by searching ctx.chatContent. That container only holds
				// the row after toView returns and the caller adds it.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// With F.api11above() true, downloads run on the shared thread pool rather
						// than AsyncTask's default serial executor; otherwise plain execute is
						// used.
						if (F.api11above())
							new GetChatPhotoTask(ctx, chatid, filename).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						else
							new GetChatPhotoTask(ctx, chatid, filename).execute();
					}
				}, 100);
			}
			else if (photoInFolder)
			{
				// Decoded on the calling thread, so a local photo appears in the first layout
				// without a download step.
				final Bitmap result = LeafUI.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), maxpx, maxpx,
						sampleAdd);
				photoFileDownloaded(ctx, row, photoFile, result);
			}

			// An outgoing photo shows a progress bar while sending; a failed one swaps it for
			// delete and retry.
			if (!isincoming && (unsent || sending))
			{
				if (sending)
				{
					row.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				}
				else if (unsent)
				{
					row.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					row.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Unlike the text branch, deleting a failed photo also deletes its
							// local file.
							photoFile.delete();
							DB.getInstance(ctx).executeWithTransaction(
									"DELETE FROM unsentchats WHERE unsentchatid = " + chatid);
							parent.removeView(row);
						}
					});

					row.findViewById(R.id.retry_send_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.retry_send_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							row.findViewById(R.id.retry_send_btn).setVisibility(View.GONE);
							row.findViewById(R.id.delete_btn).setVisibility(View.GONE);
							// Retry shows the progress bar again, as in the sending state, before
							// calling sendChatAsync.
							row.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
							ctx.chatHelper.sendChatAsync(chatid);
						}
					});
				}
			}
			else
			{
				// Reached only for incoming or sent photos, the same rows that
				// registerForContextMenu covers at the end, so a long press on the image opens the
				// row's menu.
				row.findViewById(R.id.img).setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						return row.showContextMenu();
					}
				});
			}
		}
		else if (type == ChatItemType.Sticker)
		{
			final int maxpx = getStickerPx(ctx);
			final int sampleAdd = getStickerSampleAdd();

			try
			{
				// msg is JSON with "set" and "sticker" strings. A missing key or bad JSON throws
				// JSONException, which skips the rest of this branch, including the delete and
				// retry buttons of an unsent sticker.
				JSONObject obj = new JSONObject(msg);
				final String setmd5 = obj.getString("set");
				final String stickerfilename = obj.getString("sticker");

				// Sticker paths are STICKER_FOLDER_PATH/set/sticker and do not depend on the chat
				// helper. The set directory is created before any download into it, and only after
				// the path passes isInFolder.
				final File file = new File(F.STICKER_FOLDER_PATH + setmd5 + "/" + stickerfilename);
				final boolean stickerInFolder = isInFolder(F.STICKER_FOLDER_PATH, file);
				if (stickerInFolder)
					file.getParentFile().mkdirs();
				if (stickerInFolder && !file.exists())
				{
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{

							if (F.api11above())
								new GetChatStickerTask(ctx, chatid, setmd5, stickerfilename).executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);

							else
								new GetChatStickerTask(ctx, chatid, setmd5, stickerfilename).execute();
						}
					}, 100);
				}
				else if (stickerInFolder)
				{
					/**Display animated gif**/
					if (stickerfilename.endsWith(".gif"))
					{
						// GIF stickers skip bitmap decoding and are played by GifMovieView; other
						// files use the same sampled decode as photos.
						stickerAnimatedGifDownloaded(ctx, row, file);
					}
					else
					{
						final Bitmap result = LeafUI.decodeSampledBitmapFromFile(file.getAbsolutePath(), maxpx, maxpx,
								sampleAdd);

						stickerFileDownloaded(ctx, row, file, result);
					}
				}

				// A failed sticker gets delete and retry but no progress bar, and its delete
				// button leaves the sticker file in place.
				if (!isincoming && (unsent || sending))
				{
					if (!sending && unsent)
					{
						row.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
						row.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DB.getInstance(ctx).executeWithTransaction(
										"DELETE FROM unsentchats WHERE unsentchatid = " + chatid);
								parent.removeView(row);
							}
						});

						row.findViewById(R.id.retry_send_btn).setVisibility(View.VISIBLE);
						row.findViewById(R.id.retry_send_btn).setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								row.findViewById(R.id.retry_send_btn).setVisibility(View.GONE);
								row.findViewById(R.id.delete_btn).setVisibility(View.GONE);

								ctx.chatHelper.sendChatAsync(chatid);
							}
						});
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (type == ChatItemType.Audio)
		{
			// Same folder check as photos, against the sound folder.
			final File file = new File(ctx.chatHelper.soundfolderpath + filename);
			final boolean soundInFolder = isInFolder(ctx.chatHelper.soundfolderpath, file);

			// When the sender label is shown, the play icon gets 4 dp of top padding; its other
			// paddings are kept.
			if (username != null)
			{
				((ImageView) row.findViewById(R.id.playimg)).setPadding(
						((ImageView) row.findViewById(R.id.playimg)).getPaddingLeft(), LeafUI.convertDpToPx(ctx, 4),
						((ImageView) row.findViewById(R.id.playimg)).getPaddingRight(),
						((ImageView) row.findViewById(R.id.playimg)).getPaddingBottom());
			}

			if (F.api11above())
			{
				// Edits the layout params in place without requestLayout. This takes effect
				// because the new row has not been laid out yet.
				row.findViewById(R.id.progressBar1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			// Same deferred download as photos, for the same reason: GetChatSoundTask searches
			// ctx.chatContent for the row.
			if (soundInFolder && !file.exists())
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (F.api11above())
							new GetChatSoundTask(ctx, chatid, filename).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						else
							new GetChatSoundTask(ctx, chatid, filename).execute();
					}
				}, 100);
			}
			else if (soundInFolder)
			{
				// A local clip is wired at once; this may also start auto-play, see
				// soundFileDownloaded.
				soundFileDownloaded(ctx, row, file, chatid);
			}

			if (!isincoming && (unsent || sending))
			{
				if (sending)
				{
					row.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				}
				else if (unsent)
				{
					row.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					row.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Deleting a failed clip also deletes its local file.
							file.delete();
							DB.getInstance(ctx).executeWithTransaction(
									"DELETE FROM unsentchats WHERE unsentchatid = " + chatid);
							parent.removeView(row);
						}
					});

					row.findViewById(R.id.retry_send_btn).setVisibility(View.VISIBLE);
					row.findViewById(R.id.retry_send_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							row.findViewById(R.id.retry_send_btn).setVisibility(View.GONE);
							row.findViewById(R.id.delete_btn).setVisibility(View.GONE);
							row.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
							ctx.chatHelper.sendChatAsync(chatid);
						}
					});
				}
			}
		}
		else if (type == ChatItemType.Call || type == ChatItemType.MissedCall)
		{
			// Call rows are only rendered on the Single chat page; on any other page they show the
			// same update prompt as Unsupported items.
			if (ctx.chatHelper.chatpage == ChatPage.Single)
			{
				if (username != null)
				{
					((ImageView) row.findViewById(R.id.phoneimg)).setPadding(
							((ImageView) row.findViewById(R.id.phoneimg)).getPaddingLeft(), LeafUI.convertDpToPx(ctx, 4),
							((ImageView) row.findViewById(R.id.phoneimg)).getPaddingRight(),
							((ImageView) row.findViewById(R.id.phoneimg)).getPaddingBottom());
				}

				try
				{
					int duration = 0;
					String callButtonPressed = DbChat.staticGetCallButtonPressed(msg);

					String text = "00:00";
					// For a Call, msg must hold an int "duration" in seconds. For example, 125
					// gives mins 2, secs 5 and "02:05"; 3725 gives "62:05", since minutes are
					// never split into hours. A MissedCall keeps "00:00" unless it is incoming
					// with no button recorded, in which case it shows the missed string.
					if (type == ChatItemType.Call)
					{
						final JSONObject obj = new JSONObject(msg);
						duration = obj.getInt("duration");

						int mins = duration / 60;
						int secs = duration - (mins * 60);

						String secsString = "";
						if (secs < 10)
							secsString = "0" + secs;
						else
							secsString = secs + "";

						text = (mins < 10 ? "0" + mins : mins + "") + ":" + secsString;
					}
					else
					{
						if (isincoming && callButtonPressed.length() == 0)
							text = ctx.getString(R.string.missed);
					}

					// For incoming calls, a recorded button adds a second line. "agreed" and
					// "denied", in any letter case, map to localized strings; any other value goes
					// through F.capitalizeFirstChar.
					if (isincoming && callButtonPressed.length() > 0)
					{
						if (callButtonPressed.toLowerCase().equals("agreed"))
							text = text + "\n" + ctx.getString(R.string.agreed);
						else if (callButtonPressed.toLowerCase().equals("denied"))
							text = text + "\n" + ctx.getString(R.string.denied);
						else
							text = text + "\n" + F.capitalizeFirstChar(callButtonPressed);
					}

					row.findViewById(R.id.duration).setVisibility(View.VISIBLE);
					((TextView) row.findViewById(R.id.duration)).setText(text);

					// Calls ctx.chatHelper.identity_field_value, not this item's userid field. The
					// SQL below looks up the display name and prefers a non-empty contact_name
					// over name.
					row.findViewById(R.id.phoneimg).setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							int userid = ctx.chatHelper.identity_field_value;
							String displayname = DB.getInstance(ctx).queryDBFor1Item(
									"SELECT CASE WHEN contact_name <> '' THEN contact_name ELSE name END as name " +
											"FROM users WHERE userid = " + userid);
							F.callUser(ctx, displayname, userid, true);
						}
					});
				}
				catch (JSONException e)
				{
					// Malformed call JSON only prints the stack trace: the duration text is not
					// filled, and the phone icon gets no listener.
					e.printStackTrace();
				}
			}
			else
			{
				// Replaces the message with updatebtn, which opens the URL from F.getPlayUrlMarket
				// through LeafUtility.openExternalURL.
				row.findViewById(R.id.msg).setVisibility(View.GONE);
				row.findViewById(R.id.date).setVisibility(View.GONE);

				row.findViewById(R.id.updatebtn).setVisibility(View.VISIBLE);
				row.findViewById(R.id.updatebtn).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
					}
				});
			}
		}
		else
		{
			// Unsupported types get the same update prompt as call rows on non-Single pages.
			row.findViewById(R.id.msg).setVisibility(View.GONE);
			row.findViewById(R.id.date).setVisibility(View.GONE);

			row.findViewById(R.id.updatebtn).setVisibility(View.VISIBLE);
			row.findViewById(R.id.updatebtn).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					LeafUtility.openExternalURL(ctx, F.getPlayUrlMarket(ctx));
				}
			});
		}
		((TextView) row.findViewById(R.id.date)).setText(LeafUtility.convertSqlDateTimeToTimeString(ctx, date));

		//outgoing rows that are sending or unsent get no context menu; unsent ones hide the date
		if ((isincoming || (!isincoming && !sending && !unsent)))
			ctx.registerForContextMenu(row);
		else
		{
			// INVISIBLE rather than GONE keeps the date's space, so the row height stays the same.
			if (unsent)
				row.findViewById(R.id.date).setVisibility(View.INVISIBLE);
		}
		return row;
	}

	/**
	 * Sets up play and stop for a clip that exists locally. Called from toView and from
	 * GetChatSoundTask after a download. Playing shows stopimg, and the Runnable given to
	 * playSound hides it again; stopping hides it and calls AudioQueue.stopSound for the same
	 * file.
	 */
	public void soundFileDownloaded(final BaseChatActivity ctx, final View row, final File soundFile, int chatid)
	{
		row.findViewById(R.id.playimg).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				row.findViewById(R.id.stopimg).setVisibility(View.VISIBLE);
				ctx.chatHelper.playSound(soundFile, new Runnable()
				{
					@Override
					public void run()
					{
						row.findViewById(R.id.stopimg).setVisibility(View.GONE);
					}
				});
			}
		});
		row.findViewById(R.id.stopimg).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				row.findViewById(R.id.stopimg).setVisibility(View.GONE);
				AudioQueue.stopSound(soundFile);
			}
		});

		// Fills the duration text view from the sound file.
		ChatHelper.getSoundDuration(ctx, (TextView) row.findViewById(R.id.duration), soundFile);

		//automatically play voice chat if voice popup is enabled
		if (ctx.chatHelper.chatpage == ChatPage.Single && Settings.chat_voice_popup == 1)
		{
			// Looks the item up again by chatid in the activity's map instead of using this.
			// Auto-play needs the Single page, Settings.chat_voice_popup equal to 1, and an item
			// that is incoming, unread and of type Audio. A missing map entry skips auto-play.
			ChatItem item = ctx.getChatIdAndChatItems().get(chatid);
			if (item != null && item.isincoming && !item.read)
			{
				if (item.type == ChatItemType.Audio)
				{
					// The three Runnables show stopimg, hide it, and toast failed_to_play, in that
					// order of arguments.
					AudioQueue.AudioQueueItem queueitem = new AudioQueue.AudioQueueItem(soundFile,
							ctx.chatHelper.chatpage, false, new Runnable()
					{
						@Override
						public void run()
						{
							row.findViewById(R.id.stopimg).setVisibility(View.VISIBLE);
						}
					}, new Runnable()
					{
						@Override
						public void run()
						{
							row.findViewById(R.id.stopimg).setVisibility(View.GONE);
						}
					}, new Runnable()
					{
						@Override
						public void run()
						{
							LeafUtility.toast(ctx, R.string.failed_to_play);
						}
					}
					);

					AudioQueue.playOrAddToQueue(queueitem);
				}
			}
		}
	}

	/**
	 * A click opens LeafUtility.openViewPhotoActivity_WebPhoto with an empty URL and the local
	 * file. The given bitmap is shown at once, then MyImageView gets the path, the photo bound and
	 * the sample value.
	 */
	public void photoFileDownloaded(final BaseChatActivity ctx, final View row, final File photoFile, Bitmap result)
	{
		final View.OnClickListener viewPhotoListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LeafUtility.openViewPhotoActivity_WebPhoto(ctx, "", photoFile);
			}
		};
		row.findViewById(R.id.img).setOnClickListener(viewPhotoListener);
		final int maxpx = getChatPhotoPx(ctx);
		final int sampleAdd = getChatPhotoSampleAdd();

		MyImageView view = (MyImageView) row.findViewById(R.id.img);
		view.setImageBitmap(result);
		view.checkScrollViewPositionBeforeFirstRegen(ctx.sv);
		view.sampleAdd = sampleAdd;
		view.setupFilePhoto(photoFile.getAbsolutePath(), 0, maxpx, maxpx, false);
	}

	/**
	 * Same setup as photoFileDownloaded but with the sticker bound and no click listener.
	 */
	public void stickerFileDownloaded(final BaseChatActivity ctx, final View row, final File photoFile, Bitmap result)
	{
		final int maxpx = getStickerPx(ctx);
		final int sampleAdd = getStickerSampleAdd();

		MyImageView view = (MyImageView) row.findViewById(R.id.img);
		view.setImageBitmap(result);
		view.checkScrollViewPositionBeforeFirstRegen(ctx.sv);
		view.sampleAdd = sampleAdd;
		view.setupFilePhoto(photoFile.getAbsolutePath(), 0, maxpx, maxpx, false);
	}

	/**
	 * Hides the static image with INVISIBLE, so it still takes up its space, and shows gifimg
	 * playing the file. Each tap toggles pause.
	 */
	public void stickerAnimatedGifDownloaded(final BaseChatActivity ctx, final View row, final File photoFile)
	{
		row.findViewById(R.id.img).setVisibility(View.INVISIBLE);
		GifMovieView view = (GifMovieView) row.findViewById(R.id.gifimg);
		view.setVisibility(View.VISIBLE);
		view.setMovieFile(ctx, photoFile, null);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GifMovieView view = (GifMovieView) v;
				view.setPaused(!view.isPaused());
			}
		});
	}

	/**
	 * Tagged tag_datetype so it can be told apart from message rows.
	 */
	public static View getCenterDateView(Activity ctx, ViewGroup parent, String date)
	{
		final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_chat_date, parent, false);
		row.setTag(tag_datetype);
		((TextView) row.findViewById(R.id.date)).setText(date);
		return row;
	}

	/**
	 * Built by getCenterTextView, then tagged tag_unread.
	 */
	public static View getCenterUnreadBelowView(Activity ctx, ViewGroup parent)
	{
		final View row = getCenterTextView(ctx, parent, ctx.getString(R.string.unread_below));
		row.setTag(tag_unread);
		return row;
	}

	/**
	 * Reuses the date layout, hiding the date and showing centermsg and centermsg_b1. The view is
	 * left untagged, so callers that need to find it must tag it themselves, as
	 * getCenterUnreadBelowView does.
	 */
	public static View getCenterTextView(Activity ctx, ViewGroup parent, String text)
	{
		final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_chat_date, parent, false);
		row.findViewById(R.id.date).setVisibility(LinearLayout.GONE);
		row.findViewById(R.id.centermsg).setVisibility(LinearLayout.VISIBLE);
		row.findViewById(R.id.centermsg_b1).setVisibility(LinearLayout.VISIBLE);
		((TextView) row.findViewById(R.id.centermsg)).setText(text);
		return row;
	}

	/**
	 * Casts the inflated root to TextView, so infl_center_textview's root must be one.
	 */
	public static View getLoadMoreView(Activity ctx, ViewGroup parent)
	{
		final View row = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_center_textview, parent, false);
		((TextView) row).setText(R.string.loadmore);
		row.setBackgroundColor(Color.TRANSPARENT);
		row.setTag(tag_loadmoretype);
		return row;
	}

	/**
	 * Downloads a missing sound clip. Only onPreExecute and onPostExecute, which run on the UI
	 * thread, touch the row; doInBackground runs on a worker thread.
	 */
	private class GetChatSoundTask extends AsyncTask<Void, Void, Boolean>
	{
		int chatid;
		BaseChatActivity ctx;
		View row;
		boolean canceled = false;
		File soundFile;

		public GetChatSoundTask(BaseChatActivity ctx, int chatid, String soundfilename)
		{
			this.chatid = chatid;
			this.ctx = ctx;
			soundFile = new File(ctx.chatHelper.soundfolderpath + soundfilename);
		}

		/**
		 * Scans ctx.chatContent for a child whose tag, as a string, equals the chatid, and caches
		 * the first match. Returns null if the row is gone or still has the unsent prefix; null is
		 * not cached, and callers then skip all UI work.
		 */
		private View getView()
		{
			if (row != null)
				return row;

			row = null;
			LinearLayout vsChatView = ctx.chatContent;
			for (int i = 0; i < vsChatView.getChildCount(); i++)
			{
				View curv = vsChatView.getChildAt(i);
				if (curv.getTag() != null && curv.getTag().toString().equals("" + chatid))
				{
					row = vsChatView.getChildAt(i);
					break;
				}
			}
			return row;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			View view = getView();
			if (view == null)
				return;

			view.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.retry_download_btn).setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// A file that already exists counts as success without a download. The URL joins the
			// cloud upload base, websoundfolder and the file name.
			if (soundFile.exists())
			{
				return true;
			}
			else
			{
				String url = ctx.getString(R.string.appspecific_cloud_upload_url) +
						ctx.chatHelper.websoundfolder + "/" + soundFile.getName();

				if (LeafHttp.downloadFile(url, soundFile))
				{
					return true;
				}
			}
			return false;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			// canceled, set in onCancelled, stops UI work for a cancelled task.
			if (canceled)
				return;

			View view = getView();
			if (view == null)
				return;

			try
			{
				view.findViewById(R.id.progressBar1).setVisibility(View.GONE);

				// On success, hands over to soundFileDownloaded, which may auto-play. On failure,
				// shows retry, which starts a new task for the same file name.
				if (result)
				{
					soundFileDownloaded(ctx, view, soundFile, chatid);
				}
				else
				{
					view.findViewById(R.id.retry_download_btn).setVisibility(View.VISIBLE);
					view.findViewById(R.id.retry_download_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (F.api11above())
								new GetChatSoundTask(ctx, chatid, soundFile.getName())
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new GetChatSoundTask(ctx, chatid, soundFile.getName()).execute();
						}
					});
				}
			}
			catch (Exception e)
			{
				// Any exception while updating the row is printed and otherwise ignored.
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			canceled = true;
		}
	}

	/**
	 * Photo variant: also decodes the bitmap on the worker thread, and records the image's height
	 * before the download in oriheight.
	 */
	private class GetChatPhotoTask extends AsyncTask<Void, Void, Bitmap>
	{
		int chatid, oriheight = 0;
		BaseChatActivity ctx;
		View row;
		boolean canceled = false;
		File photoFile;

		public GetChatPhotoTask(BaseChatActivity ctx, int chatid, String photofilename)
		{
			this.chatid = chatid;
			this.ctx = ctx;
			photoFile = new File(ctx.chatHelper.photofolderpath + photofilename);
		}

		private View getView()
		{
			if (row != null)
				return row;

			row = null;
			LinearLayout vsChatView = ctx.chatContent;
			for (int i = 0; i < vsChatView.getChildCount(); i++)
			{
				View curv = vsChatView.getChildAt(i);
				if (curv.getTag() != null && curv.getTag().toString().equals("" + chatid))
				{
					row = vsChatView.getChildAt(i);
					break;
				}
			}
			return row;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			View view = getView();
			if (view == null)
				return;

			view.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.retry_download_btn).setVisibility(View.GONE);
			// Zero if the image has not been laid out yet, which turns off the scroll correction
			// after loading.
			oriheight = view.findViewById(R.id.img).getHeight();
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			final int maxpx = getChatPhotoPx(ctx);
			final int sampleAdd = getChatPhotoSampleAdd();

			// Returns null when the download fails; onPostExecute then shows retry.
			if (!photoFile.exists())
			{
				String photoURL =
						ctx.getString(R.string.appspecific_cloud_upload_url) + ctx.chatHelper.webphotofolder + "/" +
								photoFile.getName();

				if (LeafHttp.downloadFile(photoURL, photoFile))
				{
					final Bitmap result =
							LeafUI.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), maxpx, maxpx, sampleAdd);
					return result;
				}
			}
			else
			{
				final Bitmap result =
						LeafUI.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), maxpx, maxpx, sampleAdd);
				return result;
			}
			return null;
		}

		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);

			if (canceled)
				return;

			View view = getView();
			if (view == null)
				return;

			try
			{
				view.findViewById(R.id.progressBar1).setVisibility(View.GONE);

				if (result != null)
				{
					photoFileDownloaded(ctx, view, photoFile, result);

					// After the new image is laid out, measures how much it grew and scrolls the
					// ScrollView by that amount. For example, 40 px before and 200 px after
					// scrolls 160 px, so the content in view keeps its place. If the image
					// shrinks, nothing scrolls.
					if (oriheight != 0)
						view.findViewById(R.id.img).post(new Runnable()
						{
							@Override
							public void run()
							{
								final int newheight = row.findViewById(R.id.img).getHeight();
								final int addheight = newheight - oriheight;
								if (addheight > 0)
								{
									ctx.sv.post(new Runnable()
									{
										@Override
										public void run()
										{
											ctx.sv.scrollBy(0, addheight);
										}
									});
								}
							}
						});
				}
				else
				{
					view.findViewById(R.id.retry_download_btn).setVisibility(View.VISIBLE);
					view.findViewById(R.id.retry_download_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (F.api11above())
								new GetChatPhotoTask(ctx, chatid, photoFile.getName())
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new GetChatPhotoTask(ctx, chatid, photoFile.getName()).execute();
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			canceled = true;
		}
	}

	/**
	 * Sticker variant. It shows no progress bar, and it downloads from the API base plus
	 * sticker/get-sticker.php, with the account and sticker values as query parameters.
	 */
	private class GetChatStickerTask extends AsyncTask<Void, Void, Bitmap>
	{
		int chatid, oriheight = 0;
		String setmd5;
		BaseChatActivity ctx;
		View row;
		boolean canceled = false;
		File photoFile;

		public GetChatStickerTask(BaseChatActivity ctx, int chatid, String setmd5, String stickerfilename)
		{
			this.chatid = chatid;
			this.ctx = ctx;
			this.setmd5 = setmd5;
			photoFile = new File(F.STICKER_FOLDER_PATH + setmd5 + "/" + stickerfilename);
		}

		private View getView()
		{
			if (row != null)
				return row;

			row = null;
			LinearLayout vsChatView = ctx.chatContent;
			for (int i = 0; i < vsChatView.getChildCount(); i++)
			{
				View curv = vsChatView.getChildAt(i);
				if (curv.getTag() != null && curv.getTag().toString().equals("" + chatid))
				{
					row = vsChatView.getChildAt(i);
					break;
				}
			}
			return row;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();

			View view = getView();
			if (view == null)
				return;

			view.findViewById(R.id.retry_download_btn).setVisibility(View.GONE);
			oriheight = view.findViewById(R.id.img).getHeight();
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			final int maxpx = getStickerPx(ctx);
			final int sampleAdd = getStickerSampleAdd();

			// Stays null if the download fails, which makes onPostExecute show retry.
			Bitmap result = null;
			if (photoFile.exists())
			{
				result =
						LeafUI.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), maxpx, maxpx, sampleAdd);
			}
			else
			{
				String photoURL =
						ctx.getString(R.string.appspecific_cloud_api_url) + "sticker/get-sticker.php" +
								"?userid=" + Settings.userid + "&sessionid=" + Settings.sessionid + "&set=" +
								setmd5 + "&sticker=" + photoFile.getName();

				if (LeafHttp.downloadFile(photoURL, photoFile))
				{
					result =
							LeafUI.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), maxpx, maxpx, sampleAdd);
				}
			}

			return result;
		}

		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);

			if (canceled)
				return;

			View view = getView();
			if (view == null)
				return;

			try
			{
				if (result != null)
				{
					// For a .gif, the decoded bitmap only marks success; it is not displayed.
					if (photoFile.getAbsolutePath().endsWith(".gif"))
					{
						stickerAnimatedGifDownloaded(ctx, view, photoFile);
					}
					else
					{
						stickerFileDownloaded(ctx, view, photoFile, result);
					}

					if (oriheight != 0)
						view.findViewById(R.id.img).post(new Runnable()
						{
							@Override
							public void run()
							{
								final int newheight = row.findViewById(R.id.img).getHeight();
								final int addheight = newheight - oriheight;
								if (addheight > 0)
								{
									ctx.sv.post(new Runnable()
									{
										@Override
										public void run()
										{
											ctx.sv.scrollBy(0, addheight);
										}
									});
								}
							}
						});
				}
				else
				{
					view.findViewById(R.id.retry_download_btn).setVisibility(View.VISIBLE);
					view.findViewById(R.id.retry_download_btn).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (F.api11above())
								new GetChatStickerTask(ctx, chatid, setmd5, photoFile.getName())
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
								new GetChatStickerTask(ctx, chatid, setmd5, photoFile.getName()).execute();
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			canceled = true;
		}
	}

	/**
	 * These subclasses fix the type string and leave username null, so their rows have no sender
	 * label.
	 */
	public static class TextChatItem extends ChatItem
	{
		public TextChatItem(int chatid, String msg, String date, boolean isincoming, boolean read)
		{
			super(chatid, "text", msg, date, isincoming, read);
		}
	}

	/**
	 * imagefilename ends up in both msg and filename.
	 */
	public static class ImageChatItem extends ChatItem
	{
		public ImageChatItem(int chatid, String imagefilename, String date, boolean isincoming, boolean read)
		{
			super(chatid, "image", imagefilename, date, isincoming, read);
		}
	}

	public static class AudioChatItem extends ChatItem
	{
		public AudioChatItem(int chatid, String soundfilename, String date, boolean isincoming, boolean read)
		{
			super(chatid, "audio", soundfilename, date, isincoming, read);
		}
	}

	/**
	 * For toView to show the call length, calljson must hold an int "duration".
	 */
	public static class CallChatItem extends ChatItem
	{
		public CallChatItem(int chatid, String calljson, String date, boolean isincoming, boolean read)
		{
			super(chatid, "call", calljson, date, isincoming, read);
		}
	}

	public static class MissedCallChatItem extends ChatItem
	{
		public MissedCallChatItem(int chatid, String calljson, String date, boolean isincoming, boolean read)
		{
			super(chatid, "missedcall", calljson, date, isincoming, read);
		}
	}

	/**
	 * stickerjson must carry "set" and "sticker" strings, or toView skips the sticker.
	 */
	public static class StickerChatItem extends ChatItem
	{
		public StickerChatItem(int chatid, String stickerjson, String date, boolean isincoming, boolean read)
		{
			super(chatid, "sticker", stickerjson, date, isincoming, read);
		}
	}
}
