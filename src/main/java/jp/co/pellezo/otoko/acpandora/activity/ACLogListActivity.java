/*
 * Shows the execution-log list for a date range, lets the user pick that range or open the
 * task-entry and config screens, and starts the access-check service. Settings loaded by
 * setSystemData (row limit, log level, watch-start flag) drive both the list query and the
 * decision about when the service is started. onCreate loads settings, shows today's log, then
 * starts a background deletion of old log rows; a timer watches that deletion task. Leaving the
 * screen starts the service either directly or from onDestroy, depending on mIsWatchStart, and
 * each transition writes an operation-log row through TaskAccessStore.
 */
package jp.co.pellezo.otoko.acpandora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.control.BindDataTaskAccess;
import jp.co.pellezo.otoko.acpandora.control.TaskAccessArrayAdapter;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskCheckStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;
import jp.co.pellezo.otoko.acpandora.service.AccessCheckService;
import jp.co.pellezo.otoko.acpandora.task.DeleteAcLogTask;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

/**
 * 実行ログリスト画面
 */
public class ACLogListActivity extends Activity {

	/* 定数 */
	private final int MENU_ID_TASKENTRY = Menu.FIRST;
	/**
	 * Item IDs run upward from Menu.FIRST, and onOptionsItemSelected switches on them.
	 */
	private final int MENU_ID_VIEWRANGE = Menu.FIRST + 1;
	private final int MENU_ID_ACHKSTART = Menu.FIRST + 2;
	private final int MENU_ID_CONFIG = Menu.FIRST + 3;

	/**
	 * ID passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_LOG_VIEW_RENGE = 1;

	/**
	 * Shared by the task-entry and config screens, so onActivityResult handles a return from
	 * either one the same way.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * Defaults are used until setSystemData overwrites them; if the settings read throws part-way,
	 * the fields not yet read keep these values.
	 */
	private int mListLimitCnt = DefineUtile.CNS_SYS_LISTLIMIT_30;
	private int mLogLevel = 3;
	/**
	 * When true, the service is started from onDestroy; when false, it is only started after the
	 * back-key confirmation or from the start menu item.
	 */
	private boolean mIsWatchStart = true;

	private Timer mTimer;
	private Handler mTimeHandler;

	/**
	 * Read by the timer callback in deleteAcLog to detect when the deletion has finished.
	 */
	private DeleteAcLogTask mDeleteAcLogTask = null;

