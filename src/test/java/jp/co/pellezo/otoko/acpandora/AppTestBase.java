/*
 * Shared Robolectric setup for the app tests. It resets the database singleton around every test
 * and offers helpers that drive dialogs, open screens, register watched apps, and read the system
 * and log tables. Every helper that opens a store closes it before returning, so no store stays
 * open between steps.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;


import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.pellezo.otoko.acpandora.activity.ACLogListActivity;
import jp.co.pellezo.otoko.acpandora.activity.MainActivity;
import jp.co.pellezo.otoko.acpandora.db.access.DBOpenHelper;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskCheckStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;

/** Shared steps: a fresh database each test, the app's first start, the op/access log. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The Robolectric application context, used for every store and intent the tests create.
	 */
	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void resetDatabase() throws Exception {
		// Reads DBOpenHelper's private static m_instance by reflection, closes it if set, and
		// nulls it. The next getInstance then builds a new helper instead of reusing one from an
		// earlier test; running @After too closes whatever a test left open.
		Field f = DBOpenHelper.class.getDeclaredField("m_instance");
		f.setAccessible(true);
		if (f.get(null) != null) {
			((DBOpenHelper) f.get(null)).close();
		}
		f.set(null, null);
	}

	protected static void idle() {
		// Runs the tasks already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latestDialog() {
		// The most recent AlertDialog shown; it is null when none has been shown since the last
		// reset.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void clickPositive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work that the button posts to the main looper finish before
		// the caller asserts.
		idle();
	}

	protected static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** First start of the app with the password entered in its initial dialog. */
	protected ActivityController<MainActivity> startWithPassword(String password) {
		// setup runs create, start and resume, and idling lets the first-start dialog appear
		// before it is fetched.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		AlertDialog dialog = latestDialog();
		type(dialog, R.id.ETxtEntryPsw, password);
		clickPositive(dialog);
		return controller;
	}

	/** The log list as the login opens it. */
	protected ActivityController<ACLogListActivity> openList() {
		Intent intent = new Intent(context, ACLogListActivity.class);
		// Passes "0" as the service-run extra, and idling lets dialogs and loads posted during
		// setup finish.
		intent.putExtra(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN, "0");
		ActivityController<ACLogListActivity> controller = Robolectric.buildActivity(ACLogListActivity.class, intent).setup();
		idle();
		return controller;
	}

	protected void watchApp(String packagename, String name) {
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// Compresses a blank 4x4 ARGB bitmap to PNG, so watched entries carry real image bytes the
		// list can turn into a drawable.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		TaskCheckStore store = new TaskCheckStore(context);
		store.addCheckTask(icon.toByteArray(), packagename, name);
		store.close();
	}

	protected String serviceRun() {
		SystemStore store = systemStore();
		try {
			return store.getServiceRun();
		} finally {
			store.close();
		}
	}

	protected SystemStore systemStore() {
		return new SystemStore(context);
	}

	/** Every log row's text, newest first, of both log levels. */
	protected List<String> logTexts() {
		TaskAccessStore store = new TaskAccessStore(context);
		List<String> texts = new ArrayList<String>();
		try {
			// Uses the widest date window, and a limit of 1000 that is above any test's row count.
			List<TaskAccessInfo> rows = store.selectTaskAccessInfoList("0", "99999999999999", 1000, 3);
			if (rows != null) {
				for (TaskAccessInfo row : rows) {
					texts.add(row.getActionlog());
				}
			}
		} finally {
			store.close();
		}
		return texts;
	}

	protected String str(int id) {
		// Reads a string resource, so assertions follow the app's own text instead of a copied
		// literal.
		return context.getString(id);
	}
}
