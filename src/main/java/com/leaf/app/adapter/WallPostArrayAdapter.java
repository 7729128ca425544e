/*
 * Binds WallPost items to the recycled rows of a wall list. Each row shows the author photo, the
 * name with an optional group link, the date, moderation buttons, a collapsible message, a photo
 * grid, the like state and the latest comments. getView reuses the view holder stored as a row's
 * tag and resets every part, because a recycled row still holds the previous post's state. Author
 * thumbnails load asynchronously and arrive in onBitmapLoaded, which caches them and redraws the
 * list. Delete and reject change the parent activity's post list and then refresh that activity's
 * adapter.
 */
package com.leaf.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.leaf.app.obj.WallPost;
import com.leaf.app.obj.WallPostComment;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.app.util.UI;
import com.leaf.app.wall.WallActivity;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WallPostArrayAdapter extends MyArrayAdapter<WallPost> {
	
	private WallActivity ctx;
	private int dp450;
	private int dp350;
	/**
	 * Number of newest comments shown inline under a post; if a post has more, a "view all" row is
	 * added above them.
	 */
	private final int maxCommentsCnt=3;
	private int dp40;
	private int dp180;

	/**
	 * Author thumbnails that getView reads by user id, so the key stored by onBitmapLoaded must be
	 * the id passed to loadUserPhotoThumbnailAsync. Nothing in this class removes entries.
	 */
	private LinkedHashMap<Integer, Bitmap> userPhotoBitmap;
	
	/**
	 * Converts the fixed dp sizes to pixels once, so getView does not recompute them for every
	 * row; dp40 is the requested thumbnail size.
	 */
	public WallPostArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		dp40=LeafUI.convertDpToPx(getContext(), 40);
		dp180=LeafUI.convertDpToPx(getContext(), 170);
		dp450=LeafUI.convertDpToPx(getContext(), 530);
		dp350=LeafUI.convertDpToPx(getContext(), 350);
		userPhotoBitmap=new LinkedHashMap<Integer, Bitmap>();
	}

	public WallPostArrayAdapter(Context context, int resource,List<WallPost> objects) {
		super(context, resource, objects);
		dp40=LeafUI.convertDpToPx(getContext(), 40);
		dp180=LeafUI.convertDpToPx(getContext(), 170);
		dp450=LeafUI.convertDpToPx(getContext(), 530);
		dp350=LeafUI.convertDpToPx(getContext(), 350);
		
		userPhotoBitmap=new LinkedHashMap<Integer, Bitmap>();
	}
	
	/**
	 * notifyDataSetChanged must run on the UI thread, so it is posted there; the cast requires the
	 * adapter's context to be an Activity. Each loaded bitmap redraws the list, and getView then
	 * finds the photo in the cache.
	 */
	@Override
	protected void onBitmapLoaded(String type, final int position, Bitmap bmp) {
		if (type.equals("userphoto")) {
			if(userPhotoBitmap==null) userPhotoBitmap=new LinkedHashMap<Integer, Bitmap>();
			userPhotoBitmap.put(position, bmp);
		}
		else F.log("onBitmapLoaded type "+type);
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Must be called before rows are bound: getView reads ctx.keyValue directly for group posts,
	 * and all click handlers, the size callback and moderation use it.
	 */
	public void setParentWallActivity(WallActivity ctx){
		this.ctx=ctx;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WallPost obj = getItem(position);

		View v;
		final WallPostViewHolderItem viewHolder;
		// A view without a holder tag cannot be reused and is inflated fresh.
		if (convertView!=null && convertView.getTag() != null) {
			v=convertView;
			viewHolder = (WallPostViewHolderItem) v.getTag();
		}
		else {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.infl_wallpost_item, parent, false);
			viewHolder = new WallPostViewHolderItem(v);
			v.setTag(viewHolder);
		}
		
		viewHolder.mainRL.setBackgroundColor(Color.WHITE);
		
		// A cached photo is applied through the view's message queue. Otherwise the previous
		// post's image is cleared and a 40dp thumbnail is requested, and its arrival redraws this
		// row.
		if(userPhotoBitmap!=null && userPhotoBitmap.containsKey(obj.userid)){
			viewHolder.userimg.post(new Runnable() {
				@Override
				public void run() {
					viewHolder.userimg.setImageBitmap(userPhotoBitmap.get(obj.userid));
				}
			});
		}
		else {
			viewHolder.userimg.setImageBitmap(null);
			
			loadUserPhotoThumbnailAsync("userphoto", obj.userid, obj.userid, dp40, dp40);
		}
		viewHolder.userimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the author of the profile wall currently open does nothing, so the same
				// wall is not opened again.
				if(ctx.wallType == WallActivity.Type.Profile && obj.userid==ctx.keyValue){
					// same wall
				}
				else {
					F.openUserWallActivity(ctx, obj.userid);
				}
			}
		});
		
		// For example, author "Ann" posting in group "Hiking" gives "Ann  ▶  Hiking". If the group
		// is the wall being viewed, the window subtitle is used instead of group_name.
		String wallpost_name=obj.name;
		if (obj.groupid>0) {
			wallpost_name+="  ▶  ";
			if (obj.groupid==ctx.keyValue) {
				wallpost_name+=ctx.__getWindowSubtitleText();
			}
			else {
				wallpost_name+=obj.group_name;
			}
		}

		viewHolder.nametv.setText(wallpost_name);
		if(obj.group_name.length()>0){
			LeafUI.textviewMakeClickable(viewHolder.nametv, obj.group_name, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					F.openGroupWallActivity(ctx, obj.groupid);
				}
			});
			viewHolder.nametv.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.nametv.setHighlightColor(Color.TRANSPARENT);
			
			LeafUI.textviewSetColor(viewHolder.nametv, obj.group_name, Color.BLACK);
		}
		
		viewHolder.datetv.setText(obj.date);

		// is_approved of -1 marks a pending post. Users who cannot approve see the bar with
		// INVISIBLE buttons, which keep their layout space, while non-pending posts hide the whole
		// bar with GONE.
		if (obj.is_approved==-1) {
			viewHolder.wallModerationRL.setVisibility(View.VISIBLE);

			if (obj.approvable) {
				viewHolder.approvebtn.setVisibility(View.VISIBLE);
				viewHolder.rejectbtn.setVisibility(View.VISIBLE);

				viewHolder.approvebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moderation(position, obj.wallpostid, 1);
					}
				});
				viewHolder.rejectbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moderation(position, obj.wallpostid, 0);
					}
				});
			}
			else {
				viewHolder.approvebtn.setVisibility(View.INVISIBLE);
				viewHolder.rejectbtn.setVisibility(View.INVISIBLE);
			}
		}
		else {
			viewHolder.wallModerationRL.setVisibility(View.GONE);
		}
		
		// Hidden by default; sizeReady shows it only when the collapsed text exceeds five lines.
		viewHolder.seemoretv.setVisibility(View.GONE);
		viewHolder.seemoretv.setTag(null);
		// A row that now shows another post starts collapsed; the same post keeps its state.
		if (viewHolder.msgtv.getTag() != obj) {
			// The comparison is by reference, so a different WallPost object for the same post
			// also starts collapsed.
			viewHolder.msgtv.setTag(obj);
			viewHolder.msgtv.setMaxLines(5);
		}
		
		if (obj.message.length()>0) {
			viewHolder.msgtv.setText(obj.message);
			viewHolder.msgtv.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.msgtv.setVisibility(View.GONE);
		}
		
		viewHolder.msgtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// seemoretv's tag is only set by sizeReady once the text is known to exceed five
				// lines, so shorter messages ignore taps.
				if(viewHolder.seemoretv.getTag()==null) return;
				
				// toggle between collapsed (5 lines) and full message
				TextView tv=(TextView)v;
				if(tv.getMaxLines()<=5){
					tv.setMaxLines(Integer.MAX_VALUE);
					viewHolder.seemoretv.setVisibility(View.GONE);
				}
				else {
					tv.setMaxLines(5);
					viewHolder.seemoretv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Runs after layout, when the line count is known. For an 8-line message that is still
		// collapsed, this shows "see more"; if the user already expanded it, only the tag is set
		// so the toggle keeps working.
		LeafUI.onSizeReady(ctx, viewHolder.msgtv, new LeafUI.SizeReadyCallback() {
			@Override
			public void sizeReady(View v) {
				if(((TextView)v).getLineCount()>5){
					if(((TextView)v).getMaxLines()<=5) viewHolder.seemoretv.setVisibility(View.VISIBLE);
					viewHolder.seemoretv.setTag("active");
				}
			}
		});

		// The options menu holds one action, delete, and the server call sends replyid=0.
		if (obj.deletable) {
			viewHolder.optionimg.setVisibility(View.VISIBLE);
			viewHolder.optionimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] btnTitles=new String[]{
							ctx.getString(R.string.delete)
					};
					final Runnable[] btnActions=new Runnable[]{
							new Runnable() { public void run() {
								String params="wallpostid="+obj.wallpostid+"&replyid=0";
								API.postAsync(ctx, "wall/delete-wallpost.php", params, new API.APIResponseHandler() {
									@Override
									public void processResponse(API.APIResponse ar) {
										// On success, the first post with the matching id is
										// removed from the activity's list and the activity's
										// adapter is refreshed.
										if(ctx==null) return;
										if(ar.ok()) {
											LeafUtility.toast(ctx, R.string.deleted);
											for(int i=0;i<ctx.wallpostArray.size();i++){
												if(ctx.wallpostArray.get(i).wallpostid==obj.wallpostid){
													ctx.wallpostArray.remove(i);
													break;
												}
											}
											ctx.itemArrayAdapter.notifyDataSetChanged();
										}
										else {
											ar.toastError(ctx);
										}
									}
								});
							}}
					};
					int[] iconIds = new int[]{ R.drawable.icon_delete };
					UI.showSelectionDialog(ctx,null, btnTitles, btnActions, iconIds);
				}
			});
		}
		else {
			viewHolder.optionimg.setVisibility(View.GONE);
		}
		
		// colspan starts at 2 only for a single image, which then fills a 2x2 cell.
		if(obj.thumburls.size()>0){
			int rowspan=1;
			int colspan=1;
			
			if(obj.thumburls.size()==1){
				colspan=2;
				rowspan=1;
			}
			
			// Half of the screen width minus 76 px; for example, on a 1080 px screen this is
			// (1080-76)/2 = 502 px per grid row.
			final int itemHeightPX=(UI.getScreenWidth(ctx)-76)/2;
			
			// Grid heights: two images give one row (502 px), three images give three rows (1506
			// px) because the third spans 2x2, and one or four or more images give two rows (1004
			// px).
			if(obj.thumburls.size()==2){
				viewHolder.wallImageGridView.getLayoutParams().height=itemHeightPX;
			}
			else if(obj.thumburls.size()==3){
				viewHolder.wallImageGridView.getLayoutParams().height=itemHeightPX*3;
			}
			else if(obj.thumburls.size()==1 || obj.thumburls.size()>=4){
				viewHolder.wallImageGridView.getLayoutParams().height=itemHeightPX*2;
			}
		
			ArrayList<String> items=new ArrayList<>();
			final ArrayList<GridViewPhotoItem> items2=new ArrayList<GridViewPhotoItem>();
			
			// only the first four images are shown in the grid; the fourth carries the count of the rest
			for(int i=0;i<obj.thumburls.size();i++){
				String thumburl=obj.thumburls.get(i);
				items.add(thumburl);
				if(i>=4) continue;
				// Traced by count: one image gives a single 2x2 cell; two images give two 1x1
				// cells; three give 1x1, 1x1 and then a 2x2; four or more give four 1x1 cells. The
				// items list still collects every URL.
				rowspan=colspan;
				if(obj.thumburls.size()==3 && i==2){
					colspan=2;
					rowspan=2;
				}
				if(i==3){
					// For example, six images give the fourth cell morecnt 2, and exactly four
					// give 0.
					int morecnt=obj.thumburls.size()>4?obj.thumburls.size()-4:0;
					items2.add(new GridViewPhotoItem(colspan, rowspan, i, obj.thumburls.get(i), morecnt));
				}
				else {
					items2.add(new GridViewPhotoItem(colspan, rowspan, i, obj.thumburls.get(i), 0));
				}
 			}

			viewHolder.wallImageGridView.setVisibility(View.VISIBLE);
			
			final String tag=F.joinList(obj.thumburls);
			// The grid's tag holds the joined URLs it last displayed, so an adapter is rebuilt
			// only when the image list changes, not on every rebind while scrolling.
			if(!(viewHolder.wallImageGridView.getTag()!=null && viewHolder.wallImageGridView.getTag().toString().equals(tag))){
				viewHolder.wallImageGridView.setTag(tag);

				GridViewPhotoArrayAdapter adapter2=new GridViewPhotoArrayAdapter(ctx, R.layout.infl_gridview_imageview, items2, items);
				AsymmetricGridViewAdapter astextphoto=new AsymmetricGridViewAdapter(ctx, viewHolder.wallImageGridView, adapter2);
				viewHolder.wallImageGridView.setAdapter(astextphoto);
			}
		}
		else {
			// Clears the old grid items. Replacing the URL tag with the position forces a rebuild
			// the next time this row shows images, even if they are the same URLs.
			if (viewHolder.wallImageGridView.getAdapter()!=null) {
				((GridViewPhotoArrayAdapter) ((AsymmetricGridViewAdapter) viewHolder.wallImageGridView
						.getAdapter()).getWrappedAdapter()).clear();
			}
			
			viewHolder.wallImageGridView.setTag(position);
			
			viewHolder.wallImageGridView.setVisibility(View.GONE);
		}
		
		if(obj.likecount>0){
			viewHolder.likecnttv.setVisibility(View.VISIBLE);
			viewHolder.likecntimg.setVisibility(View.VISIBLE);
			viewHolder.likecnttv.setText(""+obj.likecount);
			viewHolder.likecnttv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UI.showUsersListDialog(ctx, String.format(ctx.getString(R.string.x_likes),""+obj.likecount), obj.like_id_user);
				}
			});
			}
		else {
			viewHolder.likecnttv.setVisibility(View.GONE);
			viewHolder.likecntimg.setVisibility(View.GONE);
			viewHolder.likecnttv.setOnClickListener(null);
		}
		
		// The button is drawn black and white while the current user has not liked the post.
		LeafUI.setImageButtonBlackAndWhite(viewHolder.likebtn, !obj.liked);

		viewHolder.likebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The post is read again by position at click time, not from obj captured at bind.
				WallPost wallPost=getItem(position);
				final boolean like=!wallPost.liked;
				final int oldlikecnt=wallPost.likecount;
				// update optimistically; reverted if the request fails
				wallPost.liked=like;
				// For example, an unliked post with 3 likes becomes liked with 4, and the user id
				// is appended; reset restores 3 and removes the id.
				wallPost.likecount+=like?1:-1;
				// remove(Integer.valueOf(...)) removes the user id as an object; remove with a
				// plain int would remove by index.
				if(like) wallPost.like_id_user.add(Settings.userid);
				else wallPost.like_id_user.remove(Integer.valueOf(Settings.userid));
				notifyDataSetChanged();
				
				final Runnable reset=new Runnable() {
					@Override public void run() {
						// Also sets the button colour directly, so the icon reverts even before
						// the list redraws.
						LeafUI.setImageButtonBlackAndWhite(viewHolder.likebtn, like);

						WallPost wallPost=getItem(position);
						wallPost.liked=!like;
						wallPost.likecount=oldlikecnt;
						if(!like) wallPost.like_id_user.add(Settings.userid);
						else wallPost.like_id_user.remove(Integer.valueOf(Settings.userid));
						notifyDataSetChanged();
					}
				};

				String params="like="+(like?"1":"0")+"&wallpostid="+wallPost.wallpostid;
				API.postAsync(ctx, "wall/like-wallpost.php", params, new API.APIResponseHandler() {
					@Override
					public void processResponse(API.APIResponse ar) {
						if(ctx==null) return;
						if(!ar.ok()){
							ar.toastError(ctx);
							reset.run();
						}
					}
				});
			}
		});
		
		// rebuild the comment views only when the comments changed
		Object t1=viewHolder.replyLL.getTag();
		// The key joins the post id and the comment list's hashCode, for example post 42 with hash
		// 1234 gives "421234". Rebuilding only on a change keeps scrolling from recreating comment
		// views.
		if(t1!=null && t1.toString().equals(""+obj.wallpostid+obj.commentsArray.hashCode())){
			// no change
		}
		else {
			viewHolder.replyLL.removeAllViews();
			viewHolder.replyLL.setTag(""+obj.wallpostid+obj.commentsArray.hashCode());
			if (obj.commentsArray.size()>0) {
				if(obj.commentsArray.size()>maxCommentsCnt){
					TextView tv=ctx.__addCenterTextView(viewHolder.replyLL, String.format(ctx.getString(R.string.view_all_x_comments), ""+obj.commentsArray.size()), "viewall", true);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View arg0) {
							ctx.show_reply_dialog(obj);
						}
					});
				}
				
				// Shows the newest three: five comments give from=2 and to=5, so indexes 2 to 4
				// are shown, and two comments give 0 to 2.
				int from=Math.max(0, obj.commentsArray.size()-maxCommentsCnt);
				int to=Math.min(obj.commentsArray.size(), from+maxCommentsCnt); // exclusive.
				if(to>from){
					for(int i=from;i<to;i++){
						WallPostComment reply=obj.commentsArray.get(i);
						viewHolder.replyLL.addView(ctx.generateReplyView(viewHolder.replyLL, reply, false));
					}
				}
			}
		}
		
		viewHolder.replytv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the post is neither replyable nor has comments, the label is empty and a
				// tap does nothing.
				if(obj.replyable || obj.commentsArray.size()>0) ctx.show_reply_dialog(obj);
			}
		});
		
		if(obj.replyable){
			viewHolder.replytv.setText(R.string.write_comment);
		}
		else if(obj.commentsArray.size()>0){
			viewHolder.replytv.setText(R.string.view_comments);
		}
		else {
			viewHolder.replytv.setText("");
		}
		
		return v;
	}
	
	/**
	 * Shows a blocking loading indicator, then sends the decision to the server. A response that
	 * arrives after the activity has finished is ignored.
	 */
	private void moderation(final int position, final int wallpostid, final int is_approved){
		if(ctx==null || ctx.finished) return;
		
		ctx.__showLoadingIndicator(false);
		final String params="wallpostid="+wallpostid+"&is_approved="+is_approved;
		API.postAsync(ctx, "wall/approve-wallpost.php", params, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				if(ctx==null || ctx.finished){
					return;
				}
				
				ctx.__hideLoadingIndicator();
				
				if(ar.ok()){
					LeafUtility.toast(ctx, is_approved==1?R.string.approved:R.string.rejected);
					
					// Approval keeps the post and clears its pending state in this adapter's
					// items, while rejection removes it from the activity's list.
					if(is_approved==1){
						for(int i=0;i<getCount();i++){
							if(getItem(i).wallpostid==wallpostid){
								getItem(i).is_approved=is_approved;
								break;
							}
						}
					}
					else {
						for(int i=0;i<ctx.wallpostArray.size();i++){
							if(ctx.wallpostArray.get(i).wallpostid==wallpostid){
								ctx.wallpostArray.remove(i);
								break;
							}
						}
					}
					
					ctx.itemArrayAdapter.notifyDataSetChanged();
				}
				else {
					ar.toastError(ctx);
				}
			}
		});
	}
}
