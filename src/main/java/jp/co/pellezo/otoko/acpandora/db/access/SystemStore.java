package jp.co.pellezo.otoko.acpandora.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.co.pellezo.otoko.acpandora.db.info.SystemInfo;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

/**
 * 【クラス説明】<br>
 * <pre>
 * システムIFクラス。
 *</pre>
 */
public class SystemStore {

	/* ======== */
	/* 定数宣言 */
	/* ======== */

	/** TBL_NAME */
	private static final String TBL_NAME = "T_SYSTEM";

	/** SYSTEM_OPKEY_LOGLEVEL */
	private static final String SYSTEM_OPKEY_LOGLEVEL = "Option_LogLevel";

	/** SYSTEM_OPKEY_LISTLIMIT */
	private static final String SYSTEM_OPKEY_LISTLIMIT = "Option_ListLimit";

	/** SYSTEM_OPKEY_WATCHLEVEL */
	private static final String SYSTEM_OPKEY_WATCHLEVEL = "Option_WatchLevel";

	/** SYSTEM_OPKEY_ALERT_MESSAGE */
	private static final String SYSTEM_OPKEY_ALERT_MESSAGE = "Option_AlertMessage";

	/** SYSTEM_OPKEY_SERVICE_RUN */
	private static final String SYSTEM_OPKEY_SERVICE_RUN = "Option_ServiceRun";

	/** SYSTEM_OPKEY_SERVICE_RUN_TIME */
	private static final String SYSTEM_OPKEY_SERVICE_RUN_TIME = "Option_ServiceRunTime";

	/** SYSTEM_OPKEY_WATCH_START */
	private static final String SYSTEM_OPKEY_WATCH_START = "Option_WatchStart";

	/** SYSTEM_OPKEY_HELP */
	private static final String SYSTEM_OPKEY_HELP = "Option_Help";

	/** SYSTEM_OPKEY_LOGSVDATE -> Log保存設定 */
	private static final String SYSTEM_OPKEY_LOGSVDATE = "Option_LogSaveDate";

	/** SYSTEM_KEY_MESSAGE_VIEW -> Messageの最終確認 */
	private static final String SYSTEM_KEY_MESSAGE_VIEW = "MessageView_";

	/** SYSTEM_DEF_LOGLEVEL -> ログレベルの初期値 */
	private static final int SYSTEM_DEF_LOGLEVEL = 3;

	/** SYSTEM_DEF_LISTLIMIT -> リスト表示最大数 初期値 */
	private static final int SYSTEM_DEF_LISTLIMIT = DefineUtile.CNS_SYS_LISTLIMIT_30;

	/** SYSTEM_DEF_WATCHLEVEL -> 監視レベル */
	private static final int SYSTEM_DEF_WATCHLEVEL = DefineUtile.CNS_SYS_WATCHLV_DIFFICULT;

	/** SYSTEM_DEF_SERVICERUN -> サービス実施(停止) */
	private static final String SYSTEM_DEF_SERVICERUN = DefineUtile.CNS_SYS_SERVICE_STOP;

	/** SYSTEM_DEF_LOGSVDATE -> Log保存日数 */
	private static final int SYSTEM_DEF_LOGSVDATE = 0;

	private DBOpenHelper m_helper;
	private SQLiteDatabase m_db;

	/**
	 * 【メソッド説明】<br>
	 * <pre>
	 * DBに接続する.
	 *</pre>
	 * @param context コンテキスト<br>
	 */

