package jp.co.pellezo.otoko.acpandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import jp.co.pellezo.otoko.acpandora.activity.MainActivity;
import jp.co.pellezo.otoko.acpandora.db.access.UserStore;

public class MainActivityTest extends AppTestBase {

	@Test
	public void firstStartStoresThePassword() {
		ActivityController<MainActivity> controller = startWithPassword("secret");
		UserStore store = new UserStore(controller.get());
		try {
			assertTrue(store.isPassword("secret"));
		} finally {
			store.close();
		}
		assertTrue(logTexts().contains(str(R.string.msg_oplog_app_start)));
		assertTrue(logTexts().contains(str(R.string.msg_oplog_password_set)));
	}
}