	/**
	 * 画面生成時イベント
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_acloglist);

		// setSystemData runs first so that the list query uses the stored limit and log level, and
		// so that mIsWatchStart is set before any exit path.
		LogUtile.put_i("START");

		// システム保守情報セット
		setSystemData();

		// サービス停止時
		String str_service_run = this.getIntent().getExtras().getString(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN);
		// The toast and operation-log row are produced only when the launching intent's
		// service-run extra equals CNS_SYS_SERVICE_RUNNING.
		if (DefineUtile.CNS_SYS_SERVICE_RUNNING.equals(str_service_run)) {
			Toast.makeText(ACLogListActivity.this, this.getString(R.string.msg_acpandora_stop), Toast.LENGTH_LONG).show();

			// 操作ログ出力（サービス停止）
			TaskAccessStore dbaTaskAccess = null;
			try {
				// DBオープン
				dbaTaskAccess = new TaskAccessStore(this);

				// 操作ログ出力（サービス停止）
				dbaTaskAccess.setOpLog(this.getString(R.string.msg_oplog_service_stop));
			} catch(Exception ex) {
				LogUtile.put_e(ex.toString(), ex.getStackTrace());
			} finally {
				// DBクローズ
				if (dbaTaskAccess != null) { dbaTaskAccess.close(); }
			}

		}

		// 実行ログリスト表示（DB読み込み）
		this.viewAcLogList(null, null, true);

		// ログ削除実行
		this.deleteAcLog();

		LogUtile.put_i("END");
	}

	/**
	 * サブ画面復帰時イベント
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Settings are reloaded before the list so that a changed limit or log level takes effect,
		// and passing null ranges resets the view to today.
		case REQUEST_CODE:

			// サブ画面からの戻り値（ステータス）をチェック
			switch (resultCode) {
			// The sub screen must return CNS_RESULT_CONFIG_UPDATE (1) to get a refresh. RESULT_OK
			// (-1) and RESULT_CANCELED (0) leave the list as it is.
			case DefineUtile.CNS_RESULT_CONFIG_UPDATE:

				// システム保守情報セット
				setSystemData();

				// 実行ログ検索結果をリスト表示
				viewAcLogList(null, null, false);
				break;
			}
			break;
		}
	}

	/**
	 * 画面破棄時イベント
	 */
	@Override
	public void onDestroy() {

		LogUtile.put_i("START");

		// With the watch-start option on, every exit through onDestroy starts the service here.
		if (mIsWatchStart) {
			// サービス起動
			startAcPandoraService();
		}

		// タイマ解放
		if (mTimer != null) {
			// Stops the 10 ms deletion-watch timer so that it no longer posts to the handler after
			// the screen is gone.
			mTimer.cancel();
			mTimer = null;
		}

		// 操作ログ出力（アプリ終了）
		TaskAccessStore dbaTaskAccess = null;
		try {
			// DBオープン
			dbaTaskAccess = new TaskAccessStore(this);

			// 操作ログ出力（アプリ終了）
			dbaTaskAccess.setOpLog(this.getString(R.string.msg_oplog_app_end));
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			// DBクローズ
			if (dbaTaskAccess != null) { dbaTaskAccess.close(); }
		}

		LogUtile.put_i("END");

		super.onDestroy();
	}

