/*
 * Keeps a per-task check flag in the T_TASKCHECK SQLite table, keyed by package name and task
 * name. The constructor opens a writable database through DBOpenHelper, and every method works on
 * that one handle until close releases it. addCheckTask and deleteCheckTask first call
 * isTaskCheckInfo to see whether a row exists for the pair. They then either insert a new row
 * through add or switch its optaskchk column between DefineUtile.CNS_TASK_OPTION_ON and
 * CNS_TASK_OPTION_OFF, so no shown method removes a row. The read methods list or count the rows
 * flagged ON, fetch one pair's icon, or test whether a pair exists.
 */
package jp.co.pellezo.otoko.acpandora.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.pellezo.otoko.acpandora.db.info.TaskCheckInfo;
import jp.co.pellezo.otoko.acpandora.utile.DefineUtile;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

public class TaskCheckStore {
	//テーブル名
	private static final String TBL_NAME = "T_TASKCHECK";
	/**
	 * Kept so that close can hand the database back through closeWritableDatabase.
	 */
	private DBOpenHelper m_helper = null;
	/**
	 * The handle shared by all methods. It is null when no helper was obtained or after close, and
	 * the query methods then return null or false.
	 */
	private SQLiteDatabase m_db = null;
	
	/**
	 * The database is opened here, so each store holds it from construction until close. If
	 * DBOpenHelper.getInstance returns null, m_db stays null.
	 */
	public TaskCheckStore(Context activity){
		m_helper = DBOpenHelper.getInstance(activity);
		if (m_helper != null)  {
			m_db = m_helper.getWritableDatabase();//書き込み用インスタンス取得
		}
		else{
			m_db = null;
		}
	}
	
	public void close(){
		try {
			// Clearing m_db after closing makes a second close a no-op.
			if(m_db!=null) {
				m_helper.closeWritableDatabase(m_db);//DBclose
				m_db = null;
			}
		}
		catch (Exception e){
			LogUtile.put_e(e.toString());
		}
	}
	
	/**
	 * Turns a task's check ON. A new pair is inserted with the flag ON and the given icon, while
	 * an existing pair only has optaskchk set to ON, which leaves its stored icon and updateymd as
	 * they were. The method returns true whenever it returns normally, because a SQL error
	 * propagates out of add or the update block.
	 */
	public boolean addCheckTask(byte[] iconimg, String packagename, String taskname){
		LogUtile.put_d("packagename = " + packagename + ": taskname = " + taskname);
		boolean result = false;
				// A failed existence query is logged and reads as "not registered", which leads to
				// an insert.
				if(!isTaskCheckInfo(packagename, taskname)) {
					//未登録なら新規登録
					TaskCheckInfo w_info = new TaskCheckInfo();
					w_info.setIconimg(iconimg);
					w_info.setPackagename(packagename);
					w_info.setTaskName(taskname);
					w_info.setOpTaskChk(DefineUtile.CNS_TASK_OPTION_ON);

					result = add(w_info);
				}
				else{
					SQLiteStatement stmt = null;
					// If compile or execute throws, setTransactionSuccessful is skipped, so
					// endTransaction in the finally block rolls the update back.
					m_db.beginTransaction();
					try {
						// SQL文を使って更新（トランザクションしてみる）
						StringBuffer sql = new StringBuffer();
						sql.append(" UPDATE ");
						sql.append(TBL_NAME);
						sql.append(" SET ");
						sql.append("  optaskchk = ? ");
						sql.append(" WHERE ");
						sql.append("  packagename = ? ");
						sql.append(" AND ");
						sql.append("  taskname = ?; ");

						// DB操作
						stmt = m_db.compileStatement(sql.toString());
						// Placeholders are numbered from 1 in the order they appear in the SQL:
						// flag, packagename, taskname.
						int idx = 1;
						stmt.bindString(idx++, DefineUtile.CNS_TASK_OPTION_ON);
						stmt.bindString(idx++, packagename);
						stmt.bindString(idx++, taskname);
						stmt.execute();

							// 更新成功
							// コミット相当のメソッドを呼んで抜ける
							m_db.setTransactionSuccessful();
							LogUtile.put_d("setTransactionSuccessful.");
							result = true;
					} finally {
						if (stmt != null) stmt.close();
						// コミット
						m_db.endTransaction();
					}
				}
			    
		return result;
	}
	
