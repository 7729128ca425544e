/*
 * Shows a scrollable wall of posts for one of three scopes: a user's profile, a group, or the
 * friends feed. The scope comes from the launching Intent's extras in setupPage. load_wall posts
 * to one of three server endpoints. processWallPostsJson then merges the returned posts into
 * wallpostArray, attaches their replies, tracks the lowest and highest post ids used as paging
 * cursors, and notifies the adapter. For profile walls the list header shows the user, filled from
 * the local users table by refreshTitleAndUI and from the response by setupUserProfile.
 * show_reply_dialog and generateReplyView let the user read, add and delete replies, keeping the
 * in-memory posts and any open dialog in step.
 */
package com.leaf.app.wall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.adapter.WallPostArrayAdapter;
import com.leaf.app.database.DB;
import com.leaf.app.obj.DbUser;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.obj.WallPost;
import com.leaf.app.obj.WallPostComment;
import com.leaf.app.settings.PersonalInfoActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one wall's state: its scope (wallType with keyValue), the posts shown by the adapter, and
 * the paging cursors that load_wall reads and processWallPostsJson updates.
 */
public class WallActivity extends LeafActivity
{
	/**
	 * Selects which endpoint load_wall calls and how keyValue is read. Profile holds a user id,
	 * Group holds a group id, and Friend holds -1.
	 */
	public enum Type
	{
		Profile,
		Friend,
		Group;
	}
	
	private View headerView;

	private MyListView listView;
	
	/**
	 * Smallest post id seen so far, sent as firstpost when fetching older posts. Its starting
	 * value 0 is what processWallPostsJson treats as "no posts seen yet".
	 */
	private int firstwallpostid;
	/**
	 * Largest post id seen so far, sent as lastpost when load_wall is asked for newer posts.
	 */
	private int lastwallpostid;
	
	/**
	 * Stays true until a response parses without a JSONException. While it is true, load_wall
	 * clears wallpostArray and uses the full loading indicator, so a retried first load does not
	 * duplicate posts.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Gates the near-bottom scroll trigger. It is set from the server's hasmore value, and again
	 * after a failed page load so the next scroll retries.
	 */
	private boolean hasnextpage = false;
	
	// Default until the wall response provides max_photo_count
	private int maxPhotoCount = 10;
	
	// Group id (-1 for the friends wall) or user id, depending on wallType
	public int keyValue;
	
	public WallPostArrayAdapter itemArrayAdapter;
	public ArrayList<WallPost> wallpostArray = new ArrayList<WallPost>();
	
	public Type wallType;
	
