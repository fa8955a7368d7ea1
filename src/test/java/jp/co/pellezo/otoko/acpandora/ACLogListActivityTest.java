/*
 * Drives the log list screen under Robolectric. Each test seeds operation and access-log rows
 * through TaskAccessStore, opens the list, and checks which rows appear, the date range in the
 * title, the menus, what leaving the screen does, and log retention. Rows are read back from the
 * GridView adapter as BindDataTaskAccess items, and a row is moved to another day by writing its
 * updateymd directly into T_TASKACCESS.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.pellezo.otoko.acpandora.activity.ACLogListActivity;
import jp.co.pellezo.otoko.acpandora.activity.ConfigActivity;
import jp.co.pellezo.otoko.acpandora.activity.TaskEntryActivity;
import jp.co.pellezo.otoko.acpandora.control.BindDataTaskAccess;
import jp.co.pellezo.otoko.acpandora.db.access.DBOpenHelper;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.service.AccessCheckService;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

public class ACLogListActivityTest extends AppTestBase {

	/**
	 * Collects each adapter item's aclog in adapter order, so a test can check both how many rows
	 * the list shows and what they say.
	 */
	private static List<String> rows(Activity list) {
		ListAdapter adapter = ((GridView) list.findViewById(R.id.GridAcLog)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((BindDataTaskAccess) adapter.getItem(i)).aclog);
		}
		return texts;
	}

	/**
	 * Writes each text as an operation-log row and closes the store once all are written.
	 */
	private void opLogs(String... texts) {
		TaskAccessStore store = new TaskAccessStore(context);
		for (String text : texts) {
			store.setOpLog(text);
		}
		store.close();
	}

	private void dateRow(String text, String updateymd) {
		DBOpenHelper helper = DBOpenHelper.getInstance(context);
		// Rewrites updateymd for the row whose actionlog equals text. It goes through the shared
		// helper rather than a store, so a row can be placed on any day.
		helper.getWritableDatabase().execSQL("UPDATE T_TASKACCESS SET updateymd = ? WHERE actionlog = ?",
				new Object[] { updateymd, text });
	}

	@Test
	public void listsTodaysRowsWithIconTimeAndText() {
		watchApp("com.example.mail", "Mail");
		opLogs("op row");
		TaskAccessStore store = new TaskAccessStore(context);
		store.setAcLog(null, "com.example.mail", "Mail", "Mail started", DefineUtile.CNS_TASK_STATUS_START);
		store.close();
		opLogs("old row");
		dateRow("old row", "20200101120000");

		ACLogListActivity list = openList().get();
		// Only today's two rows appear; the row moved to a past day falls outside the default
		// range, which the title shows as today to today.
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).contains("Mail started"));
		String today = TextUtile.GetUpdateYMDTime();
		assertEquals(str(R.string.title_activity_acloglist) + "(" + TextUtile.ConvertDateYM(today)
				+ " - " + TextUtile.ConvertDateYM(today) + ")", list.getTitle().toString());

		GridView grid = (GridView) list.findViewById(R.id.GridAcLog);
		int index = rows(list).indexOf("Mail started");
		// getView builds the row view straight from the adapter, so the icon and text views can be
		// checked without laying out the grid.
		View row = grid.getAdapter().getView(index, null, grid);
		assertNotNull(((ImageView) row.findViewById(R.id.ImgIcon)).getDrawable());
		assertEquals("Mail started", ((TextView) row.findViewById(R.id.TxtAcLog)).getText().toString());
		// The time text must end in the hour and minute digits of today's 14-digit stamp, joined
		// by a colon.
		assertTrue(((TextView) row.findViewById(R.id.TxtAcLogTime)).getText().toString()
				.endsWith(today.substring(8, 10) + ":" + today.substring(10, 12)));
	}

	@Test
	public void logLevelAndListLimitFilterTheRows() {
		// Seeds 31 operation rows and one access row, then opens the list under three settings.
		for (int i = 0; i < 31; i++) {
			opLogs("op " + i);
		}
		TaskAccessStore store = new TaskAccessStore(context);
		store.setAcLog(null, "com.example.mail", "Mail", "Mail started", DefineUtile.CNS_TASK_STATUS_START);
		store.close();

		// At default settings both kinds are listed, but the limit of 30 leaves out 2 of the 32
		// rows.
		assertEquals(30, rows(openList().get()).size());

		SystemStore sys = systemStore();
		sys.updateOptionLogLevel(DefineUtile.CNS_SYS_ACLOGLV_APACCESS);
		sys.close();
		// The app-access level leaves only the access row.
		assertEquals(List.of("Mail started"), rows(openList().get()));

		sys = systemStore();
		sys.updateOptionLogLevel(DefineUtile.CNS_SYS_ACLOGLV_OP);
		sys.updateOptionListLimit(DefineUtile.CNS_SYS_LISTLIMIT_100);
		sys.close();
		List<String> rows = rows(openList().get());
		// The operation level drops the access row, and the 100 limit lets all 31 operation rows
		// through.
		assertEquals(31, rows.size());
		assertFalse(rows.contains("Mail started"));
	}

	@Test
	public void firstDisplayAsksForAWatchedAppOnlyWhenThereIsNone() {
		openList();
		// With no watched app, the first display asks the user to add one.
		assertEquals(str(R.string.msg_w_task_add), messageOf(latestDialog()));

		watchApp("com.example.mail", "Mail");
		// Clearing recorded dialogs means a null latest dialog proves that the second open showed
		// none.
		ShadowDialog.reset();
		openList();
		assertEquals(null, latestDialog());
	}

	@Test
	public void logRangeMenuListsTheChosenDates() {
		watchApp("com.example.mail", "Mail");
		opLogs("january row");
		// Moved to a past day, so the default range of today leaves it out.
		dateRow("january row", "20200115093000");
		ACLogListActivity list = openList().get();
		assertFalse(rows(list).contains("january row"));

		// Menu.FIRST + 1 opens the range dialog. Both pickers bound the range, and a row on the To
		// day is still included; the title shows the range as month/day pairs.
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		AlertDialog range = latestDialog();
		((DatePicker) range.findViewById(R.id.DPickerFrom)).updateDate(2020, Calendar.JANUARY, 1);
		((DatePicker) range.findViewById(R.id.DPickerTo)).updateDate(2020, Calendar.JANUARY, 15);
		clickPositive(range);
		assertEquals(List.of("january row"), rows(list));
		assertTrue(list.getTitle().toString().endsWith("(01/01 - 01/15)"));
	}

	@Test
	public void menusOpenTheOtherScreensAndConfigResultReloads() {
		// 31 rows, so the default limit of 30 leaves one out, and a limit of 50 shows all of them.
		for (int i = 0; i < 31; i++) {
			opLogs("op " + i);
		}
		ACLogListActivity list = openList().get();
		assertEquals(30, rows(list).size());

		// Menu.FIRST opens the task entry screen and Menu.FIRST + 3 opens the config screen, both
		// started for a result.
		shadowOf(list).clickMenuItem(Menu.FIRST);
		assertEquals(TaskEntryActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(list).clickMenuItem(Menu.FIRST + 3);
		// peek leaves the config intent queued, so it can be handed back to receiveResult below.
		Intent config = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());

		SystemStore sys = systemStore();
		sys.updateOptionListLimit(DefineUtile.CNS_SYS_LISTLIMIT_50);
		sys.close();
		// RESULT_OK does not reload the list, so the new limit of 50 is not applied and 30 rows
		// remain; only CNS_RESULT_CONFIG_UPDATE reloads and shows 31.
		shadowOf(list).receiveResult(config, Activity.RESULT_OK, null);
		assertEquals(30, rows(list).size());
		shadowOf(list).receiveResult(config, DefineUtile.CNS_RESULT_CONFIG_UPDATE, null);
		assertEquals(31, rows(list).size());
	}

	@Test
	public void startAccessCheckMenuStartsTheServiceAndCloses() {
		SystemStore sys = systemStore();
		// Nonzero run times are stored first, so the test can see the start menu reset both to
		// zeros.
		sys.updateOptionServiceRunTime("20200101000000,20200101000100");
		sys.close();
		ACLogListActivity list = openList().get();
		// Menu.FIRST + 2 sets the run setting to 9, zeroes both times, starts AccessCheckService,
		// writes the service-start operation log and finishes the screen.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);

		assertTrue(list.isFinishing());
		assertEquals("9", serviceRun());
		sys = systemStore();
		assertEquals(List.of("00000000000000", "00000000000000"), List.of(sys.getServiceRunTime()));
		sys.close();
		assertEquals(AccessCheckService.class.getName(),
				shadowOf(list).getNextStartedService().getComponent().getClassName());
		assertTrue(logTexts().contains(str(R.string.msg_oplog_service_start)));
	}

	@Test
	public void backAsksFirstWhenAutoStartIsOff() {
		ACLogListActivity list = openList().get();
		// With auto start off, onKeyDown returns false and asks the start question without
		// finishing; only the positive button starts the service and closes the screen.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(str(R.string.msg_q_service_start), messageOf(latestDialog()));
		assertFalse(list.isFinishing());

		clickPositive(latestDialog());
		assertTrue(list.isFinishing());
		assertEquals("9", serviceRun());
		assertNotNull(shadowOf(list).getNextStartedService());
	}

	@Test
	public void leavingStartsTheServiceOnlyWhenItWasStopped() {
		SystemStore sys = systemStore();
		// With auto start on, destroying the screen starts the service when the setting was
		// stopped. A second screen, opened after the setting became 9, starts nothing; the
		// operation log still holds the first start.
		sys.updateOptionWatchStartON();
		sys.close();
		ActivityController<ACLogListActivity> controller = openList();
		controller.pause().stop().destroy();
		assertEquals("9", serviceRun());
		assertNotNull(shadowOf(controller.get()).getNextStartedService());

		controller = openList();
		controller.pause().stop().destroy();
		assertEquals(null, shadowOf(controller.get()).getNextStartedService());
		assertTrue(logTexts().contains(str(R.string.msg_oplog_service_start)));
	}

	@Test
	public void retentionDeletesOnlyRowsOlderThanItAndZeroKeepsAll() throws Exception {
		watchApp("com.example.mail", "Mail");
		opLogs("old row", "new row");
		Calendar old = Calendar.getInstance();
		old.add(Calendar.DATE, -40);
		// %1$tY%1$tm%1$td formats the date as eight digits, and fixed time digits are appended to
		// form a 14-digit stamp 40 days back.
		dateRow("old row", String.format("%1$tY%1$tm%1$td120000", old));

		openList();
		// A fixed wait gives any deletion time to run before the test asserts that the old row is
		// still there.
		Thread.sleep(300);
		idle();
		assertTrue(logTexts().contains("old row"));

		SystemStore sys = systemStore();
		sys.updateOptionLogSaveDate(String.valueOf(DefineUtile.CNS_SYS_LOGSVDATE_1MONTH));
		sys.close();
		ACLogListActivity list = openList().get();
		// Polls up to 30 times, 100 ms apart (about 3 seconds in total), and stops as soon as the
		// old row is gone.
		for (int i = 0; i < 30 && logTexts().contains("old row"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(logTexts().contains("old row"));
		assertTrue(logTexts().contains("new row"));
		assertTrue(rows(list).contains("new row"));
	}
}
