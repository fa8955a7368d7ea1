/*
 * Runs AccessCheckService under Robolectric with a seeded watched app and a faked process list. It
 * checks the access rows the service writes, the toast, the stop behaviour, and how the list
 * screen shows those rows. Main looper time is advanced to fire the service's delayed passes.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import jp.co.pellezo.otoko.acpandora.control.BindDataTaskAccess;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;
import jp.co.pellezo.otoko.acpandora.service.AccessCheckService;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;

public class AccessCheckServiceTest extends AppTestBase {

	private static final String MAIL = "com.example.mail";

	/** Mail is watched and, when running is true, has a running process; the service is told to run. */
	private void watchMail(boolean running, String serviceRun, int watchLevel) {
		// Registers Mail, then gives the shadow ActivityManager one unrelated process plus Mail
		// when running is true. Any value other than 9 becomes one-time start. Both run times are
		// zeroed, so the first pass has no previous window. Only the usually level is written; any
		// other level keeps the stored default.
		watchApp(MAIL, "Mail");

		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(new ActivityManager.RunningAppProcessInfo("com.example.other", 2, null));
		if (running) {
			processes.add(new ActivityManager.RunningAppProcessInfo(MAIL, 3, null));
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

		SystemStore sys = systemStore();
		if ("9".equals(serviceRun)) {
			sys.updateOptionServiceRun_Running();
		} else {
			sys.updateOptionServiceRun_OneTimeStart();
		}
		sys.updateOptionServiceRunTime("00000000000000,00000000000000");
		if (watchLevel == DefineUtile.CNS_SYS_WATCHLV_USUALLY) {
			sys.updateOptionWatchLevel_Usually();
		}
		sys.close();
	}

	private ServiceController<AccessCheckService> startService() {
		// create followed by startCommand runs onStartCommand, so the first pass has finished
		// before this method returns.
		return Robolectric.buildService(AccessCheckService.class).create().startCommand(0, 1);
	}

	private List<TaskAccessInfo> accessRows() {
		TaskAccessStore store = new TaskAccessStore(context);
		try {
			// Queries the widest possible window, so every access row counts; a null result
			// becomes an empty list.
			List<TaskAccessInfo> rows = store.selectLastTimeChkList("0", "99999999999999");
			return rows == null ? new ArrayList<TaskAccessInfo>() : rows;
		} finally {
			store.close();
		}
	}

	@Test
	public void firstCheckWritesAStartRowThatTheListShows() {
		watchMail(true, "9", DefineUtile.CNS_SYS_WATCHLV_USUALLY);
		startService();
		// The first pass, having no previous window, writes one start row.
		assertEquals(1, accessRows().size());

		GridView grid = (GridView) openList().get().findViewById(R.id.GridAcLog);
		BindDataTaskAccess row = (BindDataTaskAccess) grid.getAdapter().getItem(0);
		assertEquals("Mail", row.taskname);
		// The list shows the start message with [$0] replaced by the task name, along with a
		// non-null icon.
		assertEquals(str(R.string.msg_aclog_taskstart).replace("[$0]", "Mail"), row.aclog);
		assertNotNull(row.iconimg);
	}

	@Test
	public void checkOneIntervalLaterWritesAStartingRowThatTheListLeavesOut() {
		watchMail(true, "9", DefineUtile.CNS_SYS_WATCHLV_USUALLY);
		startService();
		// One second short of the usually interval, no further pass has run. The last second fires
		// the second pass, which finds the first row in its window and writes a starting row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DefineUtile.CNS_INTERVAL_SERVICE_USUALLY - 1));
		assertEquals(1, accessRows().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, accessRows().size());

		GridView grid = (GridView) openList().get().findViewById(R.id.GridAcLog);
		// The list shows only the start row, so the starting row is left out at default settings.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(str(R.string.msg_aclog_taskstart).replace("[$0]", "Mail"),
				((BindDataTaskAccess) grid.getAdapter().getItem(0)).aclog);
	}

	@Test
	public void appThatIsNotRunningGetsNoRow() {
		watchMail(false, "9", DefineUtile.CNS_SYS_WATCHLV_USUALLY);
		startService();
		// With no Mail process no row is written, yet the pass still records a watch start time.
		assertEquals(0, accessRows().size());
		SystemStore sys = systemStore();
		assertFalse("00000000000000".equals(sys.getServiceRunTime()[0]));
		sys.close();
	}

	@Test
	public void difficultLevelShowsTheStoredAlertMessage() {
		watchMail(true, "9", DefineUtile.CNS_SYS_WATCHLV_DIFFICULT);
		SystemStore sys = systemStore();
		sys.updateOptionAlertMessage("Hands off");
		sys.close();
		startService();
		// At the difficult level, a new start toasts the stored alert text.
		assertEquals("Hands off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneTimeRunChecksOnceStopsAndLeavesZero() {
		watchMail(true, "1", DefineUtile.CNS_SYS_WATCHLV_USUALLY);
		ServiceController<AccessCheckService> service = startService();
		// One-time start writes one row, calls stopSelf and writes 0 back as the run setting. Two
		// more hours of looper time add no row, because the pending pass was removed.
		assertEquals(1, accessRows().size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		SystemStore sys = systemStore();
		assertEquals("0", sys.getServiceRun());
		sys.close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertEquals(1, accessRows().size());
	}
}
