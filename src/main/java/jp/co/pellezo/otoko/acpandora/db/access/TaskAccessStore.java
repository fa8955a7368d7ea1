/*
 * Stores and reads log rows in the T_TASKACCESS SQLite table, tagging each row with a log level
 * and a task status. The constructor gets the shared DBOpenHelper and opens a writable database,
 * which stays in m_db until close hands it back. setOpLog and setAcLog fill a TaskAccessInfo and
 * pass it to add, which inserts it inside a transaction and stamps it with
 * TextUtile.GetUpdateYMDTime(). The select methods filter on _id or an updateymd range, and
 * deleteLog removes rows up to a given updateymd. add and deleteLog expect an open m_db, so they
 * must run between construction and close.
 */
package jp.co.pellezo.otoko.acpandora.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

public class TaskAccessStore {

	/**
	 * データベースオブジェクト
	 */
	private SQLiteDatabase m_db;

	/**
	 * データベースヘルパー
	 */
	private DBOpenHelper m_helper;

	/**
	 * Table name shared by every statement in this class.
	 */
	private static final String TBL_NAME = "T_TASKACCESS";

	/**
	 * If the helper is null, m_db stays null; the select methods then return null early, while add
	 * and deleteLog use m_db without checking it.
	 */
	public TaskAccessStore(Context context) {
		m_helper = DBOpenHelper.getInstance(context);
		if (m_helper != null) {
			m_db = m_helper.getWritableDatabase();
		} else {
			m_db = null;
		}
	}

	/**
	 * データベースのクローズ
	 */
	public void close() {
		try{
			if (m_db != null) {
				// Setting m_db to null makes a second close a no-op; any exception here is only
				// logged, never rethrown.
				m_helper.closeWritableDatabase(m_db);
				m_db = null;
			}
		} catch(Exception e) {
			LogUtile.put_e(e.toString());
		}
	}

	/**
	 * 操作ログの登録
	 * @param oplog 操作ログ文字列
	 * @return true 登録成功/false 登録失敗
	 */
	public boolean setOpLog(String oplog) {

		LogUtile.put_d("START");

		boolean ret;

		/**
		 * データ設定
		 */
		TaskAccessInfo info = new TaskAccessInfo();
		info.setActionlog(oplog);
		// Operation logs set only the text, level and default status; the other fields keep
		// whatever TaskAccessInfo holds by default and are bound as-is in add.
		info.setLoglevel(DefineUtile.CNS_SYS_ACLOGLV_OP);
		info.setTaskStatus(DefineUtile.CNS_TASK_STATUS_DEFAULT);
		ret = add(info);

		LogUtile.put_d("END");

		return ret;
	}

	/**
	 * タスクアクセスログの登録
	 * @param iconimg 左アイコン
	 * @param packagename パッケージ名
	 * @param taskname タスク名
	 * @param aclog アクセスログ文字列
	 * @param taskstatus		タスクステータス
	 * @return true 登録成功/false 登録失敗
	 */
	public boolean setAcLog(byte[] iconimg, String packagename, String taskname, String aclog, int taskstatus) {

		LogUtile.put_d("START");

		boolean ret;

		/**
		 * データ設定
		 */
		TaskAccessInfo info = new TaskAccessInfo();
		info.setIconimg(iconimg);
		info.setPackagename(packagename);
		info.setTaskName(taskname);
		info.setActionlog(aclog);
		// This level is the one selectTaskAccessInfoList matches when the APACCESS bit is set in
		// its loglevel argument.
		info.setLoglevel(DefineUtile.CNS_SYS_ACLOGLV_APACCESS);
		info.setTaskStatus(taskstatus);
		ret = add(info);

		LogUtile.put_d("END");

		return ret;
	}