	/**
	 * キーダウン時イベント
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// バックキーの時
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The default back handling finishes the activity, and onDestroy then starts the
			// service.
			if (mIsWatchStart) {
				return super.onKeyDown(keyCode, event);
			}
			else {
				// 確認ダイアログを表示
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(this.getString(R.string.app_name));
				alertDialogBuilder.setMessage(this.getString(R.string.msg_q_service_start));
				alertDialogBuilder.setPositiveButton(this.getString(R.string.menu_yes) , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// サービスを起動してアプリを終了する
						startAcPandoraService();
						ACLogListActivity.this.finish();
						dialog.dismiss();
				}});
				alertDialogBuilder.setNegativeButton(this.getString(R.string.menu_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを閉じる
						dialog.dismiss();
				}});
				alertDialogBuilder.create().show();
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}

		// super is not called on this path, so the activity stays open until Yes is chosen in the
		// dialog.
		return false;
	}

	/**
	 * メニュークリック時、メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtile.put_i("START");

		super.onCreateOptionsMenu(menu);

		// メニューアイテム追加
		int menu_num = 0;
		// menu_num++ gives the items order values 0 to 3 in the order they are added.
		menu.add(Menu.NONE, MENU_ID_TASKENTRY, menu_num++, this.getString(R.string.menu_taskentry))
			.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, MENU_ID_VIEWRANGE, menu_num++, this.getString(R.string.menu_logrenge))
			.setIcon(android.R.drawable.ic_menu_my_calendar);
		menu.add(Menu.NONE, MENU_ID_ACHKSTART, menu_num++, this.getString(R.string.menu_achkstart))
			.setIcon(android.R.drawable.ic_menu_view);
		menu.add(Menu.NONE, MENU_ID_CONFIG, menu_num++, this.getString(R.string.menu_config))
			.setIcon(android.R.drawable.ic_menu_preferences);

		LogUtile.put_i("END");
		return true;
	}

	/**
	 * メニューオープン前イベント
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * メニュー選択時イベント
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtile.put_i("START");

		try
		{
			switch (item.getItemId()) {
			case MENU_ID_TASKENTRY:
				/* タスク登録画面へ遷移 */
				Intent intentTE = new Intent(this, TaskEntryActivity.class);
				startActivityForResult(intentTE, REQUEST_CODE);
				return true;
			case MENU_ID_CONFIG:
				/* 設定画面へ遷移 */
				Intent intentCF = new Intent(this, ConfigActivity.class);
				startActivityForResult(intentCF, REQUEST_CODE);
				return true;
			case MENU_ID_ACHKSTART:
				/* 特にMSGは出さずFINISH() */
				if (mIsWatchStart) {
					LogUtile.put_d("Wait Start AcPandoraService.");
				}
				else {
					startAcPandoraService();
				}
				this.finish();
				return true;
			case MENU_ID_VIEWRANGE:
				/* ログ検索範囲ダイアログ表示 */
				this.showDialog(DIALOG_LOG_VIEW_RENGE);
				return true;
			}
		} catch(Exception ex){
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		}

		LogUtile.put_i("END");
		// Reached for unknown item IDs and after any exception in the switch.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 画面ダイアログ作成イベント
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LogUtile.put_i("START");

		switch (id) {
		case DIALOG_LOG_VIEW_RENGE:
			try {
				// ダイアログ画面(AlertDialog)の作成
				final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_input_log_view_renge, null);

				// A dialog returned for a given ID is cached by the activity, so later openings
				// reuse inputView and the pickers keep their last values.
				return new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_dialog_log_view_renge)
				.setView(inputView)
				.setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// OKボタン
						DatePicker dpFrom = (DatePicker) inputView.findViewById(R.id.DPickerFrom);
						DatePicker dpTo = (DatePicker) inputView.findViewById(R.id.DPickerTo);
						// Date's deprecated constructor takes year minus 1900 and a zero-based
						// month; DatePicker months are also zero-based, so the month value is
						// passed through unchanged.
						Date dateFrom = new Date(dpFrom.getYear() - 1900, dpFrom.getMonth(), dpFrom.getDayOfMonth());
						Date dateTo = new Date(dpTo.getYear() - 1900, dpTo.getMonth(), dpTo.getDayOfMonth());

						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String strFrom = sdf.format(dateFrom) + "000000";
						// The pickers' dates are padded to the 14-character yyyyMMddHHmmss form,
						// with 000000 as the lowest time and 999999 above any real time of day.
						String strTo = sdf.format(dateTo) + "999999";

						// 実行ログリスト検索・タイトル表示
						viewAcLogList(strFrom, strTo, false);

						dialog.dismiss();
					}
				}).create();

			} catch (Exception ex) {
                LogUtile.put_e(ex.toString(), ex.getStackTrace());
			}
		}

		LogUtile.put_i("END");
		// Reached for any other ID, or when building the dialog throws.
		return null;
	}

	/**
	 * 実行ログリストをグリット表示
	 *
	 * @param strFrom 検索開始日時（yyyyMMddHHmmss）、nullの場合は当日
	 * @param strTo 検索終了日時（yyyyMMddHHmmss）、nullの場合は当日
	 * @param is_first_disp trueの場合、タスク未登録時のメッセージを表示
	 * @return 表示に成功した場合true
	 */
	private boolean viewAcLogList(String strFrom, String strTo, boolean is_first_disp) {
		LogUtile.put_i("START");

		boolean result = false;

		TaskAccessStore dbaTaskAccess = null;
		TaskCheckStore dbaTaskCheck = null;
		try {
			// 期間未指定時は当日を検索範囲とする
			if (strFrom == null && strTo == null){
				// The range defaults to today only when both bounds are null; the first eight
				// characters are the yyyyMMdd part.
				strFrom = TextUtile.GetUpdateYMDTime();
				strFrom = strFrom.substring(0, 8) + "000000";

				strTo = TextUtile.GetUpdateYMDTime();
				strTo = strTo.substring(0, 8) + "999999";
			}

			// タイトル再表示
			String str_title = this.getString(R.string.title_activity_acloglist);
			str_title += "(";
			str_title += TextUtile.ConvertDateYM(strFrom);
			str_title += " - ";
			str_title += TextUtile.ConvertDateYM(strTo);
			str_title += ")";
			this.setTitle(str_title);

			// DBオープン
			dbaTaskAccess = new TaskAccessStore(this);

			LogUtile.put_i("From : " + strFrom + " / To : " + strTo);
			// The row limit and log level come from the settings loaded by setSystemData.
			ArrayList<TaskAccessInfo> listTaskAccess = dbaTaskAccess.selectTaskAccessInfoList(strFrom, strTo, mListLimitCnt, mLogLevel);
			if (listTaskAccess == null) {
				listTaskAccess = new ArrayList<TaskAccessInfo>();
			}
			// 実行ログリストGRID設定
			GridView gridView = (GridView)findViewById(R.id.GridAcLog);

			/* 実行ログリストをGridViewにセット */
			dbaTaskCheck = new TaskCheckStore(this);
			if (listTaskAccess != null) {
				BindDataTaskAccess datalist[] = new BindDataTaskAccess[listTaskAccess.size()];
				int cnt = 0;
				for (TaskAccessInfo wItemInfo : listTaskAccess) {
					if (wItemInfo != null) {
						// チェック実行時のアイコンイメージを設定
						byte[] byteImg = dbaTaskCheck.getIconImg(wItemInfo.getPackagename(), wItemInfo.getTaskName());
						wItemInfo.setIconimg(byteImg);

						// リスト表示用にInfo格納
						BindDataTaskAccess data = new BindDataTaskAccess(wItemInfo);
						datalist[cnt++] = data;
					}
				}
				// 実行ログリストアダプター作成
				TaskAccessArrayAdapter arrayadapter = new TaskAccessArrayAdapter(this, R.layout.row_aclogitem, datalist);
				// A single column makes the grid behave as a vertical list.
				gridView.setNumColumns(1);
				gridView.setAdapter(arrayadapter);

				// リスト表示の行間を指定
				gridView.setVerticalSpacing(5);
			}

			// Set only when the title, query and adapter steps all completed without an exception.
			result = true;
		} catch(Exception ex) {
            LogUtile.put_e(ex.toString(), ex.getStackTrace());

	    } finally {
			if (dbaTaskAccess != null) { dbaTaskAccess.close(); }
			if (dbaTaskCheck != null) { dbaTaskCheck.close(); }
	    }

		// 初回起動時のみ行う
		if (is_first_disp) {
			showDialogTaskEntryAddMessage();
		}

		LogUtile.put_i("result = " + result);
		LogUtile.put_i("END");
		return result;
	}

	/**
	 * サービス起動処理
	 */
	private boolean startAcPandoraService() {
		boolean flg_service_start = false;

		SystemStore dbaSystem = null;
		try {
			// DBオープン
			dbaSystem = new SystemStore(this);

			// システム運用情報取得
			String kbn_servicerun = dbaSystem.getServiceRun();
			// The stored status is read before it is overwritten below, so the service is started
			// only when the previous status was stop.
			if (DefineUtile.CNS_SYS_SERVICE_STOP.equals(kbn_servicerun)) {
				flg_service_start = true;
			}

			// 実行ステータスをサービス稼働に変更
			if (! dbaSystem.updateOptionServiceRun_Running()) {
				LogUtile.put_e("Update Error.");
			}

			// 実行ステータス更新日時・最終更新日時を初期化
			String times = "00000000000000,00000000000000";
			if (! dbaSystem.updateOptionServiceRunTime(times)) {
				LogUtile.put_e("Update Error.");
			}
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			if (dbaSystem != null) { dbaSystem.close(); }
		}

		// サービス起動
		if (flg_service_start) {
			Intent i = new Intent(this, AccessCheckService.class);
			startService(i);
		}

		// 操作ログ出力（サービス起動）
		TaskAccessStore dbaTaskAccess = null;
		try {
			// DBオープン
			dbaTaskAccess = new TaskAccessStore(this);

			// 操作ログ出力（サービス起動）
			dbaTaskAccess.setOpLog(this.getString(R.string.msg_oplog_service_start));
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			// DBクローズ
			if (dbaTaskAccess != null) { dbaTaskAccess.close(); }
		}

		// Returns true on every path; failures are only logged.
		return true;
	}

	/**
	 * 新規タスク登録を促すメッセージ表示処理
	 */
	private void showDialogTaskEntryAddMessage() {

		TaskCheckStore dbaTaskCheck = null;
		try {
			// 監視タスク登録有無チェック
			dbaTaskCheck = new TaskCheckStore(this);
			// The prompt to register a task appears only when isTaskCheckInfoList returns false.
			if (! dbaTaskCheck.isTaskCheckInfoList()) {
				// 確認ダイアログを表示
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(this.getString(R.string.app_name));
				alertDialogBuilder.setMessage(this.getString(R.string.msg_w_task_add));
				alertDialogBuilder.setNegativeButton(this.getString(R.string.menu_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを閉じる
						dialog.dismiss();
				}});
				alertDialogBuilder.create().show();
			}
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			if (dbaTaskCheck != null) { dbaTaskCheck.close(); }
		}
	}

	/**
	 * システム保守情報セット
	 */
	private void setSystemData() {
		SystemStore dbaSystem = null;
		try {
			// DBオープン
			dbaSystem = new SystemStore(this);

			// システム保守情報セット
			mListLimitCnt = dbaSystem.getListLimit();
			mLogLevel = dbaSystem.getLogLevel();
			mIsWatchStart = dbaSystem.isOpWatchStart();

		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(), ex.getStackTrace());
		} finally {
			if (dbaSystem != null) { dbaSystem.close(); }
		}
	}

	/**
	 * ログ保守期間をシステム保守情報から取得
	 *
	 * @return ログ保管日数（取得できない場合は0）
	 */
	private int getLogSaveDate() {
		int log_save_date = 0;

		SystemStore dbaSystem = null;
		try{
			// システム保守情報の情報取得
			dbaSystem = new SystemStore(this);

			// 保管日数取得
			log_save_date = dbaSystem.getLogSaveDate();
		} catch(Exception ex){
			// A failed read logs a warning and returns 0, which deleteAcLog treats as "skip
			// deletion".
			LogUtile.put_w(ex);
		} finally {
			if(dbaSystem != null) { dbaSystem.close(); }
		}

		return log_save_date;
	}

	/**
	 * ログ削除実行
	 */
	private void deleteAcLog() {
		try{
			int save_day = this.getLogSaveDate();
			// A retention of 0, whether stored or caused by a read failure, means no deletion task
			// is started.
			if (save_day == 0) {
				LogUtile.put_d("Delete Log Skip.");
				return;
			}

			// 削除される日付
			String del_date = TextUtile.GetDeleteYMDTime(-save_day);

			// 実行ログを削除
			mDeleteAcLogTask = new DeleteAcLogTask(this, del_date);
			// Deletion runs on the AsyncTask; onCreate continues without waiting for it.
			mDeleteAcLogTask.execute("");

			// 削除処理完了まで定期監視
			mTimer = new Timer(true);
			mTimeHandler = new Handler();
			mTimer.schedule(new TimerTask() {
				public void run() {
					mTimeHandler.post( new Runnable(){
						public void run() {
							boolean bFinish = false;

							// A null task is treated as finished so that the timer still stops.
							if ((mDeleteAcLogTask == null) ||
								(mDeleteAcLogTask.getStatus() == AsyncTask.Status.FINISHED)) {
								bFinish = true;
							}

							// 終了した場合はタイマを解放
							if ((bFinish) && (mTimer != null)) {
								// mTimer is nulled after cancel so that onDestroy does not cancel
								// it again.
								mTimer.cancel();
								mTimer = null;
							}
						}
				     });
				}
			}, 10L, 10L);

		} catch(Exception ex){
			// 実行ログが削除できなくても処理はそのまま
			LogUtile.put_w(ex);
		}

	}

}
