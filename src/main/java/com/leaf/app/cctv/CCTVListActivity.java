/*
 * Lists the user's CCTV cameras as tappable rows, optionally filtered to one group. setupPage
 * fetches the cameras from the server. On success, selectGroup decides whether group switching is
 * offered and refreshList rebuilds the rows from cctvArray, using _currentGroupId as the filter,
 * where 0 means all groups. Tapping a row opens ViewCCTVActivity with that camera's JSON string.
 */
package com.leaf.app.cctv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.leaf.app.database.DB;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.uiobject.TextAndThumbnailView;
import com.leaf.app.util.API;
import com.leaf.app.util.UI;
import com.leaf.appsdk.R;
import com.leaf.cctv.object.CameraSource;

import java.util.ArrayList;

public class CCTVListActivity extends LeafActivity
{
    /**
     * Starts from the "groupid" intent extra; 0 shows cameras of every group.
     */
    private int _currentGroupId = 0;

    private ArrayList<CameraSource> cctvArray;
    private LinearLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linearlayout);

        // Starts empty so refreshList and selectGroup work before the server answers.
        cctvArray = new ArrayList<>();
        parent = (LinearLayout)findViewById(R.id.mainContent);

        __setSideMenuAndBackBtn(false, true);
        __setupWindowTitle(R.string.cctv, R.string.all_groups);

        setCurrentGroupId(getIntent().getIntExtra("groupid", 0));

        __delaySetupPage();
    }

    @Override
    protected void setupPage()
    {
        API.postAsyncWithRetryButton(ctx, "user/get-cctv.php", null, new API.APIResponseHandler() {
            @Override
            public void processResponse(API.APIResponse ar) {
                // The reply can arrive after the activity has finished, in which case no views are
                // touched.
                if(ctx == null || finished)
                    return;

                if(ar.ok())
                {
                    cctvArray = CameraSource.fromJsonArray(ctx, ar.array);
                    // The group buttons are installed only when cameras exist; the call may also
                    // auto-select the only group before refreshList, so the first list is already
                    // filtered.
                    if(selectGroup(false))
                    {
                        __setupTopImageButton(1, R.drawable.icon_change_group, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectGroup(true);
                            }
                        });
                        __setupHeaderClickable(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                selectGroup(true);
                            }
                        });
                    }
                    refreshList();
                }
                else
                {
                    // Closes the activity when the error dialog is dismissed with its button.
                    ar.popupError(ctx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });

    }

    private void refreshList()
    {
        // Rows are rebuilt from scratch on every call so switching groups doesn't duplicate them.
        parent.removeAllViews();

        if(cctvArray.size() > 0)
        {
            for (int i = 0; i < cctvArray.size(); i++)
            {
                final CameraSource camera = cctvArray.get(i);
                if (_currentGroupId > 0 && camera.groupid != _currentGroupId)
                    continue;

                TextAndThumbnailView textAndThumbnailView = new TextAndThumbnailView(ctx, parent);
                // Private cameras show the private label in place of their group name.
                String title = camera.is_private ? ""+getString(R.string.private_) : ""+camera.groupname;
                textAndThumbnailView.setText(camera.name, title, null);
                textAndThumbnailView.setBorderBtm(true);
                textAndThumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(ctx, ViewCCTVActivity.class);
                        intent.putExtra("json", camera.oriJsonString);
                        startActivity(intent);
                    }
                });
                parent.addView(textAndThumbnailView.toView());
            }
        }

        // Checked after the loop, so a group filter that hides every camera also shows the
        // placeholder text.
        if(parent.getChildCount() == 0)
            __addNoneAtTheMomentTextView(parent);
    }

    private void setCurrentGroupId(int groupid)
    {
        this._currentGroupId = groupid;
        if(groupid == 0)
            __updateWindowSubtitle(getString(R.string.all_groups));
        else
            __updateWindowSubtitle(DB.getGroupName(ctx, _currentGroupId));
    }

    private boolean selectGroup(boolean popup)
    {
        if(cctvArray.size() > 0)
        {
            // get distinct group list first
            ArrayList<Integer> groupList = new ArrayList<>();
            for(int i = 0; i < cctvArray.size(); i++)
            {
                CameraSource camera = cctvArray.get(i);
                // Builds the distinct group ids in order of first appearance.
                if(groupList.contains(camera.groupid) == false)
                    groupList.add(camera.groupid);
            }
            if(groupList.size() > 0)
            {
                // Example: cameras in groups 5 and 5 give groupList [5], so group 5 becomes
                // current when the resource string is "0".
                if (getString(R.string.appspecific_welcome_activity_using_grid).equals("0") && groupList.size() == 1)
                {
                    // normal layout auto select only group
                    setCurrentGroupId(groupList.get(0));
                }

                if(popup)
                {
                    UI.showSelectGroupDialog(ctx, _currentGroupId, groupList, false, true, null, true, false, new UI.GroupChangedListener()
                    {
                        @Override
                        public void newGroupId(int groupid)
                        {
                            // Choosing the current group again skips the rebuild.
                            if (groupid != _currentGroupId)
                            {
                                setCurrentGroupId(groupid);
                                refreshList();
                            }
                        }
                    });
                }

                // Returns true whenever there are cameras, whether or not the dialog was shown.
                return true;
            }
        }
        return false; // no cameras
    }

/*
 * event
 */
    @Override
    public void onResume() {
        super.onResume();
        if(resumeCount > 1)
        {
            // nothing to do on subsequent resumes
        }
    }
    @Override
    public void onBackPressed()
    {
        // When the shared behaviour returns false, default back handling is skipped and the
        // activity stays open.
        if(__onBackPressedBehaviors() == false)
            return;

        super.onBackPressed();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