	/**
	 * 登録処理
	 * @param info 登録データ
	 * @return true 登録成功/false 登録失敗
	 */
	private boolean add(TaskAccessInfo info)
	{
		// Returns true only after executeInsert succeeds; if compiling, binding or inserting
		// throws, the exception reaches the caller after finally ends the transaction uncommitted,
		// so no row is kept.
		LogUtile.put_i("START");

		boolean ret = false;

		SQLiteStatement stmt = null;
		/**
		 * トランザクション開始
		 */
		m_db.beginTransaction();
		try
		{
			/**
			 * SQL生成
			 */
			StringBuffer sql = new StringBuffer();

			sql.append("INSERT INTO ");
			sql.append(TBL_NAME);
			sql.append(" ( ");
			sql.append("    iconimg ");
			sql.append("  , packagename ");
			sql.append("  , taskname ");
			sql.append("  , actionlog ");
			sql.append("  , loglevel ");
			sql.append("  , taskstatus ");
			sql.append("  , customdata01 ");
			sql.append("  , customdata02 ");
			sql.append("  , customdata03 ");
			sql.append("  , customdata04 ");
			sql.append("  , customdata05 ");
			sql.append("  , updateymd");
			sql.append("  ) ");

			sql.append(" VALUES ");

			/**
			 * 登録データの処理
			 */
			if(info.getIconimg() == null){
				// With no icon the literal NULL fills the first column, leaving 11 placeholders
				// instead of 12, so the binding below starts at packagename.
				sql.append(" (NULL,?,?,?,?,?,?,?,?,?,?,?); ");
			} else {
				sql.append(" (?,?,?,?,?,?,?,?,?,?,?,?); ");
			}

			/**
			 * SQL実行
			 */
			stmt = m_db.compileStatement(sql.toString());

			// The index must follow the column order above; for example, with no icon packagename
			// is bound at 1 and updateymd at 11, and with an icon the icon is at 1 and updateymd
			// at 12.
			int i=1;
			if(info.getIconimg() != null){
				stmt.bindBlob(i++,info.getIconimg());
			}
			stmt.bindString(i++, info.getPackagename());
			stmt.bindString(i++,info.getTaskName());
			stmt.bindString(i++,info.getActionlog());
			stmt.bindLong(i++, info.getLoglevel());
			stmt.bindLong(i++, info.getTaskStatus());
			stmt.bindString(i++,info.getCustomdata01());
			stmt.bindString(i++,info.getCustomdata02());
			stmt.bindString(i++,info.getCustomdata03());
			stmt.bindString(i++,info.getCustomdata04());
			stmt.bindString(i++,info.getCustomdata05());
			// updateymd is set at insert time, not taken from info, and is the value the range
			// queries and deleteLog compare against caller strings.
			stmt.bindString(i++,TextUtile.GetUpdateYMDTime());

			stmt.executeInsert();

			/**
			 * コミット
			 */
			ret = true;
			// Marking success before endTransaction is what makes it commit; without this call
			// every insert would be rolled back.
			m_db.setTransactionSuccessful();
			LogUtile.put_d("setTransactionSuccessful.");

		} finally {
			// The compiled statement is released on both success and failure.
			if (stmt != null) stmt.close();
			/**
			 * ロールバック
			 */
			m_db.endTransaction();
		}

		LogUtile.put_i("result = " + ret);
		LogUtile.put_i("END");
		return ret;
	}

