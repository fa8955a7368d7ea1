/*
 * A started Android service. Each pass reads the run setting and watch level from the system
 * table, writes a log row for every watched app whose process is running, then either schedules
 * the next pass on the main thread or writes the stop setting and stops itself. With the running
 * setting, passes repeat through mHandler at an interval chosen by the watch level. With one-time
 * start, one pass runs and the service then stops. Any other value stops it at once. An app gets a
 * start row the first time it is seen running, and a starting row when the previous pass had
 * already logged it.
 */
package jp.co.pellezo.otoko.acpandora.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskCheckStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;
import jp.co.pellezo.otoko.acpandora.db.info.TaskCheckInfo;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.MessageUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

/**
 * アクセスチェックサービス
 * サービス実施設定 9=監視を続ける 1=もう1回チェックして停止 0=停止
 */
public class AccessCheckService extends Service {

	/** 実施時間の初期値 */
	private static final String TIME_ZERO = "00000000000000";

	/** 監視の定期実行（メインスレッド） */
	private final Handler mHandler = new Handler();
	/**
	 * Posted to mHandler, so every later pass runs on the main thread; runAccessCheck reposts it,
	 * which keeps the chain going.
	 */
	private final Runnable mCheckRunnable = new Runnable() {
		public void run() {
			runAccessCheck();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service works only through start
		// requests.
		return null;
	}

	/**
	 * サービス起動時イベント
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtile.put_i("START");

		// The first pass runs synchronously inside onStartCommand; mCheckRunnable drives every
		// later pass.
		runAccessCheck();

		LogUtile.put_i("END");
		// START_STICKY asks the system to recreate the service after it is killed. The recreated
		// service runs onStartCommand again, which never reads the intent and rereads the run
		// setting from the database.
		return START_STICKY;
	}

	/**
	 * サービス実施設定に従い、チェック・次回予約・停止を行う
	 */
	private void runAccessCheck() {
		LogUtile.put_i("START");

		// These defaults apply when the read fails: a stop setting and the difficult level. A
		// database error therefore leads straight to stopAccessCheck.
		String kbn_servicerun = DefineUtile.CNS_SYS_SERVICE_STOP;
		int watch_level = DefineUtile.CNS_SYS_WATCHLV_DIFFICULT;
		SystemStore dbaSystem = null;
		try {
			// DBオープン
			dbaSystem = new SystemStore(this);
			kbn_servicerun = dbaSystem.getServiceRun();
			watch_level = dbaSystem.getWatchLevel();
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			// Closed before checkTask runs, because checkTask opens its own SystemStore.
			if (dbaSystem != null) { dbaSystem.close(); }
		}

		if (DefineUtile.CNS_SYS_SERVICE_RUNNING.equals(kbn_servicerun)) {
			// チェックして次回を予約（予約済みのものは置き換える）
			checkTask(watch_level);
			// Removing before posting keeps at most one pass pending, so a second onStartCommand
			// while running does not double the schedule.
			mHandler.removeCallbacks(mCheckRunnable);
			// getInterval returns seconds. Multiplying by the long 1000L gives the milliseconds
			// postDelayed expects; for example, a 30-second interval posts 30000 ms.
			mHandler.postDelayed(mCheckRunnable, getInterval(watch_level) * 1000L);
		} else {
			// 1回実施の場合はチェックしてから停止
			if (DefineUtile.CNS_SYS_SERVICE_ONE_TIME_START.equals(kbn_servicerun)) {
				// A one-time start still checks once; stopAccessCheck then writes the stop
				// setting, so the service does not keep running.
				checkTask(watch_level);
			}
			stopAccessCheck();
		}

		LogUtile.put_i("END");
	}

	/**
	 * 監視レベルに応じた監視間隔（秒）
	 */
	private int getInterval(int watch_level) {
		// Any other level, including the difficult default, gets the difficult interval.
		switch (watch_level) {
		case DefineUtile.CNS_SYS_WATCHLV_EAGY:
			return DefineUtile.CNS_INTERVAL_SERVICE_EAGY;
		case DefineUtile.CNS_SYS_WATCHLV_USUALLY:
			return DefineUtile.CNS_INTERVAL_SERVICE_USUALLY;
		default:
			return DefineUtile.CNS_INTERVAL_SERVICE_DIFFICULT;
		}
	}

	/**
	 * 監視タスクの起動チェック・アクセスログ出力
	 */
	private void checkTask(int watch_level) {
		LogUtile.put_i("START");

		// One timestamp is both the upper bound of the last-check query and the newly stored check
		// time, so the next pass's window starts exactly where this one ends.
		String now = TextUtile.GetUpdateYMDTime();
		SystemStore dbaSystem = null;
		TaskCheckStore dbaTaskCheck = null;
		TaskAccessStore dbaTaskAccess = null;
		try {
			// DBオープン
			dbaSystem = new SystemStore(this);
			dbaTaskCheck = new TaskCheckStore(this);
			dbaTaskAccess = new TaskAccessStore(this);

			// 監視開始時間・前回チェック時間
			String[] times = dbaSystem.getServiceRunTime();

			// 前回チェックでログ出力したタスク
			ArrayList<TaskAccessInfo> lastlist = null;
			// times[0] is the watch start and times[1] the previous check. TIME_ZERO in times[1]
			// means there was no previous pass, so lastlist stays null and every running app is
			// logged as a start.
			if (! TIME_ZERO.equals(times[1])) {
				lastlist = dbaTaskAccess.selectLastTimeChkList(times[1], now);
			}

			ArrayList<TaskCheckInfo> checklist = dbaTaskCheck.selectTaskCheckInfoList(true);
			ActivityManager activity_manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// getRunningAppProcesses may return null, which the next check handles.
			List<ActivityManager.RunningAppProcessInfo> app_list = activity_manager.getRunningAppProcesses();

			// If either list is null, no rows are written, but the run times below are still
			// updated.
			if (checklist != null && app_list != null) {
				for (TaskCheckInfo check : checklist) {
					// An app with no process named exactly like its package gets no row on this
					// pass.
					if (! isRunning(app_list, check.getPackagename())) {
						continue;
					}
					String[] params = { check.getTaskName() };
					// If the app was logged in the previous window, it stayed running: it gets a
					// starting row and no alert. Otherwise it is a new start.
					if (isLogged(lastlist, check)) {
						// 起動中
						dbaTaskAccess.setAcLog(check.getIconimg(), check.getPackagename(), check.getTaskName(),
								MessageUtile.getConvertMessage(getString(R.string.msg_aclog_taskstarting), params),
								DefineUtile.CNS_TASK_STATUS_STARTING);
					} else {
						// 起動
						dbaTaskAccess.setAcLog(check.getIconimg(), check.getPackagename(), check.getTaskName(),
								MessageUtile.getConvertMessage(getString(R.string.msg_aclog_taskstart), params),
								DefineUtile.CNS_TASK_STATUS_START);
						// The alert shows only at the difficult level and only on a new start, so
						// an app that keeps running raises one toast, not one per pass.
						if (watch_level == DefineUtile.CNS_SYS_WATCHLV_DIFFICULT) {
							showAlertMessage(dbaSystem.getAlertMessage());
						}
					}
				}
			}

			// 実行ステータス更新日時・最終更新日時
			String started = TIME_ZERO.equals(times[0]) ? now : times[0];
			// Both times are stored in one value as "start,now", and the start is kept once set. A
			// first pass at time T writes T,T; the next pass at time U writes T,U.
			if (! dbaSystem.updateOptionServiceRunTime(started + "," + now)) {
				LogUtile.put_e("Update Error.");
			}
		} catch(Exception ex) {
			// Any exception ends this pass after logging and skips the run-time update;
			// runAccessCheck still schedules the next pass.
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			// DBクローズ
			if (dbaTaskAccess != null) { dbaTaskAccess.close(); }
			if (dbaTaskCheck != null) { dbaTaskCheck.close(); }
			if (dbaSystem != null) { dbaSystem.close(); }
		}

		LogUtile.put_i("END");
	}

	/**
	 * パッケージ名のプロセスが実行中か
	 */
	private boolean isRunning(List<ActivityManager.RunningAppProcessInfo> app_list, String packagename) {
		for (ActivityManager.RunningAppProcessInfo app : app_list) {
			if (app.processName.equals(packagename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 前回チェックでログ出力済みか
	 */
	private boolean isLogged(ArrayList<TaskAccessInfo> lastlist, TaskCheckInfo check) {
		// A null list, as on the first pass, counts as not logged.
		if (lastlist != null) {
			for (TaskAccessInfo last : lastlist) {
				// Both package and task name must match one row from the previous window.
				if (check.getPackagename().equals(last.getPackagename()) &&
					check.getTaskName().equals(last.getTaskName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * アラートメッセージ表示（未設定時はデフォルトメッセージ）
	 */
	private void showAlertMessage(String message) {
		// A null or empty stored message falls back to the default string resource.
		if (message == null || message.length() == 0) {
			message = getString(R.string.msg_def_alert_message);
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * サービス停止
	 */
	private void stopAccessCheck() {
		LogUtile.put_i("START");

		// Cancels any pending pass first, so no runAccessCheck fires after the service has
		// stopped.
		mHandler.removeCallbacks(mCheckRunnable);

		SystemStore dbaSystem = null;
		try {
			// 実行ステータスを停止に変更
			dbaSystem = new SystemStore(this);
			if (! dbaSystem.updateOptionServiceRun_Stop()) {
				LogUtile.put_e("Update Error.");
			}
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			if (dbaSystem != null) { dbaSystem.close(); }
		}

		// Reached even when the update fails, so the service always stops here.
		stopSelf();

		LogUtile.put_i("END");
	}
}