	/**
	 * Turns a task's check OFF by rewriting optaskchk; the row and its icon stay in the table, so
	 * a later addCheckTask only flips the flag back. A pair with no row counts as already
	 * unchecked and returns true without writing.
	 */
	public boolean deleteCheckTask(String packagename, String taskname){
		LogUtile.put_d("packagename = " + packagename + ": taskname = " + taskname);
		boolean result = false;
			if(!isTaskCheckInfo(packagename, taskname)) {
				return true;
			}
			else{
				SQLiteStatement stmt = null;
				m_db.beginTransaction();
				try {
					// SQL文を使って更新（トランザクションしてみる）
					StringBuffer sql = new StringBuffer();
					sql.append(" UPDATE ");
					sql.append(TBL_NAME);
					sql.append(" SET ");
					sql.append("  optaskchk = ? ");
					sql.append(" WHERE ");
					sql.append("  packagename = ? ");
					sql.append(" AND ");
					sql.append("  taskname = ?; ");

					// DB操作
					stmt = m_db.compileStatement(sql.toString());
					int idx = 1;
					stmt.bindString(idx++, DefineUtile.CNS_TASK_OPTION_OFF);
					stmt.bindString(idx++, packagename);
					stmt.bindString(idx++, taskname);
					stmt.execute();

						// 更新成功
						// コミット相当のメソッドを呼んで抜ける
					m_db.setTransactionSuccessful();
					LogUtile.put_d("setTransactionSuccessful.");
					result = true;
				}
				finally {
					if (stmt != null) stmt.close();
					// コミット
					m_db.endTransaction();
				}
			}
			
		return result;
	}
	
	//TaskCheckInfoのレコード登録
	private boolean add(TaskCheckInfo info){
		LogUtile.put_i("START");
		boolean result = false;
			SQLiteStatement stmt = null;
			// The statement lists twelve columns and twelve placeholders, so a column added to the
			// list needs a matching ? and a bind call at the same position.
			m_db.beginTransaction();
			try {

	         // SQL文を使ってインサート（トランザクションしてみる）
	         StringBuffer sql = new StringBuffer();
	         sql.append("INSERT INTO ");
	         sql.append(TBL_NAME);
	         sql.append(" ( ");

	         sql.append("    iconimg ");
	         sql.append("  , packagename ");
	         sql.append("  , taskname ");
	         sql.append("  , taskrename ");
	         sql.append("  , optaskchk ");
	         sql.append("  , comment ");
	         sql.append("  , customdata01 ");
	         sql.append("  , customdata02 ");
	         sql.append("  , customdata03 ");
	         sql.append("  , customdata04 ");
	         sql.append("  , customdata05 ");
	         sql.append("  , updateymd");
	         sql.append("  ) ");
	         sql.append(" VALUES ");
	         sql.append(" (?,?,?,?,?,?,?,?,?,?,?,?); ");

	         // DB操作
	         stmt = m_db.compileStatement(sql.toString());
	         
	         //DBに追加
	         int idx = 1;
	         stmt.bindBlob(idx++, info.getIconimg());
	         stmt.bindString(idx++, info.getPackagename());
	         stmt.bindString(idx++, info.getTaskName());
	         stmt.bindString(idx++, info.getTaskRename());
	         stmt.bindString(idx++, info.getOpTaskChk());
	         stmt.bindString(idx++, info.getComment());
	         stmt.bindString(idx++, info.getCustomdata01());
	         stmt.bindString(idx++, info.getCustomdata02());
	         stmt.bindString(idx++, info.getCustomdata03());
	         stmt.bindString(idx++, info.getCustomdata04());
	         stmt.bindString(idx++, info.getCustomdata05());
	         // updateymd is filled from TextUtile.GetUpdateYMDTime, not from the value on info.
	         stmt.bindString(idx++, TextUtile.GetUpdateYMDTime());
	         stmt.executeInsert();
                            
                            // コミット相当のメソッドを呼んで抜ける
                            m_db.setTransactionSuccessful();
                            LogUtile.put_d("setTransactionSuccessful.");
	         result = true;
			} finally {
				if (stmt != null) stmt.close();
				// コミット
				m_db.endTransaction();
			}
      

		LogUtile.put_i("result = " + result);
		LogUtile.put_i("END");
		return result;
	}
	