	/**
	 * タスクアクセスデータの取得
	 * @param tgt_id 取得対象の_id
	 * @return 該当データ
	 */
	public TaskAccessInfo selectTaskAccessInfo(String tgt_id) {

		// Returns the row whose _id equals tgt_id, or null when m_db is null, nothing matches, or
		// the query throws (the exception is only logged); icon, package, loglevel and taskstatus
		// are not read.
		LogUtile.put_i("START");

		Cursor cur = null;
		TaskAccessInfo ret= null;

		try{

			if (m_db == null) {
				return null;
			}

			/**
			 * 選択時の引数
			 */
			 String[] args = {tgt_id};

			/**
			 * SQLクエリーの生成
			 */
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    _id ");
			sql.append("  , taskname ");
			sql.append("  , actionlog ");
			sql.append("  , customdata01 ");
			sql.append("  , customdata02 ");
			sql.append("  , customdata03 ");
			sql.append("  , customdata04 ");
			sql.append("  , customdata05 ");
			sql.append("  , updateymd ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append(" _id = ?; ");

			/**
			 * SQL発行
			 */
			cur = m_db.rawQuery(sql.toString(), args);

			/**
			 * 検索件数によって処理の分岐
			 */
			int cnt = cur.getCount();
			// Columns are read only when cnt is above zero, so the cursor is never read while
			// empty.
			cur.moveToFirst();

			if(cnt > 0){

				LogUtile.put_d("DATA Set.");

				// Column indexes follow the SELECT list order: _id is 0 and updateymd is 8.
				int i = 0;
				ret = new TaskAccessInfo();
				ret.setId(cur.getInt(i++));
				ret.setTaskName(cur.getString(i++));
				ret.setActionlog(cur.getString(i++));
				ret.setCustomdata01(cur.getString(i++));
				ret.setCustomdata02(cur.getString(i++));
				ret.setCustomdata03(cur.getString(i++));
				ret.setCustomdata04(cur.getString(i++));
				ret.setCustomdata05(cur.getString(i++));
				ret.setUpdateymd(cur.getString(i++));
			}

		} catch(Exception e){

			LogUtile.put_e(e.toString());

		} finally {

			/**
			 * カーソルを閉じる
			 */
			if (cur != null) { cur.close(); }
		}

		LogUtile.put_i("END");
		return ret;
	}

	/**
	 * タスクアクセスリストの取得
	 * @param from_date 取得開始日時
	 * @param to_date 取得終了日時
	 * @param max_record 最大取得件数
	 * @param loglevel ログレベル (ビット指定)
	 * @return リスト
	 */
	public ArrayList<TaskAccessInfo> selectTaskAccessInfoList(String from_date, String to_date, int max_record, int loglevel) {

		// Returns rows in the updateymd range, excluding taskstatus 2, optionally limited to the
		// loglevel bits given, newest first and at most max_record; returns null when m_db is
		// null, nothing matches, or the query throws.
		LogUtile.put_i("START");

		Cursor cur = null;
		ArrayList<TaskAccessInfo> ret = null;

		try{

			if (m_db == null) {
				return null;
			}

			/**
			 * 条件作成
			 */
			String sqlwhere = "";
			// Arguments are joined with commas and split later, so from_date and to_date must
			// contain no comma, or the split yields more arguments than placeholders.
			String strargs = from_date + "," + to_date;

			/**
			 * 選択時の引数
			 */
			if((loglevel & DefineUtile.CNS_SYS_ACLOGLV_APACCESS) == DefineUtile.CNS_SYS_ACLOGLV_APACCESS){
				strargs += "," + DefineUtile.CNS_SYS_ACLOGLV_APACCESS;
				sqlwhere += " loglevel = ? ";
			}
			if((loglevel & DefineUtile.CNS_SYS_ACLOGLV_OP) == DefineUtile.CNS_SYS_ACLOGLV_OP){
				strargs += "," + DefineUtile.CNS_SYS_ACLOGLV_OP;
				if(sqlwhere.length() > 0){
					sqlwhere += " OR ";
				}
				sqlwhere += " loglevel = ? ";
			}
			if(sqlwhere.length() > 0){
				sqlwhere = " AND ( " + sqlwhere;
				sqlwhere += " ) ";
			}
			// max_record goes last to match the LIMIT placeholder at the end of the query.
			strargs += "," + String.valueOf(max_record);

			String[] args = strargs.split(",");

			/**
			 * SQLクエリーの生成
			 */
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    _id ");
			sql.append("  , iconimg ");
			sql.append("  , packagename ");
			sql.append("  , taskname ");
			sql.append("  , actionlog ");
			sql.append("  , customdata01 ");
			sql.append("  , customdata02 ");
			sql.append("  , customdata03 ");
			sql.append("  , customdata04 ");
			sql.append("  , customdata05 ");
			sql.append("  , updateymd ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			/**
			 * taskstatus 2 は除く
			 */
			sql.append("  taskstatus <> 2");
			sql.append(" AND ");
			sql.append("  updateymd >= ? ");
			sql.append(" AND ");
			sql.append("  updateymd <= ? ");
			/**
			 * ログレベル条件
			 */
			sql.append(sqlwhere);

			sql.append(" ORDER BY ");
			// Sorting newest first means LIMIT keeps the most recent max_record rows.
			sql.append("  updateymd DESC ");

			sql.append(" LIMIT ?");
			sql.append("; ");

			/**
			 * SQL発行
			 */
			cur = m_db.rawQuery(sql.toString(), args);
			LogUtile.put_d("SQL : " + sql.toString());

			/**
			 * 検索件数によって処理の分岐
			 */
			int cnt = cur.getCount();
			cur.moveToFirst();

			if(cnt > 0){

				LogUtile.put_d("DATA Set. (" + cnt + ")");
				ret = new ArrayList<TaskAccessInfo>();

				// Each pass reads the current row and then advances the cursor, so exactly cnt
				// rows are copied.
				for(int loop_i=0; loop_i < cnt; loop_i++){

					TaskAccessInfo saving_data = new TaskAccessInfo();

					int i = 0;
					saving_data.setId(cur.getInt(i++));
					saving_data.setIconimg(cur.getBlob(i++));
					saving_data.setPackagename(cur.getString(i++));
					saving_data.setTaskName(cur.getString(i++));
					saving_data.setActionlog(cur.getString(i++));
					saving_data.setCustomdata01(cur.getString(i++));
					saving_data.setCustomdata02(cur.getString(i++));
					saving_data.setCustomdata03(cur.getString(i++));
					saving_data.setCustomdata04(cur.getString(i++));
					saving_data.setCustomdata05(cur.getString(i++));
					saving_data.setUpdateymd(cur.getString(i++));

					ret.add(saving_data);
					cur.moveToNext();
				}
			}

		} catch(Exception e){

			LogUtile.put_e(e.toString());

		} finally {

			/**
			 * カーソルを閉じる
			 */
			if (cur != null) { cur.close(); }
		}

		LogUtile.put_i("END");
		return ret;
	}

	/**
	 * 期間内のタスクアクセスログ (loglevel 2) の取得
	 * @param from_date 取得開始日時
	 * @param to_date 取得終了日時
	 * @return リスト
	 */
	public ArrayList<TaskAccessInfo> selectLastTimeChkList(String from_date, String to_date) {

		// Returns package name, task name and updateymd of loglevel 2 rows in the range, with no
		// ordering, limit or taskstatus filter; null when m_db is null, nothing matches, or the
		// query throws.
		LogUtile.put_i("START");

		Cursor cur = null;
		ArrayList<TaskAccessInfo> ret = null;

		try{

			if (m_db == null) {
				return null;
			}

			/**
			 * 選択時の引数
			 */
			 String[] args = {from_date, to_date};

			/**
			 * SQLクエリーの生成
			 */
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    packagename ");
			sql.append("  , taskname ");
			sql.append("  , updateymd ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  updateymd >= ? ");
			sql.append(" AND ");
			sql.append("  updateymd <= ? ");
			/**
			 * loglevel 2 のみ
			 */
			sql.append(" AND ");
			sql.append("  loglevel = 2");
			sql.append("; ");
			/**
			 * SQL発行
			 */
			cur = m_db.rawQuery(sql.toString(), args);
			LogUtile.put_d("SQL : " + sql.toString());
			/**
			 * 検索件数によって処理の分岐
			 */
			int cnt = cur.getCount();
			// The cursor starts on the first row; the loop below reads one row per pass and
			// advances.
			cur.moveToFirst();

			if(cnt > 0){

				LogUtile.put_d("DATA Set. (" + cnt + ")");
				ret = new ArrayList<TaskAccessInfo>();

				for(int loop_i=0; loop_i < cnt; loop_i++){

					TaskAccessInfo saving_data = new TaskAccessInfo();

					int i = 0;
					saving_data.setPackagename(cur.getString(i++));
					saving_data.setTaskName(cur.getString(i++));
					saving_data.setUpdateymd(cur.getString(i++));

					ret.add(saving_data);
					cur.moveToNext();
				}
			}

		} catch(Exception e){

			LogUtile.put_e(e.toString());

		} finally {

			/**
			 * カーソルを閉じる
			 */
			if (cur != null) { cur.close(); }
		}

		LogUtile.put_i("END");
		return ret;
	}

	/**
	 *ログ削除
	 * @param del_date 削除日付
	 * @return true 削除成功 / false 削除失敗
	 */
	public boolean deleteLog(String del_date) {

		// Deletes every row with updateymd at or before del_date in one transaction; the deleted
		// count is only logged, zero matches still returns true, and an exception reaches the
		// caller after the transaction ends uncommitted.
		LogUtile.put_i("START");

		boolean ret = false;

		/**
		 * トランザクション開始
		 */
		m_db.beginTransaction();
		try{

			String[] args = {del_date};

			/**
			 * SQL生成
			 */
			StringBuffer sql = new StringBuffer();
			// SQLiteDatabase.delete adds the WHERE keyword itself, so only the condition is built
			// here.
			sql.append(" updateymd <= ? ");

			/**
			 * SQL実行
			 */
			int i = m_db.delete(TBL_NAME,sql.toString(),args);

			LogUtile.put_i("ret = " + i);

			/**
			 * コミット
			 */
			ret = true;
			m_db.setTransactionSuccessful();

		} finally {
			/**
			 * ロールバック
			 */
			m_db.endTransaction();
		}

		LogUtile.put_i("result = " + ret);
		LogUtile.put_i("END");
		return ret;
	}
}