	/**
	 * The most recently built reply dialog. deleteWallPostReply uses it to remove a deleted
	 * reply's row while the dialog is still showing.
	 */
	private Dialog replydialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// keyValue is not known yet; it is set in setupPage
		setContentView(R.layout.layout_listview);
		listView = (MyListView) findViewById(R.id.listview);
		this.__setSideMenuAndBackBtn(false, true);
		this.__setupWindowTitle(R.string.wall, "");
		// Page setup is deferred to setupPage, which reads the Intent extras and picks the wall
		// scope.
		this.__delaySetupPage();
	}
	
	@Override
	protected void setupPage()
	{
		listView = (MyListView) findViewById(R.id.listview);
		itemArrayAdapter = new WallPostArrayAdapter(ctx, R.layout.infl_wallpost_item, wallpostArray);
		itemArrayAdapter.setParentWallActivity(this);
		listView.prepareFooter();
		listView.setAdapter(itemArrayAdapter);

		// The flag is cleared before load_wall(false) is called. Repeated scroll callbacks while
		// the request is pending therefore send no further page requests; processWallPostsJson or
		// the failure path sets the flag again.
		listView.setAlmostScrolledBottomRunnable(4, new Runnable()
		{
			@Override
			public void run()
			{
				if(hasnextpage)
				{
					hasnextpage = false;
					load_wall(false);
				}
			}
		});
		
		// The header is inflated without attaching it, then added as a list header. Its profile
		// block stays hidden until refreshTitleAndUI finds the user in the local users table.
		this.headerView = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_wall_header, listView, false);
		headerView.findViewById(R.id.profileRL).setVisibility(View.GONE);
		listView.addHeaderView(headerView);
		
		// -99 marks the extra as absent. -1 selects the friends wall, and any other value selects
		// a group wall.
		int reloadgroupid = getIntent().getIntExtra("groupid", -99);
		
		// Is this activity set to view a group wall?
		if(reloadgroupid != -99)
		{
			// Viewing friend wall
			if(reloadgroupid == -1)
				wallType = Type.Friend;
			// Viewing group wall
			else
				wallType = Type.Group;
			
			String wallEnabled;
			
			// Only positive ids look up wall_enabled in the local groups table; every other
			// present value counts as enabled. If a group row holds anything but "1", control
			// falls through to the userid extra, and the Profile branch then overwrites wallType.
			if(reloadgroupid > 0)
			{
				String sql = "SELECT wall_enabled FROM groups WHERE groupid = " + reloadgroupid;
				wallEnabled = DB.getInstance(ctx).queryDBFor1Item(sql);
			}
			else
			{
				wallEnabled = "1";
			}
			
			// If the wall is disabled, fall through to the userid check
			if(wallEnabled.equals("1"))
			{
				keyValue = reloadgroupid;
				
				refreshTitleAndUI();
				load_wall(false);
				return;
			}
		}
		
		// Otherwise, viewing user profile wall?
		int reloaduserid = getIntent().getIntExtra("userid", -99);
		// Profile wall, reached when no usable group extra was given. The title differs for the
		// signed-in user's own profile.
		if(reloaduserid != -99)
		{
			wallType = Type.Profile;
			
			keyValue = reloaduserid;
			
			if(reloaduserid != Settings.userid)
				__updateWindowTitle(this.getString(R.string.user_profile));
			else
				__updateWindowTitle(this.getString(R.string.myprofile));
			
			refreshTitleAndUI();
			load_wall(false);
			return;
		}
		
		// Neither extra selected a wall, so the activity closes itself.
		this.finish();
	}
	
	/**
	 * Called after each successful load with the server's can_write_wallpost value. The compose
	 * screen gets the group id only for group walls (0 otherwise) and the photo limit from the
	 * latest response.
	 */
	private void setCanWritePost(boolean b)
	{
		if(b)
		{
			__show(R.id.whatsOnYourMindTv);
			
			findViewById(R.id.whatsOnYourMindTv).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(ctx, WriteWallPostActivity.class);
					// Brings an already running compose screen to the front instead of stacking
					// another copy.
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.putExtra("groupid", wallType == Type.Group ? keyValue : 0);
					i.putExtra("max_photo", maxPhotoCount);
					WallActivity.this.startActivity(i);
				};
			});
		}
		else
		{
			__hide(R.id.whatsOnYourMindTv);
		}
	}
	
	/**
	 * Opens the group picker with the current keyValue. Picking a different id opens a new wall
	 * and finishes this one; picking the same id does nothing.
	 */
	private View.OnClickListener changeGroupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UI.showSelectGroupDialog(ctx, keyValue, true, false, "wall", true, new UI.GroupChangedListener()
			{
				@Override
				public void newGroupId(int groupid)
				{
					if(keyValue != groupid)
					{
						F.openGroupWallActivity(ctx, groupid);
						WallActivity.this.finish();
					}
				}
			});
		}
	};
	
	/**
	 * Runs from setupPage and again after each successful load. Group and friends walls get the
	 * change-group button. Group titles come from the local groups table, and profile walls read
	 * the user's row inside a DB transaction.
	 */
	private void refreshTitleAndUI()
	{
		if(wallType == Type.Group || wallType == Type.Friend)
		{
			this.__setupTopImageButton(1, R.drawable.icon_change_group, changeGroupListener);
			this.__setupHeaderClickable(changeGroupListener);
		}
		
		if(wallType == Type.Group)
		{
			String sql = "SELECT groupname FROM groups WHERE groupid = " + keyValue;
			
			String groupname = DB.getInstance(ctx).queryDBFor1Item(sql);
			
			__updateWindowSubtitle(groupname);
			
			return;
		}
		if(wallType == Type.Friend)
		{
			__updateWindowSubtitle(getString(R.string.friends));
			
			return;
		}
		
		if(wallType == Type.Profile)
		{
			DB db = DB.getInstance(ctx);
			
			try
			{
				db.beginTransaction(false);
				
				// keyValue is an int, so the concatenated query holds only a number.
				Cursor c = db.rawQuery("SELECT * FROM users WHERE userid = " + keyValue);
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					
					// First, refresh userimage
					{
						headerView.findViewById(R.id.profileRL).setVisibility(View.VISIBLE);
						
						MyImageView userimageview = (MyImageView) headerView.findViewById(R.id.userimg);
						userimageview.setupProfilePhoto(keyValue);
						// Only other users' profiles get the options button in top slot 1.
						if(keyValue != Settings.userid)
						{
							this.__setupTopImageButton(1, R.drawable.extra_button, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									UI.showUserOptionsPopup(ctx, keyValue, true);
								}
							});
						}
						
						userimageview.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								F.openViewPhotoActivity_ProfilePhoto(ctx, keyValue);
							}
						});
						
						refreshHeaderUserButtons();
					}
					
					final DbUser user = new DbUser(c);
					{
						__updateWindowSubtitle(user.originalname);
						
						((TextView) headerView.findViewById(R.id.usernametv)).setText(user.originalname);
					}
					
					// Caption joins the contact name and phone number for other users. For
					// example, "Ann" and "555" give "Ann - 555", and a phone equal to the name
					// adds nothing. On your own profile the caption stays empty, which hides
					// contactRL.
					String caption = "";
					
					if(keyValue != Settings.userid)
					{

						if(user.contact_name.length() > 0)
							caption += user.contact_name;

						if(user.contact_phonenumber.length() > 0 && !user.contact_phonenumber.equals(user.contact_name))
						{
							if(caption.length() > 0)
								caption += " - ";
							caption += user.contact_phonenumber;
						}
					}
					
					if(caption.length() > 0)
					{
						headerView.findViewById(R.id.contactRL).setVisibility(View.VISIBLE);
						((TextView)headerView.findViewById(R.id.contacttv)).setText(caption);
					}
					else{
						headerView.findViewById(R.id.contactRL).setVisibility(View.GONE);
					}
					
					// The phone and email buttons (top slots 2 and 3) appear only for other users,
					// and only when that field is non-empty.
					if(keyValue != Settings.userid)
					{
						if(user.phonenumber.length() > 0)
						{
							__setupTopImageButton(2, R.drawable.icon_phone, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									UI.showSelectionDialog(ctx, user.phonenumber,
											new String[] { getString(R.string.copy), getString(R.string.call) },
											new Runnable[] {

											new Runnable()
											{
												@Override
												public void run()
												{
													F.copyText(ctx, user.phonenumber);
													F.toast(ctx, R.string.copied);
												}
											}, new Runnable()
											{
												@Override
												public void run()
												{
													F.dialPhonenumber(ctx, user.phonenumber);
												}
											}

											});
								}
							});
						}

						if(user.email.length() > 0)
						{
							__setupTopImageButton(3, R.drawable.icon_email, new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									UI.showSelectionDialog(ctx, user.email, new String[] { getString(R.string.copy), getString(R.string.send_email) },
											new Runnable[] { new Runnable()
											{
												@Override
												public void run()
												{
													F.copyText(ctx, user.email);
													F.toast(ctx, R.string.copied);
												}
											}, new Runnable()
											{
												@Override
												public void run()
												{
													F.sendEmailChooser(ctx, getString(R.string.send_email) + ": " + user.email, user.email, "", "");
												}
											} });
								}
							});
						}
					}
				}
				else
				{
					((TextView) headerView.findViewById(R.id.usernametv)).setText("");
				}
				
				// The cursor is closed and the transaction marked successful only when no
				// exception was thrown; the finally block ends the transaction in every case.
				c.close();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Picks the header buttons from friendship state in Settings, checked in order: own profile,
	 * friend, request sent, request received, none. The Settings id lists are split and compared
	 * as strings, hence keyValue + "". Runs again after an add-friend call and on modifyfriend
	 * notifications.
	 */
	private void refreshHeaderUserButtons()
	{
		if(keyValue == Settings.userid)
		{
			headerView.findViewById(R.id.chatBtn).setVisibility(View.GONE);
			headerView.findViewById(R.id.friendBtn).setVisibility(View.VISIBLE);
			((Button) headerView.findViewById(R.id.friendBtn)).setText(R.string.edit_profile);
			headerView.findViewById(R.id.friendBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					F.openActivity(ctx, PersonalInfoActivity.class);
				}
			});
		}
		else if(F.splitStringToArrayList(Settings.friends).contains(keyValue + ""))
		{
			headerView.findViewById(R.id.friendBtn).setVisibility(View.VISIBLE);
			((Button) headerView.findViewById(R.id.friendBtn)).setText("\u2714 " + getString(R.string.friend));
			headerView.findViewById(R.id.friendBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					UI.showUserOptionsPopup(ctx, keyValue, 0, new UI.UserOptions.Feature[] { UI.UserOptions.Feature.Unfriend }, true, true);
				}
			});
			headerView.findViewById(R.id.chatBtn).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.chatBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					F.openChatActivity(ctx, keyValue, true);
				}
			});
		}
		else
		{
			Button btn = ((Button) headerView.findViewById(R.id.friendBtn));
			btn.setVisibility(View.VISIBLE);
			
			// Sent requests are checked first, so an id in both lists shows request_sent.
			boolean sentFriend = F.splitStringToArrayList(Settings.sentfriendrequests).contains(keyValue + "");
			boolean receivedFriend = F.splitStringToArrayList(Settings.friendrequests).contains(keyValue + "");
			
			if(sentFriend)
			{
				btn.setText(R.string.request_sent);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						UI.showUserOptionsPopup(ctx, keyValue, 0, new UI.UserOptions.Feature[] { UI.UserOptions.Feature.AddFriend }, true, true);
					}
				});
			}
			else if(receivedFriend)
			{
				btn.setText(R.string.friend_request);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						UI.showUserOptionsPopup(ctx, keyValue, 0, new UI.UserOptions.Feature[] { UI.UserOptions.Feature.AddFriend }, true, true);
					}
				});
			}
			else
			{
				btn.setText(R.string.add_friend);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// The runnable rebuilds the header from Settings, so the button changes
						// once that state has changed.
						API.addFriendAsync(ctx, keyValue, new Runnable()
						{
							@Override
							public void run()
							{
								refreshHeaderUserButtons();
							}
						}, true);
					}
				});
			}
			
			headerView.findViewById(R.id.chatBtn).setVisibility(View.GONE);
		}
	}
	
	/**
	 * loadnew true asks for posts newer than lastwallpostid, as onResume does. false asks for
	 * posts older than firstwallpostid: on the first load that id is still 0, and later calls are
	 * paging.
	 */
	private void load_wall(final boolean loadnew)
	{
		if(isFirstLoad)
			wallpostArray.clear();
		
		String url = "wall/";
		// Every request carries the session credentials. Profile and group walls add their id,
		// while the friends wall adds none.
		String postdata = "userid=" + Settings.userid + "&sessionid=" + Settings.sessionid;
		
		if(loadnew)
			postdata += "&lastpost=" + lastwallpostid;
		else
			postdata += "&firstpost=" + firstwallpostid;
		
		if(wallType == Type.Profile)
		{
			url += "get-wall.php";
			postdata += "&theuserid=" + keyValue;
		}
		else if(wallType == Type.Group)
		{
			url += "get-group-wall.php";
			postdata += "&thegroupid=" + keyValue;
		}
		else if(wallType == Type.Friend)
		{
			url += "get-friend-wall.php";
		}
		
		// Full loading indicator for a first or new-posts load, footer indicator when paging
		final boolean firstload = loadnew || isFirstLoad;
		if(firstload)
		{
			__showLoadingIndicator(firstload);
		}
		else
		{
			listView.showLoadingFooter(true);
		}
		
		__hideCenterButton();
		
		API.postAsync(ctx, url, postdata, new API.APIResponseHandler()
		{
			@Override
			public void processResponse(API.APIResponse ar)
			{
				// Due to the async nature, we should check again here
				if(ctx == null || ctx.finished)
					return;
				
				__hideLoadingIndicator();
				
				if(ar.ok())
				{
					try
					{
						JSONObject obj = ar.obj;
						{
							// These keys are read before the posts. A missing key throws, which
							// skips the rest, including clearing isFirstLoad, so the next call
							// still behaves as a first load.
							maxPhotoCount = ar.obj.getInt("max_photo_count");
							setCanWritePost(ar.obj.getBoolean("can_write_wallpost"));
						}
						
						if(wallType == Type.Profile)
						{
							setupUserProfile(obj.getJSONObject("user"));
						}
						
						processWallPostsJson(loadnew, obj);
						
						// Runs after processWallPostsJson, which saves the response's user data to
						// the DB, so the header reads the freshly saved row.
						refreshTitleAndUI();
						
						isFirstLoad = false;
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				else if(firstload)
				{
					// Failed first load: offer a retry button
					__showCenterButton(new Runnable()
					{
						@Override
						public void run()
						{
							load_wall(loadnew);
						}
					});
				}
				else
				{
					// A failed page load re-arms hasnextpage so the next near-bottom scroll
					// retries, and the footer shows the retry text.
					hasnextpage = true;
					listView.showTextFooter(true, getString(R.string.retry));
				}
			}
		});
	}
	
	/**
	 * Saves the response's users, merges the posts, updates the cursors and footer, then attaches
	 * replies. The adapter is notified once, at the end.
	 */
	private void processWallPostsJson(boolean isloadnew, JSONObject obj) throws JSONException
	{
		// Should process the user list
		{
			// optJSONObject gives null when "user" is not an object, so the array form is tried
			// next. If neither form is present, nothing is saved.
			JSONObject userobj = obj.optJSONObject("user");
			if(userobj != null)
			{
				DB.saveUserJSONObject(ctx, userobj);
			}
			else
			{
				// The server may also return the users as an array
				JSONArray userarray = obj.optJSONArray("user");
				if(userarray != null)
				{
					DB.saveUserArray(ctx, userarray);
				}
			}
		}
		
		JSONArray ja = obj.getJSONArray("post");
		ArrayList<WallPost> newposts = WallPost.fromJsonArray(ctx, ja);
		if(isloadnew)
		{
			// If we are loading new posts, add them at the beginning of wallpostArray
			ArrayList<WallPost> moved = new ArrayList<WallPost>(wallpostArray);
			
			wallpostArray.clear();
			for(int a = 0; a < newposts.size(); a++)
			{
				wallpostArray.add(newposts.get(a));
			}
			for(int a = 0; a < moved.size(); a++)
			{
				wallpostArray.add(moved.get(a));
			}
		}
		else
		{
			for(int a = 0; a < newposts.size(); a++)
			{
				wallpostArray.add(newposts.get(a));
			}
		}
		
		// Loads of older posts reset the footer first; the hasmore value below may then show it
		// again.
		if(!isloadnew)
		{
			hasnextpage = false;
			listView.showTextFooter(false, "");
		}
		
		if(ja.length() != 0)
		{
			listView.setBackgroundColor(getResources().getColor(R.color.appgray));
			// Set the firstwallpostid and the lastwallpostid
			{
				// Cursors widen across every returned post. A first page with ids 20..11 gives
				// first=11 and last=20, and a later page with 10..1 moves first to 1.
				for(int a = 0; a < newposts.size(); a++)
				{
					int pid = newposts.get(a).wallpostid;
					if(firstwallpostid == 0)
					{
						firstwallpostid = pid;
						lastwallpostid = pid;
					}
					else
					{
						if(pid < firstwallpostid)
						{
							firstwallpostid = pid;
						}
						if(pid > lastwallpostid)
						{
							lastwallpostid = pid;
						}
					}
				}
			}
			
			// Are there older posts to load?
			if(!isloadnew)
			{
				// hasmore is read only for loads of older posts, so new-post loads leave
				// hasnextpage unchanged.
				boolean hasmore = obj.getInt("hasmore") == 1 ? true : false;
				hasnextpage = hasmore;
				
				if(hasmore)
				{
					listView.showTextFooter(true, getString(R.string.loadmore));
				}
				else
				{
					listView.deleteFooter();
				}
			}
			else
			{
				listView.showTextFooter(true, "");
			}
		}
		
		
		// An empty list shows the none-at-the-moment footer whatever the load direction.
		if(wallpostArray.size() == 0)
		{
			listView.showNoneAtTheMomentFooter(true);
		}
		else if(wallpostArray.size() == 1 && isloadnew)
		{
			listView.showTextFooter(true, "");
		}
		
		
		// Each reply is attached to every post in the list with the same wallpostid. Replies whose
		// post is not in the list are dropped.
		JSONArray ja2 = obj.getJSONArray("reply");
		if(ja2.length() > 0)
		{
			for(int a = 0; a < ja2.length(); a++)
			{
				JSONObject replyobj = ja2.getJSONObject(a);
				
				WallPostComment wpr = WallPostComment.fromJsonObject(ctx, replyobj);
				
				for(int b = 0; b < wallpostArray.size(); b++)
				{
					if(wallpostArray.get(b).wallpostid == wpr.wallpostid)
					{
						wallpostArray.get(b).commentsArray.add(wpr);
					}
				}
			}
		}
		
		itemArrayAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds a new dialog on each call and replaces replydialog. It lists obj's replies as full
	 * rows, which offer delete when allowed, or a placeholder when there are none.
	 */
	public void show_reply_dialog(final WallPost obj)
	{
		if(obj == null)
			return;
		
		replydialog = new Dialog(ctx);
		replydialog.setCanceledOnTouchOutside(true);
		replydialog.setCancelable(true);
		replydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		replydialog.setContentView(R.layout.dialog_list_and_edittext);
		
		final LinearLayout replyll = (LinearLayout) replydialog.findViewById(R.id.replyLL);
		if(obj.commentsArray.size() > 0)
		{
			for(int a = 0; a < obj.commentsArray.size(); a++)
			{
				replyll.addView(generateReplyView(replyll, obj.commentsArray.get(a), true));
			}
		}
		else
		{
			__addNoneAtTheMomentTextView(replyll);
		}
		
		replydialog.findViewById(R.id.replybtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final EditText et = (EditText) replydialog.findViewById(R.id.replyET);
				String msgstr = et.getText().toString();
				if(msgstr.length() > 0)
				{
					// Both inputs are disabled while the request is pending, which blocks double
					// sends. The response handler re-enables them on success and on error.
					v.setEnabled(false);
					et.setEnabled(false);
					
					// The highest reply id already held is sent as lastreplyid, or 0 when the post
					// has no replies. Every reply in the response is then appended.
					int maxid = 0;
					for(int a = 0; a < obj.commentsArray.size(); a++)
					{
						if(obj.commentsArray.get(a).replyid > maxid)
							maxid = obj.commentsArray.get(a).replyid;
					}
					
					String postdata = "" + "message=" + F.urlEncode(msgstr) + "" + "&image_filename="
							+ "" + "&wallpostid=" + obj.wallpostid + "&lastreplyid=" + maxid;
					
					API.postAsync(ctx, "wall/reply-wallpost.php", postdata, new API.APIResponseHandler()
					{
						@Override
						public void processResponse(API.APIResponse ar)
						{
							if(ctx == null)
								return;
							
							et.setEnabled(true);
							v.setEnabled(true);
							
							if(ar.ok())
							{
								et.setText("");
								
								try
								{
									JSONArray replyArray = ar.array;
									if(replyArray.length() > 0)
									{
										for(int a = 0; a < replyArray.length(); a++)
										{
											JSONObject replyobj = replyArray.getJSONObject(a);
											WallPostComment newreply = WallPostComment.fromJsonObject(ctx, replyobj);
											
											// The reply is added to the list's post with the same
											// id, and also shown as a new row in the open dialog.
											getWallPostFromId(obj.wallpostid).commentsArray.add(newreply);
											
											View replyview = generateReplyView(replyll, newreply, true);
											replyll.addView(replyview);
										}
									}
									itemArrayAdapter.notifyDataSetChanged();
									
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								ar.toastError(ctx);
							}
						}
					});
				}
			}
		});
		
		replydialog.show();
		// These are applied after show() so the dialog's window exists. Adjust-resize lets the
		// layout shrink when the keyboard opens.
		replydialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LeafUI.makeDialogFullWidthHeight(ctx, replydialog);
		
		// Posts that can't take replies hide the input area. Otherwise the field gets focus and
		// the keyboard is forced open.
		if(!obj.replyable)
		{
			replydialog.findViewById(R.id.commentRL).setVisibility(View.GONE);
		}
		else
		{
			((EditText) replydialog.findViewById(R.id.replyET)).requestFocus();
			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	/**
	 * Builds one reply row. Rows outside the dialog open the full reply dialog; rows inside it
	 * open the delete menu when deletable. The tag encodes both ids, for example "r7|w3", which
	 * deleteWallPostReply uses to find the row.
	 */
	public View generateReplyView(ViewGroup parent, final WallPostComment replyobj, boolean isInAllCommentsDialog)
	{
		View ret = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_wallpost_reply_item, parent, false);
		
		ret.setTag("r" + replyobj.replyid + "|w" + replyobj.wallpostid);
		
		LeafUI.convertDpToPx(ctx, 40);
		
		MyImageView img = (MyImageView) ret.findViewById(R.id.img);
		img.setupProfilePhoto(replyobj.userid);
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping a reply's avatar opens that user's wall, unless this is already that
				// user's profile wall.
				if(wallType == Type.Profile && replyobj.userid == keyValue)
				{
					// Already viewing this user's profile
					return;
				}
				
				F.openUserWallActivity(ctx, replyobj.userid);
			}
		});
		
		if(isInAllCommentsDialog == false)
		{
			ret.setClickable(true);
			ret.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					show_reply_dialog(getWallPostFromId(replyobj.wallpostid));
				}
			});
		}
		else
		{
			if(replyobj.deletable)
			{
				ret.setClickable(true);
				ret.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteWallPostReply(replyobj.wallpostid, replyobj.replyid);
					}
				});
			}
			else
			{
				ret.setClickable(false);
			}
		}
		
		String replymessage = replyobj.message;
		// Outside the dialog, newlines are replaced by spaces; the dialog keeps the full message.
		if(isInAllCommentsDialog == false)
		{
			replymessage = replymessage.replace("\n", " ");
		}
		
		((TextView) ret.findViewById(R.id.nametv)).setText(replyobj.name);
		((TextView) ret.findViewById(R.id.msgtv)).setText(replymessage);
		((TextView) ret.findViewById(R.id.datetv)).setText(replyobj.date);
		
		return ret;
	}
	
	/**
	 * Linear search returning the first post with the id, or null when none is in the list.
	 */
	private WallPost getWallPostFromId(int wallpostid)
	{
		for(int a = 0; a < wallpostArray.size(); a++)
		{
			if(wallpostArray.get(a).wallpostid == wallpostid)
				return wallpostArray.get(a);
		}
		
		return null;
	}
	
	/**
	 * Asks for confirmation through a one-option menu, then posts both ids to the delete endpoint.
	 * On success it removes the first matching reply from the in-memory post, refreshes the list,
	 * and drops the tagged row from the open dialog.
	 */
	private void deleteWallPostReply(final int wallpostid, final int replyid)
	{
		// Show delete reply dialog
		
		final WallPost wallpost = getWallPostFromId(wallpostid);
		// If the post is no longer in the list, no menu is shown.
		if(wallpost == null)
			return;
		
		String[] caps = { getString(R.string.delete) };
		Runnable[] runs = { new Runnable()
		{
			@Override
			public void run()
			{
				
				String postdata = "wallpostid=" + wallpostid + "&" + "replyid=" + replyid;
				API.postAsync(ctx, "wall/delete-wallpost.php", postdata, new API.APIResponseHandler()
				{
					@Override
					public void processResponse(API.APIResponse ar)
					{
						if(ctx == null)
							return;
						
						if(ar.ok())
						{
							LeafUtility.toast(ctx, R.string.deleted);
							for(int a = 0; a < wallpost.commentsArray.size(); a++)
							{
								if(wallpost.commentsArray.get(a).replyid == replyid)
								{
									wallpost.commentsArray.remove(a);
									break;
								}
							}
							itemArrayAdapter.notifyDataSetChanged();
							
							if(replydialog != null && replydialog.isShowing())
							{
								LinearLayout replyll = (LinearLayout) replydialog.findViewById(R.id.replyLL);
								View view = replyll.findViewWithTag("r" + replyid + "|w" + wallpostid);
								if(view != null)
								{
									replyll.removeView(view);
								}
							}
						}
						else
						{
							ar.toastError(ctx);
						}
					}
				});
			}
		} };
		int[] icons = new int[] { R.drawable.icon_delete };
		
		UI.showSelectionDialog(ctx, null, caps, runs, icons);
	}
	
	/**
	 * Fills the header from the server's user object; the name falls back to Settings.name when
	 * absent. optString yields "" for missing fields, so the about-me and website sections are
	 * hidden.
	 */
	private void setupUserProfile(JSONObject obj_user)
	{
		if(obj_user == null)
			return;
		
		String username = obj_user.optString("name", Settings.name);
		
		__updateWindowSubtitle(username);
		((TextView) headerView.findViewById(R.id.usernametv)).setText(username);
		
		// About me
		{
			String aboutme = obj_user.optString("about_me");
			
			TextView aboutmetv = (TextView) headerView.findViewById(R.id.aboutmetv);
			
			if(aboutme.length() > 0)
			{
				headerView.findViewById(R.id.aboutmetv).setVisibility(View.VISIBLE);
				aboutmetv.setText(aboutme);
				aboutmetv.setMovementMethod(LinkMovementMethod.getInstance());
				aboutmetv.setLinksClickable(true);
			}
			else
			{
				headerView.findViewById(R.id.aboutmetv).setVisibility(View.GONE);
			}
		}
		
		// Website
		{
			// Tapping opens the URL and a long press copies it.
			final String websiteurl = obj_user.optString("website_url");
			
			if(websiteurl.length() > 0)
			{
				headerView.findViewById(R.id.websiteRL).setVisibility(View.VISIBLE);
				((TextView) headerView.findViewById(R.id.websitetv)).setText(websiteurl);
				
				headerView.findViewById(R.id.websitetv).setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						F.copyText(ctx, websiteurl);
						F.toast(ctx, R.string.copied);
						// Returning true consumes the long press, so the click listener does not
						// run when the finger is lifted.
						return true;
					}
				});
				headerView.findViewById(R.id.websitetv).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						F.openExternalURL(ctx, websiteurl);
					}
				});
			}
			else
			{
				headerView.findViewById(R.id.websiteRL).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Acts only on modifyfriend events for the id in keyValue, and only profile walls refresh. On
	 * group walls keyValue holds a group id, so a match there does nothing.
	 */
	@Override
	public void onNotified(String eventName, JSONObject obj)
	{
		if("modifyfriend".equals(eventName))
		{
			if(obj == null)
				return;
			
			if(obj.optInt("userid") != this.keyValue)
				return;
			
			if(wallType == Type.Profile)
			{
				// Their friend status was modified,
				// so refresh the friend button of the header
				refreshHeaderUserButtons();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The other screens set these static flags, which are cleared here so the reload runs once
		// per change. load_wall(true) then fetches posts newer than lastwallpostid.
		if(WriteWallPostActivity.justPostedWallPost || PersonalInfoActivity.justUpdatedProfile)
		{
			if(WriteWallPostActivity.justPostedWallPost)
			{
				WriteWallPostActivity.justPostedWallPost = false;
			}
			if(PersonalInfoActivity.justUpdatedProfile)
			{
				PersonalInfoActivity.justUpdatedProfile = false;
			}
			
			load_wall(true);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// A false result means the shared back handling consumed the press, so the activity stays
		// open.
		if(!this.__onBackPressedBehaviors())
			return;
		
		super.onBackPressed();
	}
}
