/*
 * Tests for the grid in TaskEntryActivity, which lists apps to watch. runApp installs a fake
 * package with a label and icon in the shadow package manager, and runProcesses sets the running
 * processes. rows renders the grid adapter as a string, and watched reads the package names stored
 * in TaskCheckStore. The grid shows running processes that match an installed package plus the
 * apps already stored. Ticks are written to the store by menu item 1 and when the activity is
 * destroyed.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.pellezo.otoko.acpandora.activity.TaskEntryActivity;
import jp.co.pellezo.otoko.acpandora.control.BindDataTaskCheck;
import jp.co.pellezo.otoko.acpandora.db.access.TaskCheckStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskCheckInfo;

public class TaskEntryActivityTest extends AppTestBase {

	private void runApp(String packagename, String label) {
		// The default icon is a 4×4 ARGB bitmap wrapped in a BitmapDrawable.
		runApp(packagename, label, new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
	}

	private void runApp(String packagename, String label, Drawable icon) {
		PackageInfo info = new PackageInfo();
		info.packageName = packagename;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packagename;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).setApplicationIcon(packagename, icon);
	}

	private void runProcesses(String... names) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String name : names) {
			// The pid is the list size plus 2, so processes get distinct pids 2, 3 and so on.
			processes.add(new ActivityManager.RunningAppProcessInfo(name, processes.size() + 2, null));
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	/**
	 * Each row is its task name followed by "+ " when ticked or "- " when not; for example, an
	 * unticked Mail and a ticked Old give "Mail- Old+ ".
	 */
	private static String rows(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			BindDataTaskCheck row = (BindDataTaskCheck) adapter.getItem(i);
			rows.append(row.taskname).append(row.entryflg ? "+ " : "- ");
		}
		return rows.toString();
	}

	private List<String> watched() {
		TaskCheckStore store = new TaskCheckStore(context);
		List<String> names = new ArrayList<String>();
		List<TaskCheckInfo> list = store.selectTaskCheckInfoList(false);
		store.close();
		// A null list from the store is treated as no watched apps.
		if (list != null) {
			for (TaskCheckInfo info : list) {
				names.add(info.getPackagename());
			}
		}
		return names;
	}

	@Test
	public void ticksMarkRunningAppsWatchedAndAreSavedOnRefreshAndLeaving() {
		runApp("com.example.mail", "Mail");
		// "system:not-a-package" matches no installed package, so it gets no row. Old is stored
		// but not running, yet it is listed ticked after Mail.
		runProcesses("com.example.mail", "system:not-a-package");
		TaskCheckStore store = new TaskCheckStore(context);
		store.addCheckTask(new byte[] { 1 }, "com.example.old", "Old");
		store.close();

		ActivityController<TaskEntryActivity> controller = Robolectric.buildActivity(TaskEntryActivity.class).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.GridTaskEntry);
		assertEquals("Mail- Old+ ", rows(grid));

		// the row ticks Mail, the box unticks Old
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.lltTaskRow).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ChkBoxTask).performClick();
		// Menu item 1 saves only Mail and rebuilds the grid. Old drops out because it is neither
		// stored nor running any more.
		shadowOf(controller.get()).clickMenuItem(1);
		assertEquals(List.of("com.example.mail"), watched());
		assertEquals("Mail+ ", rows(grid));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ChkBoxTask).performClick();
		// Unticking Mail and then destroying the activity saves an empty watch list.
		controller.pause().stop().destroy();
		assertTrue(watched().isEmpty());
	}

	@Test
	public void appsWhoseIconIsNoBitmapAreListedToo() {
		// A GradientDrawable is not a BitmapDrawable; it is sized 4×4 so that it still has bounds,
		// and the app must still get a row.
		GradientDrawable shape = new GradientDrawable();
		shape.setSize(4, 4);
		runApp("com.example.maps", "Maps", shape);
		runProcesses("com.example.maps");

		ActivityController<TaskEntryActivity> controller = Robolectric.buildActivity(TaskEntryActivity.class).setup();
		assertEquals("Maps- ", rows((GridView) controller.get().findViewById(R.id.GridTaskEntry)));
	}
}