	public SystemStore(Context context) {

	    // DBヘルパーのインスタンス
		m_helper = DBOpenHelper.getInstance(context);

		// When m_db stays null, selectSystemInfo returns null and every getter falls back to its
		// default value.
		if (m_helper != null) {
		    // 書き込み可能なDBを取得
			m_db = m_helper.getWritableDatabase();
		}
		else {
			m_db = null;
		}

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 接続を閉じる.
	 *</pre>
	 */
	public void close(){

		// Clearing m_db makes a second close do nothing. Afterwards, lookups return null and the
		// getters return their defaults.
		try {
			if (m_db != null) {
				m_helper.closeWritableDatabase(m_db);
				m_db = null;
			}
		}
		catch(Exception ex) {
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
		}

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * ログレベル(OP)の登録.
	 *</pre>
	 * @param kbn 登録区分<br>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionLogLevel(int kbn) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_LOGLEVEL);
		// The value is stored as decimal text and read back with Integer.valueOf. For example, 3
		// is stored as "3".
		info.setSystemdata(Integer.toString(kbn));

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * リスト最大(OP)の登録.
	 *</pre>
	 * @param kbn 登録区分<br>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionListLimit(int kbn) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_LISTLIMIT);
		info.setSystemdata(Integer.toString(kbn));

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 監視レベル(1)を登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionWatchLevel_Eagy() {

		return updateOptionWatchLevel(DefineUtile.CNS_SYS_WATCHLV_EAGY);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 監視レベル(2)を登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionWatchLevel_Usually() {

		return updateOptionWatchLevel(DefineUtile.CNS_SYS_WATCHLV_USUALLY);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 監視レベル(4)を登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionWatchLevel_Difficult() {

		// SYSTEM_DEF_WATCHLEVEL is the same value, so an unset watch level reads the same as this setting.
		return updateOptionWatchLevel(DefineUtile.CNS_SYS_WATCHLV_DIFFICULT);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 監視レベルを登録.
	 *</pre>
	 * @param kbn 登録区分<br>
	 * @return 実施結果（true/false）
	 */
	private boolean updateOptionWatchLevel(int kbn) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_WATCHLEVEL);
		info.setSystemdata(Integer.toString(kbn));

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * アラートメッセージ.
	 *</pre>
	 * @param message アラートメッセージ
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionAlertMessage(String message) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_ALERT_MESSAGE);
		info.setSystemdata(message);

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 無限コントロールを登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionServiceRun_Running() {

		return updateOptionServiceRun(DefineUtile.CNS_SYS_SERVICE_RUNNING);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 1回コントロールを登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionServiceRun_OneTimeStart() {

		return updateOptionServiceRun(DefineUtile.CNS_SYS_SERVICE_ONE_TIME_START);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 停止を登録.
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionServiceRun_Stop() {

		// SYSTEM_DEF_SERVICERUN is the same value, so a missing row reads the same as an explicit stop.
		return updateOptionServiceRun(DefineUtile.CNS_SYS_SERVICE_STOP);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス実施コントロールを登録.
	 *</pre>
	 * @param kbn 0：停止　1:1回実施　9:無限実施
	 * @return 実施結果（true/false）
	 */
	private boolean updateOptionServiceRun(String kbn) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_SERVICE_RUN);
		info.setSystemdata(kbn);

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス実施時間を登録.
	 *</pre>
	 * @param time 実施時間(カンマ区切り)
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionServiceRunTime(String time) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_SERVICE_RUN_TIME);
		// getServiceRunTime splits this text on commas, so "x,y" reads back as {"x","y"}.
		// String.split drops trailing empty parts, so "x," reads back as the single element {"x"}.
		info.setSystemdata(time);

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス開始フラグをON
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionWatchStartON() {

		return updateOptionOn(SYSTEM_OPKEY_WATCH_START);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス開始フラグをOFF
	 *</pre>
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionWatchStartOFF() {

		return updateOptionOff(SYSTEM_OPKEY_WATCH_START);
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 開始
	 *</pre>
	 * @param key システムキー
	 * @return 実施結果（true/false）
	 */
	private boolean updateOptionOn(String key) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(key);
		// isOption treats only the exact text "1" as on.
		info.setSystemdata(DefineUtile.CNS_SYS_OPTION_ON);

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 停止
	 *</pre>
	 * @param key システムキー
	 * @return 実施結果（true/false）
	 */
	private boolean updateOptionOff(String key) {

		boolean result = false;

		LogUtile.put_i("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(key);
		info.setSystemdata(DefineUtile.CNS_SYS_OPTION_OFF);

		// 更新もしくは追加
		result = updateSystemInfo(info);

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * ログ保存日数
	 *</pre>
	 * @param day ログ保存日数
	 * @return 実施結果（true/false）
	 */
	public boolean updateOptionLogSaveDate(String day) {

		LogUtile.put_d("START");

		SystemInfo info = new SystemInfo();

		info.setSystemkey(SYSTEM_OPKEY_LOGSVDATE);
		info.setSystemdata(day);

		// 更新もしくは追加
		return updateSystemInfo(info);

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * メッセージ確認済の登録
	 *</pre>
	 * @param key メッセージキー
	 * @return 実施結果（true/false）
	 */
	public boolean updateMessageView(String key) {

		LogUtile.put_d("START");

		SystemInfo info = new SystemInfo();

		// The stored key is the prefix plus the given key, so "A" becomes "MessageView_A".
		// isMessageView checks only whether the row exists, not the value "1".
		info.setSystemkey(SYSTEM_KEY_MESSAGE_VIEW + key);
		info.setSystemdata("1");

		return updateSystemInfo(info);

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * システムデータ登録・更新処理。
	 *</pre>
	 * @param systemInfo システム情報データ
	 * @return 成功判断（true/false）
	 */
	private boolean updateSystemInfo(SystemInfo systemInfo){

		boolean result = false;

		LogUtile.put_i("START");

		// 同一キーがあるかを確認
		SystemInfo key = selectSystemInfo(systemInfo.getSystemkey());

		// 存在すればUPDATE / 無ければINSERT
		if(key != null) {

			LogUtile.put_d("Update.KEY:" + systemInfo.getSystemkey() +
								" / DATA:" + systemInfo.getSystemdata());

			// The lookup above must come first, because inserting a key that already exists would
			// break the primary key. If the lookup fails internally it returns null, and the
			// insert path is taken.
			SQLiteStatement stmt = null;
			m_db.beginTransaction();

			try{

				StringBuffer sql = new StringBuffer();
				sql.append("UPDATE ");
				sql.append(TBL_NAME);
				sql.append(" SET ");
				sql.append("   systemdata = ? ");
				// An update always takes a fresh time from TextUtile. The insert path instead
				// writes whatever updateymd the info object already holds.
				sql.append(" , updateymd = ? ");
				sql.append(" WHERE ");
				sql.append("  _systemkey = ?; ");

				LogUtile.put_i("SQL : " + sql.toString());

				stmt = m_db.compileStatement(sql.toString());

				// システムデータ
				stmt.bindString(1, systemInfo.getSystemdata());

				// アップデート時間
				stmt.bindString(2, TextUtile.GetUpdateYMDTime());

				// KEY
				stmt.bindString(3, systemInfo.getSystemkey());

				// 実行
				stmt.execute();

				// The transaction is marked successful only after execute returns. If execute
				// throws, endTransaction in finally rolls back and the exception reaches the
				// caller instead of a false result.
				m_db.setTransactionSuccessful();

				result = true;

			}finally{
				if (stmt != null) stmt.close();
				m_db.endTransaction();
			}
		}
		else {

			LogUtile.put_d("Insert.KEY:" + systemInfo.getSystemkey() +
								" / DATA:" + systemInfo.getSystemdata());

			// レコードを追加する．
			result = add(systemInfo);

		}

		LogUtile.put_i("END");

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * システム情報登録。
	 *</pre>
	 * @param systemInfo システム情報データ
	 * @return 処理結果（true/false）
	 */
	private boolean add(SystemInfo systemInfo){

		LogUtile.put_i("START");

		SQLiteStatement stmt = null;
		// トランザクション開始
		m_db.beginTransaction();

		boolean result = false;
		try {

			// 　データを登録する．
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO ");
			sql.append(TBL_NAME);
			sql.append(" ( ");
			sql.append("    _systemkey ");
			sql.append("  , systemdata");
			sql.append("  , customdata01");
			sql.append("  , customdata02");
			sql.append("  , customdata03");
			sql.append("  , customdata04");
			sql.append("  , customdata05");
			sql.append("  , updateymd");
			sql.append("  ) ");
			sql.append(" VALUES ");
			// The eight placeholders match the eight columns above in order, and the bind indexes
			// 1 to 8 must follow the same order.
			sql.append(" (?,?,?,?,?,?,?,?); ");

			//　登録実行
			stmt = m_db.compileStatement(sql.toString());
			stmt.bindString(1, systemInfo.getSystemkey());
			stmt.bindString(2, systemInfo.getSystemdata());
			stmt.bindString(3, systemInfo.getCustomdata01());
			stmt.bindString(4, systemInfo.getCustomdata02());
			stmt.bindString(5, systemInfo.getCustomdata03());
			stmt.bindString(6, systemInfo.getCustomdata04());
			stmt.bindString(7, systemInfo.getCustomdata05());
			stmt.bindString(8, systemInfo.getUpdateymd());

			// 実行(例外にならなければ大丈夫)
			stmt.executeInsert();

			// コミット確定
			m_db.setTransactionSuccessful();

			// 成功として応答
			result = true;

			LogUtile.put_d("setTransactionSuccessful.");

		}
		finally {
			if (stmt != null) stmt.close();
			m_db.endTransaction();

		}

		LogUtile.put_i("END");

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * リスト表示最大数(OP)の取得
	 *</pre>
	 * @return リスト表示最大数
	 */
	public int getListLimit() {

		// いい感じのデフォルト値
		int result = SYSTEM_DEF_LISTLIMIT;

		// リスト表示最大数(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_LISTLIMIT);

		if(systems != null) {

			// A value that Integer.valueOf cannot parse, including null, leaves the default. For
			// example, stored "abc" gives 30.
			try{
				// オプションが取得できた場合にはそちらの値を利用
				result = Integer.valueOf(systems.getSystemdata());
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}
		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * ログレベル(OP)の取得
	 *</pre>
	 * @return ログレベル
	 */
	public int getLogLevel() {

		// いい感じのデフォルト値
		int result = SYSTEM_DEF_LOGLEVEL;

		// ログ(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_LOGLEVEL);

		if(systems != null) {

			try{
				// オプションが取得できた場合にはそちらの値を利用
				result = Integer.valueOf(systems.getSystemdata());
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}
		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * 監視対象設定 の取得
	 *</pre>
	 * @return 監視レベル
	 */
	public int getWatchLevel() {

		// いい感じのデフォルト値
		int result = SYSTEM_DEF_WATCHLEVEL;

		// 監視レベル(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_WATCHLEVEL);

		if(systems != null) {

			try{
				// オプションが取得できた場合にはそちらの値を利用
				result = Integer.valueOf(systems.getSystemdata());
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}
		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * Alertメッセージ の取得
	 *</pre>
	 * @return アラートメッセージ
	 */
	public String getAlertMessage() {

		String result = "";

		// アラートメッセージ(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_ALERT_MESSAGE);

		// If the row exists but holds null, null is returned instead of the empty default.
		if(systems != null) {

			try{
				// オプションが取得できた場合にはそちらの値を利用
				result = systems.getSystemdata();
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}
		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス実施設定 の取得
	 *</pre>
	 * @return サービス実施設定
	 */
	public String getServiceRun() {

		// いい感じのデフォルト値
		String result = SYSTEM_DEF_SERVICERUN;

		// サービス実施設定(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_SERVICE_RUN);

		// The raw text is returned without checking it, so values other than "0", "1" and "9" pass
		// through unchanged.
		if(systems != null) {

			try{
				// オプションが取得できた場合にはそちらの値を利用
				result = systems.getSystemdata();
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}
		}

		return result;

	}
	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス実施設定時間 の取得
	 *</pre>
	 * @return サービス実施設定時間
	 */
	public String[] getServiceRunTime() {

		// 初期値
		String[] result = {"00000000000000", "00000000000000"};

		// サービス実施設定時間(OP)の取得
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_SERVICE_RUN_TIME);

		if(systems != null) {

			try{

				// オプションが取得できた場合にはそちらの値を利用
				String cdata = systems.getSystemdata();

				// Null or empty text keeps the default of two all-zero entries.
				if(cdata != null && cdata.length() > 0) {

					result = cdata.split(",");
				}
			}catch(Exception ex){
				// 例外発生時は何もしない。
			}

		}

		return result;
	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * ログ保存日数 の取得
	 *</pre>
	 * @return ログ保存日数
	 */
	public int getLogSaveDate() {

		int result = SYSTEM_DEF_LOGSVDATE;

		// ログ保存日数
		SystemInfo systems = selectSystemInfo(SYSTEM_OPKEY_LOGSVDATE);

		if(systems != null) {

			try{

				String work = systems.getSystemdata();

				// オプションが取得できた場合にはそちらの値を利用
				if(work != null && work.length() > 0){
					// Empty text is skipped before parsing. Unparsable text throws and is caught,
					// so both cases return the default of 0.
					result = Integer.valueOf(systems.getSystemdata());
				}

			}catch(Exception ex){
				// 例外発生時は何もしない。
			}

		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * サービス開始 の取得
	 *</pre>
	 * @return サービス開始
	 */
	public boolean isOpWatchStart() {

		return isOption(SYSTEM_OPKEY_WATCH_START);

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * ヘルプ確認の取得
	 *</pre>
	 * @return ヘルプ確認
	 */
	public boolean isOpHelp() {

		return isOption(SYSTEM_OPKEY_HELP);

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * オプションチェック
	 *</pre>
	 * @return オプション
	 */
	private boolean isOption(String id) {

		boolean result = false;

		// オプションの取得
		SystemInfo systems = selectSystemInfo(id);

		// A missing row or any value other than the exact text "1" counts as off.
		if(systems != null) {

			// ON OFFは明示的に
			if(systems.getSystemdata().equals(DefineUtile.CNS_SYS_OPTION_ON)) {

				result = true;

			}

		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * メッセージが確認済み の取得
	 *</pre>
	 * @return メッセージが確認済み
	 */
	public boolean isMessageView(String id) {

		boolean result = false;

		// メッセージ確認済みの取得
		SystemInfo systems = selectSystemInfo(SYSTEM_KEY_MESSAGE_VIEW + id);

		// The existence of the row alone marks the message as viewed; the stored value is never
		// read.
		if(systems != null) {

			result = true;

		}

		return result;

	}

	/**
	 * 【メソッド名】<br>
	 * <pre>
	 * システムデータの 取得
	 *</pre>
	 * @return システムデータ
	 */
	private SystemInfo selectSystemInfo(String systemkey) {

		Cursor c = null;
		SystemInfo systemInfo = null;

		LogUtile.put_i("START");

		try {
			// DBにアクセス
			if (m_db == null){
				// Returning here skips the END log line. The finally block still runs, and c is
				// still null there.
				return null;
			}

			// 列のインデックス
			int index = 0;

			StringBuffer sql = new StringBuffer();

			// 検索条件
	        String[] whereargs = {systemkey};

	        // SQLの形式
	        sql.append(" SELECT ");
	        sql.append("  _systemkey ");
	        sql.append("  , systemdata ");
	        sql.append("  , customdata01 ");
	        sql.append("  , customdata02 ");
	        sql.append("  , customdata03 ");
	        sql.append("  , customdata04 ");
	        sql.append("  , customdata05 ");
	        sql.append("  , updateymd ");
	        sql.append(" FROM ");
	        sql.append(TBL_NAME);
	        sql.append(" WHERE ");
	        sql.append(" _systemkey = ?; ");

			// データ検索
			c = m_db.rawQuery(sql.toString(),whereargs);

			// Because _systemkey is the primary key, the count is either 0 or 1. With 0 the method
			// returns null.
			int cursorcnt = c.getCount();

			// 先頭にある
			c.moveToFirst();

			// レコード数が１以上なら実施
			if(cursorcnt > 0){

				LogUtile.put_d("DATA Set.");

				// 初期化
				index = 0;
				// Columns are read by position, so the setter order must match the SELECT list.
				// The index runs from 0 (key) to 7 (updateymd).
				systemInfo = new SystemInfo();

				// データ取得
				systemInfo.setSystemkey(c.getString(index++));
				systemInfo.setSystemdata(c.getString(index++));
				systemInfo.setCustomdata01(c.getString(index++));
				systemInfo.setCustomdata02(c.getString(index++));
				systemInfo.setCustomdata03(c.getString(index++));
				systemInfo.setCustomdata04(c.getString(index++));
				systemInfo.setCustomdata05(c.getString(index++));
				systemInfo.setUpdateymd(c.getString(index++));

			}

		}
		catch(Exception ex) {
			// Errors are logged and not rethrown, so the caller sees null, the same as for a
			// missing row.
			LogUtile.put_e(ex.toString(),ex.getStackTrace());
		}
		finally {
			if (c != null){
				c.close();
			}
		}

		LogUtile.put_i("END");

		return systemInfo;
	}
}
