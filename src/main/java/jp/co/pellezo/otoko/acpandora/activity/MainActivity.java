/*
 * Runs the app's password login screen and stores each step in an operation log. onCreate shows a
 * help dialog when the stored help version has not been shown yet, starts the ad view, asks for an
 * initial password when UserStore holds no user, and logs the app start. The login button checks
 * the password with UserStore. When SystemStore reports the service-running flag, login starts
 * AccessCheckService and a ProgressThread that ticks once a second; the handler opens
 * ACLogListActivity once the service reports stopped or the five-tick countdown runs out.
 * Otherwise login opens the list at once. Each store is opened and closed inside one try/finally,
 * and no connection is kept between methods.
 */
package jp.co.pellezo.otoko.acpandora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.db.access.SystemStore;
import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.db.access.UserStore;
import jp.co.pellezo.otoko.acpandora.service.AccessCheckService;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.MessageUtile;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * メインアクティビティ
 */
public class MainActivity extends Activity {

    // *****************************************************************
    // * プロパティ
    // ****************************************************************
	public static final int REQUEST_CODE = 1;
	/**
	 * The only options-menu item; this id is added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private final int MENU_ID_PSW_CHANGE = Menu.FIRST;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so they must stay
	 * distinct.
	 */
	private static final int DIALOG_PSW_UPDATE = 1;
	private static final int DIALOG_PSW_CHANGE = 2;

	/**
	 * Countdown in seconds, lowered by ProgressThread and read by the handler on the main thread;
	 * volatile so the main thread sees the thread's writes. Login sets it to 5, so after five
	 * one-second sleeps it reaches 0 and the list opens even if the service has not stopped.
	 */
	private volatile int mCnt = 0;
    private Timer mTimer;
	/**
	 * Service-run flag captured at login and passed as an extra when the handler later opens the
	 * list screen.
	 */
	private String mKbn_servicerun = "";

	/**
	 * Stays null until a login starts the service; onDestroy checks it, and the handler reads its
	 * state.
	 */
	private ProgressThread progressThread = null;
	/**
	 * Set on the main thread by the runnable posted in viewMasAd, and cleared again in onDestroy.
	 */
	private MasAdView mMasAdView = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it can touch views.
	 */
	private Handler mHandler = new Handler();
	// *****************************************************************
    // * オーバーライド
    // ****************************************************************
    /**
     * アクティビティ生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before viewMasAd, because the posted runnable looks up the ad
		// view in it.
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.form_main);

		// ヘルプメッセージ表示
		viewHelpMessage();

    	// 広告表示
    	viewMasAd();
		LogUtile.put_i("START");

		// [処理]ユーザ情報が取得できない場合は、ユーザ情報登録を求める
		UserStore usrestore = null;
		// Collected first and written in one pass by updateAcLog. The password-set entry follows
		// from the initial password dialog once a password is stored.
		ArrayList<String> oplogs = new ArrayList<String>();
		oplogs.add(getString(R.string.msg_oplog_app_start));
		try {
			// The store is closed in finally even if existUserInfo throws; in that case the error
			// is logged, no dialog is queued, and the app-start entry is still written below.
			usrestore = new UserStore(this);
			if ( ! usrestore.existUserInfo() ) {
				// showDialog only queues the dialog; its Entry button logs the password-set entry.
				showDialog(DIALOG_PSW_UPDATE);
			}
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
		} finally {
			if ( usrestore != null ) {	// ***** CLOSE *****
				usrestore.close();		// ***** CLOSE *****
			}							// ***** CLOSE *****
		}

		// [処理]接続ログ情報を更新する
		updateAcLog(oplogs);

		LogUtile.put_i("END");
    }

    /**
     * アクティビティ破棄
     */
    @Override
    public void onDestroy() {

    	LogUtile.put_i("START");

		// [処理]接続ログ情報を更新する
		TaskAccessStore acstore = null;
		try {
			// The app-end entry uses its own short-lived store; a failure is logged and teardown
			// goes on.
			acstore = new TaskAccessStore(this);				// ***** OPEN ******
    		acstore.setOpLog(getString(R.string.msg_oplog_app_end));
		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
		} finally {
			if (acstore != null) {	// ***** CLOSE *****
				acstore.close();	// ***** CLOSE *****
			}						// ***** CLOSE *****
		}

		// 進捗スレッドの停止（破棄後にログ一覧画面を開かない）
		if (progressThread != null) {
			// DONE ends the thread's loop after its current sleep. The thread still sends one last
			// message, and the handler ignores it because the state is no longer RUNNING, so no
			// list screen opens after destruction.
			progressThread.setState(ProgressThread.STATE_DONE);
		}

		// 広告の停止
		try {
			// Stopping the ad is wrapped so that an ad error cannot keep super.onDestroy from
			// running.
			if ( mMasAdView != null ) {
				mMasAdView.stop();
				mMasAdView = null;
			}
		} catch (Exception ex) {
			// 広告停止エラーの場合はアプリ終了処理を継続する
		}

    	LogUtile.put_i("END");
        // The superclass call comes last, after the log, thread and ad cleanup.
        super.onDestroy();
    }

