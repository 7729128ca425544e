/*
 * Tests group sync: the login sync that fills the local groups, groupusers and users tables, a
 * sync from the menu that sends the stored md5, SyncService's run five seconds after the home
 * opens, and the syncgroup2 push. Through @Config, WorkKeepingJobScheduler replaces Robolectric's
 * job scheduler and keeps each enqueued JobWorkItem in a static list. Each test clears that list,
 * triggers the app, and then runSyncWork builds SyncService for the kept items. Results are read
 * from the local DB as group_concat strings, and the server is changed directly through
 * CloudServer.state() between syncs.
 */
package com.leaf.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.leaf.app.AppTest;
import com.leaf.app.WelcomeActivity;
import com.leaf.app.database.DB;
import com.leaf.app.service.SyncService;
import com.leaf.appsdk.R;
import com.leaf.server.CloudServer;
import com.leaf.server.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** The group sync after login (LoginSyncActivity, SyncGroupAPI) and the home's own sync (SyncService). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupSyncTest.WorkKeepingJobScheduler.class)
public class GroupSyncTest extends AppTest {

	@Test
	public void loginSyncFillsGroupsAndOpensHome() throws Exception {
		// Dave is in none of Alice's groups, but her friend.
		State s = CloudServer.state();
		// Dave, user 6, belongs to none of Alice's groups, but the friends setting 4,6 makes him
		// her friend, so the sync still brings him in.
		s.users.add(new JSONObject().put("userid", 6).put("name", "Dave").put("email", "dave@example.com"));
		s.user(3).getJSONObject("settings").put("friends", "4,6");
		Intent home = logIn("alice@northwind.example", "Alice#2024pass");

		assertEquals(WelcomeActivity.class.getName(), home.getComponent().getClassName());
		DB db = DB.getInstance(RuntimeEnvironment.getApplication());
		// Each group's id, name, type, management office uids and guardhouse uids are joined by a
		// bar; group 2 has no guardhouse uid, so its line ends with an empty field.
		assertEquals("1|Northwind Homes|taman|1|2,2|Northwind Development|developer|1|",
				db.queryDBFor1Item("SELECT group_concat(groupid || '|' || groupname || '|' || grouptype || '|' || managementoffice_uids || '|' || guardhouse_uids) FROM groups"));
		// Each membership is written as group:user, with :extra_info added when there is one; for
		// example, 1:3:A-12-3 is user 3 in group 1 with that unit. Ordering by groupid and then
		// userid keeps the string stable.
		assertEquals("1:1,1:2,1:3:A-12-3,1:4:B-05-1,1:5:C-02-7,2:1,2:3",
				db.queryDBFor1Item("SELECT group_concat(groupid || ':' || userid || (CASE WHEN extra_info <> '' THEN ':' || extra_info ELSE '' END)) FROM (SELECT * FROM groupusers ORDER BY groupid, userid)"));
		// Ordered by userid, so Dave, added as a friend, comes last.
		assertEquals("Management Office,Guard House,Alice,Bob,Carol,Dave", db.queryDBFor1Item("SELECT group_concat(name) FROM (SELECT name FROM users ORDER BY userid)"));
	}

	/** A sync with nothing changed keeps the groups; a changed answer replaces them, dropping a group the user left. */
	@Test
	public void syncFromMenuKeepsOrReplacesGroups() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		logIn("alice@northwind.example", "Alice#2024pass");
		DB db = DB.getInstance(app);
		// This md5 is the one recorded by the login sync.
		String md5 = DB.getGroupUserDbMd5(app);

		Intent fromMenu = new Intent(app, LoginSyncActivity.class).putExtra("frommenu", true);
		sync(fromMenu);
		JSONObject sent = lastRequest("groups/sync-groups");
		// An unchanged local DB sends back the md5 it stored.
		assertEquals(md5, sent.getString("group_user_db_md5"));
		assertEquals("Northwind Development,Northwind Homes", db.queryDBFor1Item("SELECT group_concat(groupname) FROM (SELECT groupname FROM groups ORDER BY groupname)"));