	/**
	 * Lists rows whose flag is ON, ordered by taskname descending. iconflg decides whether the
	 * iconimg blob is selected. The method returns null rather than an empty list when nothing
	 * matches, when m_db is null or when the query fails.
	 */
	public ArrayList<TaskCheckInfo> selectTaskCheckInfoList(boolean iconflg){
		LogUtile.put_i("START");
		
		Cursor c = null;
		ArrayList<TaskCheckInfo> result = null;
		
		try {
			if(m_db == null){
				return null;
			}
			//チェック有りのレコードのみ
			String[] selectionArgs = {DefineUtile.CNS_TASK_OPTION_ON};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    _id ");
			// Selecting iconimg shifts every later column by one. With iconflg true, packagename
			// is column 2, taskname 3 and updateymd 4; with it false they are 1, 2 and 3. The read
			// loop below mirrors this.
			if(iconflg){
				sql.append("  , iconimg ");
			}
			sql.append("  , packagename ");
			sql.append("  , taskname ");
			sql.append("  , updateymd ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  optaskchk = ? ");
			sql.append(" ORDER BY ");
			sql.append(" taskname DESC; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			c.moveToFirst();

			if(Count > 0){
				LogUtile.put_d("DATA Set. (" + Count + ")");
				int idx = 0;
				result = new ArrayList<TaskCheckInfo>();
				for(int j = 0; j < Count; j++){		
					// Columns are read by position, so idx restarts at 0 for every row.
					idx = 0;
					TaskCheckInfo info = new TaskCheckInfo();
					//---データ取得---
					info.setId(c.getInt(idx++));//ID
					if(iconflg){
						info.setIconimg(c.getBlob(idx++));//ICONIMG
					}
					info.setPackagename(c.getString(idx++));//PACKAGENAME
					info.setTaskName(c.getString(idx++));//TASKNAME
					info.setUpdateymd(c.getString(idx++));//UPDATEYMD
					//リスト追加
					result.add(info);
					//次データ
					c.moveToNext();
				}
			}
		}catch (Exception e){
			LogUtile.put_e(e.toString());
		}
		finally {
			//クローズ
			if(c!=null)c.close();
		}
		
		LogUtile.put_i("END");
		return result;
	}
	
   /**
    * Returns the iconimg blob of the first row matching the pair, whatever its flag. It returns
    * null when no row matches, when m_db is null or when the query fails.
    */
   public byte[] getIconImg(String packagename, String taskname){
		LogUtile.put_i("START");
		
		Cursor c = null;
		byte[] result = null;
		
		try {
			if(m_db == null){
				return null;
			}
			String[] selectionArgs = {packagename, taskname};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("  iconimg ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  packagename = ? ");
			sql.append(" AND ");
			sql.append("  taskname = ?; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			c.moveToFirst();

			if(Count > 0){
				result = c.getBlob(0);
			}
		}catch (Exception e){
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		finally {
			//クローズ
			if(c!=null)c.close();
		}
		
		LogUtile.put_i("END");
		return result;
	}
	
	/**
	 * Reports whether at least one row has its flag ON; a closed store or a failed query gives
	 * false.
	 */
	public boolean isTaskCheckInfoList(){
		LogUtile.put_i("START");

		Cursor c = null;
		boolean result = false;
		
		try {
			if(m_db == null){
				return false;
			}

			String[] selectionArgs = {DefineUtile.CNS_TASK_OPTION_ON};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    COUNT(*) AS CNT ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  optaskchk = ?; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			// COUNT(*) always yields exactly one row, so Count is 1 and the counted value decides
			// the result: 0 checked rows gives false, 3 gives true.
			c.moveToFirst();

			//1件以上で
			if(Count > 0){
				//登録されている
				if(c.getInt(0) > 0){
					LogUtile.put_d("result = true");
					result = true;
				}
			}
		}catch (Exception e){
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		finally {
			//クローズ
			if(c!=null)c.close();
		}
		
		LogUtile.put_i("END");
		return result;
	}
	
	/**
	 * Tells whether any row exists for the pair, whatever its flag. addCheckTask and
	 * deleteCheckTask rely on it to choose between insert, update or no write. A query error is
	 * logged and returns false.
	 */
	public boolean isTaskCheckInfo(String packagename, String taskname){
		LogUtile.put_i("START");
		
		Cursor c = null;
		boolean result = false;
		
		try {
			if(m_db == null){
				return false;
			}

			String[] selectionArgs = {packagename, taskname};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    COUNT(*) CNT ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  packagename = ? ");
			sql.append(" AND ");
			sql.append("  taskname = ?; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			c.moveToFirst();

			//1件以上で
			if(Count > 0){
				//登録されている
				if(c.getInt(0) > 0){
					result = true;
				}
			}
		}catch (Exception e){
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		finally {
			//クローズ
			if(c!=null)c.close();
		}
		
		LogUtile.put_i("END");
		return result;
	}
	
	/**
	 * The same test narrowed to one flag value; for example, passing CNS_TASK_OPTION_ON answers
	 * whether the task is currently checked.
	 */
	public boolean isTaskCheckInfo(String packagename, String taskname, String optaskchk){
		LogUtile.put_i("START");
		
		Cursor c = null;
		boolean result = false;
		
		try {
			if(m_db == null){
				return false;
			}

			String[] selectionArgs = {packagename, taskname, optaskchk};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    COUNT(*) CNT ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append("  packagename = ? ");
			sql.append(" AND ");
			sql.append("  taskname = ? ");
			sql.append(" AND ");
			sql.append("  optaskchk = ?; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			c.moveToFirst();

			//1件以上で
			if(Count > 0){
				//登録されている
				if(c.getInt(0) > 0){
					result = true;
				}
			}
		}catch (Exception e){
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		finally {
			//クローズ
			if(c!=null)c.close();
		}
		
		LogUtile.put_i("END");
		return result;
	}
}