	/**
	 * 別画面より戻った時の処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtile.put_d("START");

        // Only results for REQUEST_CODE are examined; RESULT_OK falls into default, so every
        // result code ends with no action.
        if ( requestCode == REQUEST_CODE ) {
            switch ( resultCode ) {
            case RESULT_OK: {
            	// 特に処理なし
            }
            default: {
            	break;
            }
            }
        }
		LogUtile.put_d("END");
	}


	/**
     * メニュー生成
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtile.put_d("START");
    	super.onCreateOptionsMenu(menu);
		int menu_cnt = 0;
    	// menu_cnt gives the single item order 0; the post-increment leaves 1, which is not read
    	// again.
    	menu.add(Menu.NONE, this.MENU_ID_PSW_CHANGE, menu_cnt++, getString(R.string.menu_psw_change)).setIcon(android.R.drawable.ic_menu_edit);
		LogUtile.put_d("END");
		// Returning true makes the menu visible.
		return true;
	}

	/**
	 * メニュー表示
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
	}

    /**
     * メニュー選択
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtile.put_d("START");
		try {
			// Only the password-change id is consumed here; any other id, or an exception, ends in
			// the superclass call below.
			switch ( item.getItemId() ) {
			case MENU_ID_PSW_CHANGE:
				// showDialog calls onCreateDialog only the first time for an id, and later calls
				// reshow the same dialog with its fields as they were left.
				showDialog(DIALOG_PSW_CHANGE);
				return true;
			default:
	    		// 処理無し
			}
		} catch(Exception ex) {
			// エラーハンドリング
			LogUtile.put_w(ex);
		} finally {
			LogUtile.put_d("END");
		}

		// 処理無し
		return super.onOptionsItemSelected(item);
	}

	// *****************************************************************
    // * イベント処理
    // ****************************************************************
    /**
     * ログイン
     */
    public void onClickBtnLogin(View view) {
		LogUtile.put_i("START");

    	UserStore store = null;
		boolean flg_login = false;
		// Starts as the stop flag, so unless SystemStore reports running, a successful login goes
		// straight to the list screen.
		String kbn_servicerun = DefineUtile.CNS_SYS_SERVICE_STOP;
		try {
			String password;
			// [処理]パスワードを取得する
			// パスワード文字列を取得する
			EditText edit = (EditText)findViewById(R.id.ETxtLoginPsw);
			// A cast failure or any other error here is caught by the outer catch and leaves
			// flg_login false.
			SpannableStringBuilder sb = (SpannableStringBuilder)edit.getText();
			password = sb.toString();

			// [処理]パスワードを照合する
			store = new UserStore(this);				// ***** OPEN ******
			// On a match, the one-time start check runs first, then the login-OK entry is written.
			// A mismatch logs login-NG and shows an alert.
			if (store.isPassword(password)) {
				// ワンタイム起動チェック
				SystemStore sysstore = null;
				try {
					sysstore = new SystemStore(this);				// ***** OPEN ******
		    		// A stored running flag marks this login as a one-time start: the flag is kept
		    		// in kbn_servicerun and the stored option is updated. A false return from the
		    		// update is only logged.
		    		if ( DefineUtile.CNS_SYS_SERVICE_RUNNING.equals(sysstore.getServiceRun()) ) {
		    			// ワンタイム起動の場合
		        		kbn_servicerun = DefineUtile.CNS_SYS_SERVICE_RUNNING;
		    			if ( ! sysstore.updateOptionServiceRun_OneTimeStart() ) {
		    				LogUtile.put_e("Update Error.");
		    			}
		    		}
		    		// Set only when the SystemStore block completes. If it throws, login stays off
		    		// even though the password matched, yet the login-OK entry below is still
		    		// written.
		    		flg_login = true;
					LogUtile.put_i("Login OK.");
		    	} catch(Exception ex) {
					LogUtile.put_e(ex.toString(),ex.getStackTrace());
		    	} finally {
		    		if (sysstore != null) {	// ***** CLOSE *****
		    			sysstore.close();	// ***** CLOSE *****
		    		}						// ***** CLOSE *****
		    	}

				// 処理結果情報を更新する
	    		TaskAccessStore acstore = null;
	    		try {
	    			acstore = new TaskAccessStore(this);				// ***** OPEN ******
	        		acstore.setOpLog(getString(R.string.msg_oplog_login_ok));
	        	} catch(Exception ex) {
					LogUtile.put_e(ex.toString(),ex.getStackTrace());
	        	} finally {
	        		if (acstore != null) {	// ***** CLOSE *****
	        			acstore.close();	// ***** CLOSE *****
	        		}						// ***** CLOSE *****
	        	}

			} else {
				LogUtile.put_i("Login NG.");

		    	// 処理結果情報を更新する
	    		TaskAccessStore acstore = null;
	    		try {
	    			acstore = new TaskAccessStore(this);					// ***** OPEN ******
	        		acstore.setOpLog(getString(R.string.msg_oplog_login_ng));
	        	} catch(Exception ex) {
					LogUtile.put_e(ex.toString(),ex.getStackTrace());
	        	} finally {
	        		if (acstore != null) {	// ***** CLOSE *****
	        			acstore.close();	// ***** CLOSE *****
	        		}						// ***** CLOSE *****
	        	}

				// [処理] ログイン失敗メッセージを表示する
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getString(R.string.app_name));
				alertDialogBuilder.setMessage(getString(R.string.msg_login_ng));
				alertDialogBuilder.setNegativeButton(getString(R.string.menu_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

		} catch(Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
		} finally {
			// The outer UserStore stays open while the inner SystemStore and TaskAccessStore
			// instances are opened and closed, and it is closed here after both branches.
			if ( store != null ) {	// ***** CLOSE *****
				store.close();		// ***** CLOSE *****
			}						// ***** CLOSE *****
		}

		// ログイン成功時は次ページを呼び出す
		if (flg_login) {
			LogUtile.put_i("NEXT Activity ...");

			// Running path: start the service and wait for it instead of opening the list right
			// away.
			if ( DefineUtile.CNS_SYS_SERVICE_RUNNING.equals(kbn_servicerun) ) {
				// [処理:サービスの起動]
				Intent intent_sv = new Intent(this, AccessCheckService.class);
				startService(intent_sv);

				// 進捗スレッドを開始する
				mKbn_servicerun = kbn_servicerun;
				// The countdown is reset to its full value before the thread starts, so every
				// login gets the same five-tick limit.
				mCnt = 5;
				// The thread gets the handler field below, not mHandler, so each tick runs
				// handleMessage on the main thread.
				progressThread = new ProgressThread(handler); 
				progressThread.start(); 
			} else {
				// Without a running service the list opens at once. This activity finishes, so
				// going back from the list does not return to login.
				Intent intent = new Intent(MainActivity.this, ACLogListActivity.class);
				intent.putExtra(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN, kbn_servicerun);
				this.startActivityForResult(intent,REQUEST_CODE);
				this.finish();
			}
		}

		LogUtile.put_i("END");
    }

    /**
     * アプリ終了
     */
    public void onClickBtnClose(View view) {
    	LogUtile.put_i("START");
    	try {
            // タイマー終了
            if( mTimer != null ){
            	// The timer is cancelled and cleared only if one is set; finish then leads to
            	// onDestroy, which writes the app-end entry.
            	mTimer.cancel();
            	mTimer = null;
            }
    		LogUtile.put_i("Close.");
        	this.finish();
    	} catch (Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
    	}
    }


	/**
	 * ダイアログ生成
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	// Builds a dialog for each known id; unknown ids, or an exception while building, return
    	// null.
    	LogUtile.put_i("START");
    	try {
    		final LayoutInflater factory = LayoutInflater.from(this);
			switch( id ) {
			case DIALOG_PSW_UPDATE: {
					// [処理]初期パスワード登録画面を生成する
					final View inputView_init_psw = factory.inflate(R.layout.dialog_input_init_psw, null);
		            // Only an Entry button is defined; its listener reads the field from the
		            // inflated view, not from the activity layout.
		            return new AlertDialog.Builder(this)
			            .setIcon(android.R.drawable.ic_dialog_info)
			            .setTitle(R.string.title_dialog_password)
			            .setView(inputView_init_psw)
			            .setPositiveButton(getString(R.string.menu_entry),
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {

			                    	// [処理]パスワードを取得する
			                    	// パスワード文字列を取得する
			                    	EditText edit = (EditText)inputView_init_psw.findViewById(R.id.ETxtEntryPsw);
			                    	SpannableStringBuilder sb = (SpannableStringBuilder)edit.getText();
			                    	// The text goes to updatePassword, which rejects empty input
			                    	// with its own alert and returns false.
			                    	String password = sb.toString();

			                    	// [処理]パスワードを更新する
			                    	if ( updatePassword(password) ) {
				                        // Only a stored password adds the password-set entry,
				                        // written through updateAcLog.
				                        LogUtile.put_d("password update.");
				                        ArrayList<String> oplogs = new ArrayList<String>();
				                        oplogs.add(getString(R.string.msg_oplog_password_set));
				                        updateAcLog(oplogs);
			                    		dialog.dismiss();
			                    	}
			                    }
			                })
			            .create();
		        }
			case DIALOG_PSW_CHANGE: {
					// [処理]パスワード変更画面を生成する
					final View inputView_change_psw = factory.inflate(R.layout.dialog_input_change_psw, null);
		            // Same pattern as the initial dialog, but with three fields: old, new and
		            // confirmation.
		            return new AlertDialog.Builder(this)
			            .setIcon(android.R.drawable.ic_dialog_info)
			            .setTitle(R.string.title_dialog_password_change)
			            .setView(inputView_change_psw)
			            .setPositiveButton(getString(R.string.menu_entry),
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {

			                    	// [処理]パスワードを取得する
			                    	// パスワード文字列を取得する
			                    	EditText edit_bf = (EditText)inputView_change_psw.findViewById(R.id.ETxtEntryPsw_Bf);
			                    	EditText edit_af = (EditText)inputView_change_psw.findViewById(R.id.ETxtEntryPsw_Af);
			                    	EditText edit_co = (EditText)inputView_change_psw.findViewById(R.id.ETxtEntryPsw_Co);
			                    	// One builder variable is reused to read all three fields in
			                    	// turn.
			                    	SpannableStringBuilder sb = (SpannableStringBuilder)edit_bf.getText();
			                    	String password_bf = sb.toString();
			                    	sb = (SpannableStringBuilder)edit_af.getText();
			                    	String password_af = sb.toString();
			                    	sb = (SpannableStringBuilder)edit_co.getText();
			                    	String password_co = sb.toString();
			                    	// [処理]パスワードを変更する
			                    	if ( changePassword(password_bf, password_af, password_co) ) {
				                        // changePassword has already shown any error alert and
				                        // written its own log entry, so nothing more is logged
				                        // here.
				                        LogUtile.put_d("password change.");
			                    		dialog.dismiss();
			                    	}
			                    }
			                })
			            .create();
		        }
			// An unknown id breaks out, and the method returns null after the END log.
			default: {
				break;
	    	}
			}
    	} catch (Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
    	}
		LogUtile.put_i("END");
		return null;
	}



	// *****************************************************************
    // * 内部処理
    // ****************************************************************
	/**
	 * パスワードを更新する
	 */
	private boolean updatePassword(String password) {
    	LogUtile.put_i("START");

		// Becomes true only when the input is not empty and the store update returns without
		// throwing. Empty input shows an alert and writes no log entry.
		boolean result = false;
		UserStore store = null;
		// [処理]パスワード文字列を判定する
		if (password == null || password.length() == 0 ) {

			// [処理]メッセージを表示する
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.app_name));
			alertDialogBuilder.setMessage(getString(R.string.msg_psw_failure_update));
			alertDialogBuilder.setNegativeButton(getString(R.string.menu_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {
			try {
				// [処理] ユーザ情報にパスワードを新規登録する
				store = new UserStore(this);				// ***** OPEN ******
				// The stored password is replaced; result is set only after this call returns.
				store.updatePassword(password);
				result = true;
			} catch(Exception ex) {
				// Only the message is logged here, without the stack trace.
				LogUtile.put_e(ex.toString());
			} finally {
				if ( store != null ) {	// ***** CLOSE *****
					store.close();		// ***** CLOSE *****
				}						// ***** CLOSE *****
			}
		}

    	LogUtile.put_i("result = " + result);
    	LogUtile.put_i("END");
		return result;
	}

	/**
	 * パスワードを変更する
	 * 
	 * @param password_bf (変更前のパスワード)
	 * @param password_af (変更後のパスワード)
	 * @param password_co (変更後のパスワード確認用)
	 * @return 処理結果(true=OK/false=NG)
	 */
	private boolean changePassword(String password_bf, String password_af, String password_co) {
    	LogUtile.put_i("START");

		// Starts true, and each check below runs only while it is still true, so msg holds the
		// first failing reason. Example: a correct old password with new "abc" and confirm "abd"
		// passes the input check and isPassword, then fails equals and shows msg_psw_error_deff.
		boolean result = true;
		String  msg = "";
		// Set to password-set after a successful update, or to change-error on any failed check,
		// and written to the log below.
		String oplog = "";
		UserStore store = null;

		// [処理]パスワード文字列の入力チェック
		if ( password_bf == null || password_bf.length() == 0 ||
			 password_af == null || password_af.length() == 0 ||
			 password_co == null || password_co.length() == 0    ) {
			msg = getString(R.string.msg_psw_error_input);
			result = false;
		}

		// [処理]変更前のパスワードが間違っている場合は、エラーとする
		if ( result ) {
			try {
				// [処理] ユーザ情報にパスワードがフォームの値と一致しているか判定する
				store = new UserStore(this);				// ***** OPEN ******
				// A wrong old password stops the later checks; an exception here is logged as a
				// warning.
				if ( ! store.isPassword(password_bf) ) {
					msg = getString(R.string.msg_psw_error_before);
					result = false;
				}
			} catch(Exception ex) {
				LogUtile.put_w(ex);
			} finally {
				if ( store != null ) {	// ***** CLOSE *****
					store.close();		// ***** CLOSE *****
					// Cleared so the same variable can be reassigned for the update step below.
					store = null;
				}						// ***** CLOSE *****
			}
		}

		// [処理]変更後のパスワードと確認用パスワードが一致しない場合は、エラーとする
		if ( result ) {
			// Both values are known to be non-empty here, because the input check passed.
			if ( ! password_af.equals(password_co) ) {
				msg = getString(R.string.msg_psw_error_deff);
				result = false;
			}
		}

		// [処理]パスワード文字列の入力チェックがOKの時、パスワードを変更する
		if ( result ) {
			try {
				store = new UserStore(this);				// ***** OPEN ******
				// The new password is stored only after all three checks passed.
				store.updatePassword(password_af);
				oplog = getString(R.string.msg_oplog_password_set);
			} catch(Exception ex) {
				LogUtile.put_w(ex);
			} finally {
				if ( store != null ) {	// ***** CLOSE *****
					store.close();		// ***** CLOSE *****
				}						// ***** CLOSE *****
			}
		} else {
			// [処理]入力エラーの場合は、エラーとする
			oplog = getString(R.string.msg_oplog_password_change_error);

			// [処理] エラーメッセージを表示する
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.app_name));
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setNegativeButton(getString(R.string.menu_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// The error alert is shown on top of the password dialog.
			alertDialog.show();
		}

		// 処理結果情報を更新する
		TaskAccessStore acstore = null;
		try {
			// The log entry is written on both the success and the error path.
			acstore = new TaskAccessStore(this);				// ***** OPEN ******
			acstore.setOpLog(oplog);
    	} catch(Exception ex) {
			LogUtile.put_w(ex);
    	} finally {
    		if (acstore != null) {	// ***** CLOSE *****
    			acstore.close();	// ***** CLOSE *****
    		}						// ***** CLOSE *****
    	}

    	LogUtile.put_i("result = " + result);
    	LogUtile.put_i("END");
		return result;
	}

	/**
	 * 広告生成
	 */
	private void viewMasAd() {
		// The worker thread only posts a runnable to mHandler, so the view lookup and start run on
		// the main thread after onCreate returns.
		try {
			Thread adThread = new Thread(new Runnable() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							try {
								// Any exception while setting up the ad is swallowed, and the
								// screen works without an ad.
								mMasAdView = (MasAdView) findViewById(R.id.adview);
								// 広告スロットのIDをセットする
								mMasAdView.setAuid("YOUR_AD_SLOT_ID"); 
								// 広告を開始する
								mMasAdView.start(); 
							} catch (Exception ex) {
								// エラー発生時は広告表示しない
							}
						}
					});
				}
			});
			// An error starting the thread is logged as a warning and the screen stays usable.
			adThread.start();
		 } catch (Exception ex) {
			 // エラー発生時は広告表示しない
	    	LogUtile.put_w(ex);
		}
	}


	/**
	 * 接続ログ情報を更新します
	 */
	private void updateAcLog(ArrayList<String> oplogs) {
		// [処理]接続ログ情報を更新する
		TaskAccessStore task_ac_store = null;
		try {
			// One store writes every entry in list order; an exception stops the remaining entries
			// and is logged as a warning.
			task_ac_store = new TaskAccessStore(this);				// ***** OPEN ******
			for (String oplog : oplogs) {
				task_ac_store.setOpLog(oplog);
			}
		} catch(Exception ex) {
			LogUtile.put_w(ex);
		} finally {
			if (task_ac_store != null) {	// ***** CLOSE *****
				task_ac_store.close();	// ***** CLOSE *****
			}						// ***** CLOSE *****
		}
	}

	// ヘルプメッセージを設定します
	private void viewHelpMessage() {
		SystemStore sysstore = null;
		try {
			// The view is recorded before the dialog is built, so a failure while showing it still
			// counts as shown for this help version.
			sysstore = new SystemStore(this);				// ***** OPEN ******
    		// A new help version makes the help dialog show once more to every user.
    		if ( ! sysstore.isMessageView(DefineUtile.CNS_HELP_MSG_VIEW_VER) ) {
    			// 過去に表示していない場合のみ表示する
    			sysstore.updateMessageView(DefineUtile.CNS_HELP_MSG_VIEW_VER);
    			AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
    			dlg.setTitle(MainActivity.this.getString(R.string.title_dialog_update));
    			String msg = MainActivity.this.getString(R.string.msg_help_ver_update);
    			String[] array = { MainActivity.this.getString(R.string.menu_psw_change) };
    			// The password-change menu label is passed as the single argument to
    			// getConvertMessage to build the help text.
    			dlg.setMessage(MessageUtile.getConvertMessage(msg, array));
    			dlg.setPositiveButton(MainActivity.this.getString(R.string.menu_close), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    				}
    			});
    			dlg.show();
    		}
    	} catch (Exception ex) {
    		LogUtile.put_w(ex);
    	} finally {
    		if (sysstore != null) {
    			// A close failure is ignored, so teardown of this step cannot throw.
    			try { sysstore.close(); } catch (Exception ex) { }
    		}
    	}
	}

	// *****************************************************************
	// * 内部クラス
	// * 
	// *****************************************************************
	/*
	 * サービスの起動チェック
	 */
	private final Handler handler = new Handler() {
		// On each tick it reads the service flag, then opens the list when the thread is still
		// running and either the service reported stop or the countdown reached zero.
		@Override
		public void handleMessage(Message msg) {
	    	SystemStore sysstore = null;
	    	boolean flg_next = false;
			try {
				sysstore = new SystemStore(MainActivity.this);				// ***** OPEN ******
	    		// A stored stop flag means the service has finished, so the list can open without
	    		// waiting for the countdown.
	    		if ( DefineUtile.CNS_SYS_SERVICE_STOP.equals(sysstore.getServiceRun()) ) {
	    			flg_next = true;
				}
	    	} catch(Exception ex) {
				LogUtile.put_e(ex.toString(),ex.getStackTrace());
	    	} finally {
	    		if (sysstore != null) {	// ***** CLOSE *****
	    			sysstore.close();	// ***** CLOSE *****
	    		}						// ***** CLOSE *****
	    	}

			try {
        		// Any exception below is swallowed, and the next tick tries again.
        		LogUtile.put_d("mCnt : " + mCnt);
        		// The countdown is matched at 0 or below. The RUNNING check drops the message
        		// the thread still sends after it was set to DONE, so the list screen opens only
        		// once.
        		if ( progressThread.mState == ProgressThread.STATE_RUNNING &&
        			 (mCnt <= 0 || flg_next) ) {
        			// Setting DONE before opening the list ends the thread, and the RUNNING check
        			// then rejects its remaining message.
        			progressThread.setState(ProgressThread.STATE_DONE); 
    	    		LogUtile.put_d("********************** startActivityForResult ACLogListActivity...");

					Intent intent = new Intent(MainActivity.this, ACLogListActivity.class);
					intent.putExtra(DefineUtile.CNS_INTENT_PARAM_SERVICE_RUN, mKbn_servicerun);
					MainActivity.this.startActivityForResult(intent,REQUEST_CODE);
					// Finishing here, as on the direct path, keeps the login screen out of the
					// back stack.
					MainActivity.this.finish();
        		}
        	} catch(Exception ex) {
        	}
        }
    };

	/**
	 * スレッド.
	 */
	private class ProgressThread extends Thread {
 
        /**
         * The loop in run continues only while the state is RUNNING; setState(STATE_DONE) from the
         * main thread ends it.
         */
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;

        Handler mHandler; 
        int mState; 
 
        ProgressThread(Handler h) { 
            mHandler = h; 
        } 
 
        public void run() { 
            // Set inside run, so the state becomes RUNNING only once the thread is actually
            // running.
            mState = STATE_RUNNING;    
            while (mState == STATE_RUNNING) {
    		    try {
    		      // One-second tick. An interrupt skips this round's decrement but still sends a
    		      // message.
    		      Thread.sleep(1000);
    		      // The count can drop below zero between checks, which is why the handler tests
    		      // for 0 or below.
    		      mCnt--;
    		    } catch (InterruptedException ex) {
    		    	LogUtile.put_e("Thread Interrupted");
    		    }
     
                // Sent after every sleep, including the one after DONE was set; the handler reads
                // no message content.
                mHandler.sendEmptyMessage(0); 
            } 
        } 
 
        public void setState(int state) { 
            // Called from the main thread by onDestroy and the handler to stop the loop.
            mState = state; 
        } 
    } 	

}
