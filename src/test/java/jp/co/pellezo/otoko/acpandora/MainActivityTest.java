/*
 * Robolectric tests drive MainActivity through first start, the help notice, login, password
 * change and close, then check the results in UserStore, SystemStore and the operation log. The
 * private helpers come first. login types into the password field and clicks. watching marks the
 * access service as running, so the next login goes through the service-stop path. waitForList
 * polls in real time because the list activity opens only after a delay. Each test begins with
 * startWithPassword, so the password dialog of the first start has already been answered.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.pellezo.otoko.acpandora.activity.ACLogListActivity;
import jp.co.pellezo.otoko.acpandora.activity.MainActivity;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.UserStore;
import jp.co.pellezo.otoko.acpandora.service.AccessCheckService;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;

public class MainActivityTest extends AppTestBase {

	/**
	 * The click handler is called directly with a null view, so it must not read its argument.
	 */
	private void login(MainActivity main, String password) {
		((EditText) main.findViewById(R.id.ETxtLoginPsw)).setText(password);
		main.onClickBtnLogin(null);
		idle();
	}

	/**
	 * A fresh UserStore checks the plain password against the stored one, and the finally block
	 * closes it even when the check throws.
	 */
	private boolean isPassword(MainActivity main, String password) {
		UserStore store = new UserStore(main);
		try {
			return store.isPassword(password);
		} finally {
			store.close();
		}
	}

	/**
	 * Only the stored service-run flag is set here; AccessCheckService is not started, so login
	 * sees a watching state without a running service.
	 */
	private void watching() {
		SystemStore store = systemStore();
		store.updateOptionServiceRun_Running();
		store.close();
	}

	/**
	 * The loop sleeps 100 ms and idles before each check, so 3000 ms allows about 30 checks.
	 * getNextStartedActivity consumes the recorded start, so the loop ends at the first one. A
	 * timeout leaves next null and fails the assertNotNull.
	 */
	private Intent waitForList(MainActivity main, long millis) throws InterruptedException {
		Intent next = null;
		for (long end = System.currentTimeMillis() + millis; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			idle();
			next = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(ACLogListActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void firstStartStoresThePasswordAndLogsIt() {
		MainActivity main = startWithPassword("secret").get();
		assertTrue(isPassword(main, "secret"));
		assertTrue(logTexts().containsAll(Arrays.asList(
				str(R.string.msg_oplog_app_start), str(R.string.msg_oplog_password_set))));
	}

	/**
	 * An empty first password shows the update-failure dialog and writes no user row.
	 */
	@Test
	public void firstStartRefusesAnEmptyPassword() {
		MainActivity main = startWithPassword("").get();
		assertEquals(str(R.string.msg_psw_failure_update), messageOf(latestDialog()));
		UserStore store = new UserStore(main);
		assertFalse(store.existUserInfo());
		store.close();
	}

	@Test
	public void helpNoticeShowsOnceWithTheMenuName() {
		startWithPassword("pw");
		int notices = 0;
		// Dialogs with no message are skipped before messageOf reads them. Only an alert naming
		// the password-change menu counts as the notice.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
					&& messageOf((AlertDialog) dialog).contains(str(R.string.menu_psw_change))) {
				notices++;
			}
		}
		assertEquals(1, notices);
		SystemStore store = systemStore();
		assertTrue(store.isMessageView(DefineUtile.CNS_HELP_MSG_VIEW_VER));
		store.close();

		// The second start finds the notice flag stored for CNS_HELP_MSG_VIEW_VER and a password
		// already set. An empty dialog list therefore shows that neither the notice nor a password
		// prompt appears again.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals(Collections.emptyList(), ShadowDialog.getShownDialogs());
	}

	@Test
	public void loginOpensTheListOrRefusesAWrongPassword() {
		MainActivity main = startWithPassword("pw").get();
		// A wrong password shows the login-failure dialog and leaves the activity running. Both
		// attempts are later found in the log.
		login(main, "bad");
		assertEquals(str(R.string.msg_login_ng), messageOf(latestDialog()));
		assertFalse(main.isFinishing());

		login(main, "pw");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ACLogListActivity.class.getName(), next.getComponent().getClassName());
		// Service-run "0" is passed when nothing was watching.
		assertEquals("0", next.getStringExtra(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN));
		assertTrue(main.isFinishing());
		assertTrue(logTexts().contains(str(R.string.msg_oplog_login_ng)));
		assertTrue(logTexts().contains(str(R.string.msg_oplog_login_ok)));
	}

	@Test
	public void loginWhileWatchingWaitsForTheServiceToStop() throws Exception {
		MainActivity main = startWithPassword("pw").get();
		watching();
		// While watching, login starts AccessCheckService instead of the list, and the flag stays
		// "1".
		login(main, "pw");
		assertEquals("1", serviceRun());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(AccessCheckService.class.getName(), service.getComponent().getClassName());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// The service is run with startId 1, which clears the flag to "0". The list that follows
		// gets "9", which makes it show the stop toast and log the service stop.
		Robolectric.buildService(AccessCheckService.class, service).create().startCommand(0, 1);
		assertEquals("0", serviceRun());
		Intent next = waitForList(main, 3000);
		assertEquals("9", next.getStringExtra(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN));

		Robolectric.buildActivity(ACLogListActivity.class, next).setup();
		assertEquals(str(R.string.msg_acpandora_stop), ShadowToast.getTextOfLatestToast());
		assertTrue(logTexts().contains(str(R.string.msg_oplog_service_stop)));
	}

	@Test
	public void loginWhileWatchingOpensTheListAfterAboutFiveSeconds() throws Exception {
		MainActivity main = startWithPassword("pw").get();
		watching();
		login(main, "pw");
		// The service is never run here. There is no list after 3.5 s, but one within the next 4
		// s, so the start falls between about 3.5 and 7.5 s, and the flag stays "1".
		Thread.sleep(3500);
		idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		waitForList(main, 4000);
		assertEquals("1", serviceRun());
	}

	@Test
	public void passwordChangeChecksEachFieldThenStoresTheNewOne() {
		MainActivity main = startWithPassword("old").get();
		// Each row holds old, new and confirm inputs and the expected dialog message. Rows run in
		// order: an empty old field, a wrong old password and a confirm mismatch each fail, and
		// the last row, with a null message, succeeds. The three failures account for the three
		// change-error log entries.
		String[][] failures = {
				{ "", "new", "new", str(R.string.msg_psw_error_input) },
				{ "bad", "new", "new", str(R.string.msg_psw_error_before) },
				{ "old", "new", "other", str(R.string.msg_psw_error_deff) },
				{ "old", "new", "new", null } };
		for (String[] input : failures) {
			// Menu.FIRST reopens the change dialog on every round.
			shadowOf(main).clickMenuItem(Menu.FIRST);
			AlertDialog change = latestDialog();
			type(change, R.id.ETxtEntryPsw_Bf, input[0]);
			type(change, R.id.ETxtEntryPsw_Af, input[1]);
			type(change, R.id.ETxtEntryPsw_Co, input[2]);
			clickPositive(change);
			if (input[3] != null) {
				assertEquals(input[3], messageOf(latestDialog()));
			}
		}
		assertEquals(3, Collections.frequency(logTexts(), str(R.string.msg_oplog_password_change_error)));
		assertTrue(isPassword(main, "new"));
		assertFalse(isPassword(main, "old"));
	}

	@Test
	public void closeEndsTheAppAndTheAdRunsWithTheScreen() throws Exception {
		ActivityController<MainActivity> controller = startWithPassword("pw");
		MainActivity main = controller.get();
		View ad = main.findViewById(R.id.adview);
		// The ad is polled for up to 20 × 50 ms, about one second, to become visible.
		for (int i = 0; i < 20 && ad.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.VISIBLE, ad.getVisibility());

		main.onClickBtnClose(null);
		assertTrue(main.isFinishing());
		// The ad is hidden only when the lifecycle is driven to destroy, not by onClickBtnClose
		// alone.
		controller.pause().stop().destroy();
		assertEquals(View.GONE, ad.getVisibility());
		assertTrue(logTexts().contains(str(R.string.msg_oplog_app_end)));
	}
}
