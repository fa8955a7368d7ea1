/*
 * Exercises the settings screen. It must show what SystemStore holds, save every control on OK
 * with the config-update result, save nothing on cancel, and ask for an alert message when the
 * difficult level is chosen. stored() packs all six settings into one comma string, so each
 * outcome is checked in a single assertion.
 */
package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.pellezo.otoko.acpandora.activity.ConfigActivity;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;

public class ConfigActivityTest extends AppTestBase {

	private ConfigActivity open() {
		// setup runs create, start and resume, so the screen has loaded the stored settings before
		// the test reads its controls.
		return Robolectric.buildActivity(ConfigActivity.class).setup().get();
	}

	private static boolean checked(Activity config, int id) {
		return ((CompoundButton) config.findViewById(id)).isChecked();
	}

	private static void click(Activity config, int id) {
		// performClick followed by idle makes the click listeners, and anything they post, run
		// before the test asserts.
		config.findViewById(id).performClick();
		idle();
	}

	/** list limit, log level, watch level, auto start, retention, alert message */
	private String stored() {
		SystemStore sys = systemStore();
		try {
			// An unset alert message leaves the string ending in a comma, as in 30,3,4,false,0,
			// for the defaults.
			return sys.getListLimit() + "," + sys.getLogLevel() + "," + sys.getWatchLevel() + ","
					+ sys.isOpWatchStart() + "," + sys.getLogSaveDate() + "," + sys.getAlertMessage();
		} finally {
			sys.close();
		}
	}

	@Test
	public void showsTheStoredSettingsAndOkSavesThemWithResultOne() {
		SystemStore sys = systemStore();
		sys.updateOptionListLimit(50);
		sys.updateOptionLogLevel(DefineUtile.CNS_SYS_ACLOGLV_APACCESS);
		sys.updateOptionWatchLevel_Usually();
		sys.updateOptionWatchStartON();
		sys.updateOptionLogSaveDate("90");
		sys.close();

		ConfigActivity config = open();
		// A stored limit of 50 shows as spinner position 1, the app-access level as only the
		// access box checked, and 90 days as the three-months button.
		assertEquals(1, ((Spinner) config.findViewById(R.id.SpinnerConfigListcnt)).getSelectedItemPosition());
		assertFalse(checked(config, R.id.ChkBoxConfigOP));
		assertTrue(checked(config, R.id.ChkBoxConfigAppAccess));
		assertTrue(checked(config, R.id.RbWatchLv_Usually));
		assertTrue(checked(config, R.id.ChkBoxConfigWatchStart));
		assertTrue(checked(config, R.id.RbLogSvDate_ThreeMonths));

		((Spinner) config.findViewById(R.id.SpinnerConfigListcnt)).setSelection(2);
		click(config, R.id.ChkBoxConfigOP);
		click(config, R.id.RbWatchLv_Easy);
		click(config, R.id.ChkBoxConfigWatchStart);
		click(config, R.id.RbLogSvDate_OneYear);
		config.onClickBtnOK(null);
		assertTrue(config.isFinishing());
		assertEquals(DefineUtile.CNS_RESULT_CONFIG_UPDATE, shadowOf(config).getResultCode());
		assertEquals("100,3,1,false,365,", stored());
	}

	@Test
	public void defaultsShowAndUncheckingBothLogsSavesBoth() {
		ConfigActivity config = open();
		// The defaults show position 0, both log boxes, difficult, auto start off and the one-year
		// button, even though the stored retention is 0, as cancelSavesNothing reads back.
		assertEquals(0, ((Spinner) config.findViewById(R.id.SpinnerConfigListcnt)).getSelectedItemPosition());
		assertTrue(checked(config, R.id.ChkBoxConfigOP) && checked(config, R.id.ChkBoxConfigAppAccess));
		assertTrue(checked(config, R.id.RbWatchLv_Difficult));
		assertFalse(checked(config, R.id.ChkBoxConfigWatchStart));
		assertTrue(checked(config, R.id.RbLogSvDate_OneYear));

		((CheckBox) config.findViewById(R.id.ChkBoxConfigOP)).setChecked(false);
		((CheckBox) config.findViewById(R.id.ChkBoxConfigAppAccess)).setChecked(false);
		// With both boxes unchecked the saved level is still 3, the same as both checked, and the
		// one-year button saves 365 over the stored 0.
		config.onClickBtnOK(null);
		assertEquals("30,3,4,false,365,", stored());
	}

	@Test
	public void cancelSavesNothing() {
		ConfigActivity config = open();
		click(config, R.id.RbWatchLv_Easy);
		click(config, R.id.ChkBoxConfigWatchStart);
		// Cancel finishes without writing, so the clicked easy level and auto start are discarded.
		config.onClickBtnCancel(null);
		assertTrue(config.isFinishing());
		assertEquals("30,3,4,false,0,", stored());
	}

	@Test
	public void difficultAsksForTheAlertMessageAndOkKeepsEveryValue() {
		SystemStore sys = systemStore();
		// Starting at easy makes the click on difficult a real change, and that click opens the
		// alert message dialog.
		sys.updateOptionWatchLevel_Eagy();
		sys.close();
		ConfigActivity config = open();
		click(config, R.id.RbWatchLv_Difficult);
		AlertDialog dialog = latestDialog();
		type(dialog, R.id.ETxtAlertMessage, "Hands off");
		clickPositive(dialog);
		click(config, R.id.ChkBoxConfigWatchStart);
		click(config, R.id.RbLogSvDate_ThreeMonths);
		// OK saves the typed message with difficult (4), auto start on and 90 days, and a newly
		// opened screen shows the same choices.
		config.onClickBtnOK(null);
		assertEquals("30,3,4,true,90,Hands off", stored());

		config = open();
		assertTrue(checked(config, R.id.RbWatchLv_Difficult));
		assertTrue(checked(config, R.id.ChkBoxConfigWatchStart));
		assertTrue(checked(config, R.id.RbLogSvDate_ThreeMonths));
	}

	@Test
	public void emptyAlertMessageKeepsTheStoredOne() {
		SystemStore sys = systemStore();
		sys.updateOptionWatchLevel_Eagy();
		sys.updateOptionAlertMessage("Hands off");
		sys.close();
		ConfigActivity config = open();
		click(config, R.id.RbWatchLv_Difficult);
		AlertDialog dialog = latestDialog();
		// An empty entry keeps the stored message instead of clearing it, while the other values
		// keep their defaults.
		type(dialog, R.id.ETxtAlertMessage, "");
		clickPositive(dialog);
		config.onClickBtnOK(null);
		assertEquals("30,3,4,false,365,Hands off", stored());
	}
}
