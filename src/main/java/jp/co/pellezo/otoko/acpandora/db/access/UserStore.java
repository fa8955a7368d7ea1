/*
 * Stores a single password record in the T_USER table under the fixed user name "admin".
 * updatePassword, existUserInfo and isPassword all start from selectUserInfo, which reads the row
 * for a name into a UserInfo. updatePassword then either inserts the first row through add or
 * rewrites password and updateymd in place. The writable database is opened in the constructor and
 * used until close; after that, lookups return null and so read as no user.
 */
package jp.co.pellezo.otoko.acpandora.db.access;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.co.pellezo.otoko.acpandora.db.info.UserInfo;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

//テーブル内容
//username			: ユーザ名
//password			: パスワード
//customdata01	: カスタムデータ01（予備）
//customdata02	: カスタムデータ02（予備）
//customdata03	: カスタムデータ03（予備）
//customdata04	: カスタムデータ04（予備）
//customdata05	: カスタムデータ05（予備）
//updateymd			: 最終更新日時

//PW登録、PW変更しか更新はない

public class UserStore {
	//ユーザ名デフォルト
	private static final String ADMIN_USER_NAME = "admin";
	//テーブル名
	private static final String TBL_NAME = "T_USER";
	private DBOpenHelper m_helper = null;
	/**
	 * Null when no helper was obtained or after close; selectUserInfo then returns null for every
	 * name.
	 */
	private SQLiteDatabase m_db = null;
	