		State s = CloudServer.state();
		s.group(1).put("gname", "Northwind Homes Phase 1");
		// Renames group 1 and removes Alice, user 3, from group 2, so the next sync's answer is
		// different.
		s.groupusers.removeIf(gu -> gu.optInt("gid") == 2 && gu.optInt("id_user") == 3);
		sync(fromMenu);
		assertEquals("Northwind Homes Phase 1", db.queryDBFor1Item("SELECT group_concat(groupname) FROM groups"));
		// Group 2 has no member rows left, and its group row is gone from the groups check above.
		assertEquals("0", db.queryDBFor1Item("SELECT COUNT(*) FROM groupusers WHERE groupid = 2"));
		// The replaced data gives the DB a new md5.
		assertNotEquals(md5, DB.getGroupUserDbMd5(app));
	}

	/** The home's own sync (SyncService, 5 s after it opens) refreshes it: a group left on the server gives way. */
	@Test
	public void homeRefreshesAfterItsOwnSync() throws Exception {
		final WelcomeActivity home = openHome(WelcomeActivity.class, "alice@northwind.example", "Alice#2024pass");
		final TextView group = home.findViewById(R.id.main_groupchanger_TV);
		assertEquals("Northwind Homes", group.getText().toString());

		// Removes Alice from group 1, the group the home currently shows.
		CloudServer.state().groupusers.removeIf(gu -> gu.optInt("gid") == 1 && gu.optInt("id_user") == 3);
		// Clears earlier work, so runSyncWork runs only what is enqueued after this point.
		WorkKeepingJobScheduler.work.clear();
		// Runs past the five seconds after which the home starts its own sync.
		runFor(5000);
		runSyncWork();
		// With group 1 gone, the home switches to the group that is left.
		waitFor(() -> group.getText().toString().equals("Northwind Development"));
	}

	/** The group sync push while the home is open: SyncService refreshes the home itself, then counts a manager's join requests. */
	@Test
	public void syncPushRefreshesHomeAndCountsJoinRequests() throws Exception {
		final WelcomeActivity home = openHome(WelcomeActivity.class, "management@northwind.example", "Manage#2024pass");
		final TextView group = home.findViewById(R.id.main_groupchanger_TV);
		assertEquals("Northwind Homes", group.getText().toString());

		// Renames the group and adds two users who asked to join, so the manager's count is 2.
		CloudServer.state().group(1).put("gname", "Northwind Homes Phase 1").put("requestedtojoin", "4,5");
		WorkKeepingJobScheduler.work.clear();
		push(new RemoteMessage.Builder("leaf").addData("type", "syncgroup2").build());
		runSyncWork();
		waitFor(() -> group.getText().toString().equals("Northwind Homes Phase 1") && notifications().size() > 0);
		assertEquals("2 new request(s) to join the group", shadowOf(notifications().get(0)).getContentText());
	}

	/** A user in no group is on the Friends home; once accepted, the group's push lets her pick the new group there. */
	@Test
	public void newMemberPicksGroupAfterSyncPush() throws Exception {
		State s = CloudServer.state();
		// Eve, user 7, is in no group, so the home shows the Friends label.
		s.users.add(new JSONObject().put("userid", 7).put("name", "Eve").put("email", "eve@example.com").put("password", "Eve#2024pass"));
		final WelcomeActivity home = openHome(WelcomeActivity.class, "eve@example.com", "Eve#2024pass");
		final TextView group = home.findViewById(R.id.main_groupchanger_TV);
		assertEquals(home.getString(R.string.friends), group.getText().toString());

		// Adds Eve to group 1 on the server only; her app finds out through the push.
		s.addMember(1, 7);
		WorkKeepingJobScheduler.work.clear();
		push(new RemoteMessage.Builder("leaf").addData("type", "syncgroup2").build());
		final SyncService sync = runSyncWork();
		// The service has to finish and stop itself before the new group can be picked.
		waitFor(() -> shadowOf(sync).isStoppedBySelf());
		// Gives the home time to reload its group list before the changer is tapped.
		runFor(500);
		group.performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Northwind Homes");
		waitFor(() -> group.getText().toString().equals("Northwind Homes"));
	}

	/** runs the enqueued SyncService work, as the system would */
	private static SyncService runSyncWork() {
		// Returns the last service built, or null if no work was kept.
		SyncService service = null;
		// A copy is iterated, so the loop is unaffected if running a service adds to the list.
		for (JobWorkItem work : new ArrayList<JobWorkItem>(WorkKeepingJobScheduler.work)) {
			service = Robolectric.buildService(SyncService.class, work.getIntent()).create().startCommand(0, 1).get();
		}
		return service;
	}

	private static void sync(Intent intent) throws Exception {
		final LoginSyncActivity sync = Robolectric.buildActivity(LoginSyncActivity.class, intent).setup().get();
		// The sync activity finishes itself once its sync is done.
		waitFor(sync::isFinishing);
	}

	private static JSONObject lastRequest(String endpoint) throws Exception {
		List<JSONObject> requests = CloudServer.state().requests;
		// Searches from newest to oldest and returns the params of the latest call to endpoint, or
		// null if there was none.
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).getString("endpoint").equals(endpoint)) return requests.get(i).getJSONObject("params");
		}
		return null;
	}

	/** Robolectric's job scheduler drops the work of an enqueued job; this one keeps it, so the test can run it as the system would. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		/**
		 * Static and shared by every test in the class, which is why each test clears it before
		 * triggering a sync.
		 */
		static final List<JobWorkItem> work = new ArrayList<JobWorkItem>();

		@Implementation
		@Override
		public int enqueue(JobInfo job, JobWorkItem item) {
			work.add(item);
			return super.enqueue(job, item);
		}
	}
}
