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
		PackageInfo info = new PackageInfo();
		info.packageName = packagename;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packagename;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).setApplicationIcon(packagename,
				new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
	}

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
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(new ActivityManager.RunningAppProcessInfo("com.example.mail", 2, null));
		processes.add(new ActivityManager.RunningAppProcessInfo("system:not-a-package", 3, null));
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		TaskCheckStore store = new TaskCheckStore(context);
		store.addCheckTask(new byte[] { 1 }, "com.example.old", "Old");
		store.close();

		ActivityController<TaskEntryActivity> controller = Robolectric.buildActivity(TaskEntryActivity.class).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.GridTaskEntry);
		assertEquals("Mail- Old+ ", rows(grid));

		// the row ticks Mail, the box unticks Old
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.lltTaskRow).performClick();
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ChkBoxTask).performClick();
		shadowOf(controller.get()).clickMenuItem(1);
		assertEquals(List.of("com.example.mail"), watched());
		assertEquals("Mail+ ", rows(grid));

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ChkBoxTask).performClick();
		controller.pause().stop().destroy();
		assertTrue(watched().isEmpty());
	}
}