	/**
	 * Opens the writable database once for the store's lifetime. m_db stays null if
	 * DBOpenHelper.getInstance returns null.
	 */
	public UserStore(Activity activity){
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
			// Nulling m_db turns repeated close calls into no-ops.
			if(m_db!=null) {
				m_helper.closeWritableDatabase(m_db);//DBclose
				m_db = null;
			}
		}
		catch (Exception e){
			LogUtile.put_e(e.toString());
		}
	}
	
	//パスワード更新
	public void updatePassword(String pw){
		LogUtile.put_i("START");
		
		// Whether the admin row exists decides insert versus update, so the first call creates the
		// row and later calls overwrite its password.
		UserInfo w_info= selectUserInfo(ADMIN_USER_NAME);
      if(w_info == null){
      	//初回登録
      	LogUtile.put_i("ADD.");
      	UserInfo wInfo = new UserInfo();
      	wInfo.setUserName(ADMIN_USER_NAME);
      	wInfo.setPassword(pw);
      	add(wInfo);
      }
      else{
      	LogUtile.put_i("UPDATE.");
      	SQLiteStatement stmt = null;
      	//UPDATE
      	m_db.beginTransaction();
      	try {
	      		// SQL文を使って更新（トランザクションしてみる）
	      		StringBuffer sql = new StringBuffer();
	      		sql.append("UPDATE ");
	      		sql.append(TBL_NAME);
	      		sql.append(" SET ");
	      		sql.append("   password = ? ");
	      		sql.append(" , updateymd = ? ");
	      		sql.append(" WHERE ");
	      		sql.append("  username = ?; ");

	      		LogUtile.put_d("SQL : " + sql.toString());
	      		// DB操作
	      		stmt = m_db.compileStatement(sql.toString());
	      		//値の設定
	      		stmt.bindString(1, pw);
	      		//値の設定
	      		stmt.bindString(2, TextUtile.GetUpdateYMDTime());
	      		//値の設定
	      		stmt.bindString(3, ADMIN_USER_NAME);
	      		//実行
	      		stmt.execute();

	              // 更新成功
	              // コミット相当のメソッドを呼んで抜ける
	              m_db.setTransactionSuccessful();
      	} finally {
      		if (stmt != null) stmt.close();
      		m_db.endTransaction();
      	}
      }
		
		LogUtile.put_i("END");
	}
	
	//ユーザ登録が存在するか
	public boolean existUserInfo(){
		// Only the admin row is checked.
		return existUserInfo(ADMIN_USER_NAME);
	}
	
	//ユーザ登録が存在するか
	public boolean existUserInfo(String userName){
		boolean result = false;
		UserInfo w_info= selectUserInfo(userName);
		
		if(w_info != null){
			result = true;
		}
		
		return result;
	}
	
	//パスワードが一致するか
	public boolean isPassword(String pw){
		boolean result = false;
		UserInfo w_info= selectUserInfo(ADMIN_USER_NAME);
		
		if(w_info != null){
			// The stored text is compared with equals as is, so the match is exact and
			// case-sensitive. With no admin row the answer is false.
			if(w_info.getPassword().equals(pw)){
				result = true;
			}
		}
		return result;
	}
	
	//UserInfoのレコード登録
	private void add(UserInfo info){
		// The username column always gets ADMIN_USER_NAME, and the name set on info is not read.
		// The eight placeholders match the eight listed columns in order.
		LogUtile.put_i("START");

		SQLiteStatement stmt = null;
		m_db.beginTransaction();
		try {
         // SQL文を使ってインサート（トランザクションしてみる）
         StringBuffer sql = new StringBuffer();
         sql.append("INSERT INTO ");
         sql.append(TBL_NAME);
         sql.append(" ( ");
         sql.append("    username ");
         sql.append("  , password ");
         sql.append("  , customdata01 ");
         sql.append("  , customdata02 ");
         sql.append("  , customdata03 ");
         sql.append("  , customdata04 ");
         sql.append("  , customdata05 ");
         sql.append("  , updateymd");
         sql.append("  ) ");
         sql.append(" VALUES ");
         sql.append(" (?,?,?,?,?,?,?,?); ");

         // DB操作
         stmt = m_db.compileStatement(sql.toString());
         
         //DBに追加
         stmt.bindString(1, ADMIN_USER_NAME);
         stmt.bindString(2, info.getPassword());
         stmt.bindString(3, info.getCustomdata01());
         stmt.bindString(4, info.getCustomdata02());
         stmt.bindString(5, info.getCustomdata03());
         stmt.bindString(6, info.getCustomdata04());
         stmt.bindString(7, info.getCustomdata05());
         stmt.bindString(8, TextUtile.GetUpdateYMDTime());
         stmt.executeInsert();
         
         // コミット相当のメソッドを呼んで抜ける
         m_db.setTransactionSuccessful();
         LogUtile.put_d("setTransactionSuccessful.");

		} finally {
			if (stmt != null) stmt.close();
			// コミット
			m_db.endTransaction();
		}
		
		LogUtile.put_i("END");
	}
	
	//指定ユーザの情報を取得する
	private UserInfo selectUserInfo(String userName){
		// Returns a UserInfo holding all eight columns of the first row for userName. It returns
		// null when no row matches, when the database is closed or when the query throws.
		LogUtile.put_i("START");
		
		Cursor c = null;
		UserInfo result = null;
		
		try {
			if(m_db == null){
				return null;
			}
			String[] selectionArgs = {userName};
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append("    username ");
			sql.append("  , password ");
			sql.append("  , customdata01 ");
			sql.append("  , customdata02 ");
			sql.append("  , customdata03 ");
			sql.append("  , customdata04 ");
			sql.append("  , customdata05 ");
			sql.append("  , updateymd ");
			sql.append(" FROM ");
			sql.append(TBL_NAME);
			sql.append(" WHERE ");
			sql.append(" username = ?; ");
			
			//実行
			c = m_db.rawQuery(sql.toString(), selectionArgs);
			//取得件数
			int Count = c.getCount();
			c.moveToFirst();

			if(Count > 0){
				LogUtile.put_d("DATA Set.");
				// Columns are read by position in SELECT order, so username is 0 and updateymd is
				// 7.
				int idx = 0;
				result = new UserInfo();
				//---データ取得---
				result.setUserName(c.getString(idx++));//USERNAME
				result.setPassword(c.getString(idx++));//PASSWORD
				result.setCustomdata01(c.getString(idx++));//CUSTOMDATA01
				result.setCustomdata02(c.getString(idx++));//CUSTOMDATA02
				result.setCustomdata03(c.getString(idx++));//CUSTOMDATA03
				result.setCustomdata04(c.getString(idx++));//CUSTOMDATA04
				result.setCustomdata05(c.getString(idx++));//CUSTOMDATA05
				result.setUpdateymd(c.getString(idx++));//UPDATEYMD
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
}
