/*
 * Creates and shares one SQLite helper for the app's database file, version 1, and on first
 * creation builds four tables: user, task log, task check and a key-value system settings table.
 * getInstance builds the helper once and then returns that same object. getWritableDatabase counts
 * each handout of the writable database, and closeWritableDatabase counts one release and closes
 * the connection only when the count reaches zero. Each getWritableDatabase call therefore needs
 * exactly one matching closeWritableDatabase. The count is shared by every caller of the
 * singleton.
 */
package jp.co.pellezo.otoko.acpandora.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 【クラス説明】<br>
 * <pre>
 * DB処理のためのクラス．
 *
 * </pre>
 * 【備考】<br>
 * <pre>
 * ・クラスの使い方について<br>
 * 　DBOpenHelper.getInstance(context) で取得する．（シングルトン）<br>
 *
 *</pre>
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /** 自クラスのインスタンス */
    private static DBOpenHelper m_instance = null;

    /** DB名 */
    private static final String DB_NAME = "ACPandoraDB.db";

    /** DBバージョン */
    private static final int DB_VERSION = 1;

    /** DB処理用カウント */
    private int m_writableDatabaseCount = 0;

    /**
     * 【メソッド説明】<br>
     * <pre>
     * DBヘルパーを生成する．
     *</pre>
     *
     * @param context アプリケーションコンテキスト<br>
     */
    public DBOpenHelper(final Context context){

        // DBを作成
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * 【メソッド名】<br>
     * <pre>
     * DBのインスタンスを取得＆作成する．
     *</pre>
     * @param context　アプリケーションのコンテキスト<br>
     */
    public static synchronized DBOpenHelper getInstance(Context context) {

        // The method is synchronized, so two threads arriving together cannot each build their own
        // helper. Passing the application context keeps the long-lived singleton from holding a
        // shorter-lived context such as an Activity.
        if (m_instance == null) {
            // まだないので新規作成して保持
            m_instance = new DBOpenHelper(
                    context.getApplicationContext());
        }

        // 作成済みのものを返却
        return m_instance;
    }

    /**
     * [メソッド説明]<br>
     * <pre>
     * 書き込み可能なDBを取得し，利用数を数える．
     *</pre>
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        // 実施前の処理を行う．
        SQLiteDatabase db = super.getWritableDatabase();

        // 新規作成，またはオープンしたら，利用数を加算
        if (db != null){
            // The count is raised only when a database was actually returned, so a failed open is
            // never counted. Example: two users each open, giving 2; the first release leaves 1,
            // so the connection stays open for the other.
            m_writableDatabaseCount = m_writableDatabaseCount + 1;
        }

        // SQLiteOpenHelper keeps its open database cached, so every counted caller shares one
        // connection object.
        return db;
    }

    /**
     * [メソッド説明]<br>
     * <pre>
     * DBの利用終了をする．
     *</pre>
     */
    public synchronized void  closeWritableDatabase(SQLiteDatabase database) {

        // 利用されていれば処理を行う．
        if (m_writableDatabaseCount > 0 && database != null) {
            // The count is never lowered below zero, so a release with no matching open, or a null
            // database, changes nothing.
            m_writableDatabaseCount = m_writableDatabaseCount - 1;

            // 最後になったら閉じる
            if (m_writableDatabaseCount == 0) {
                // The connection closes only when the last counted user releases it. A later
                // getWritableDatabase reopens it through the superclass and counts from zero
                // again.
                database.close();
            }
        }
    }

    /**
     * [メソッド説明]<br>
     * <pre>
     * テーブル作成処理を行う．
     * 作成時に動的に処理を実施する．<br>
     *</pre>
     * @param db SQLiteDatabaseのオブジェクト
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs only when the database file is first created, so later changes to these
        // statements do not reach existing installs unless DB_VERSION and onUpgrade handle them.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE T_USER ");
        sql.append(" ( username TEXT PRIMARY KEY NOT NULL ");
        sql.append("  , password TEXT");
        sql.append("  , customdata01 TEXT");
        sql.append("  , customdata02 TEXT");
        sql.append("  , customdata03 TEXT");
        sql.append("  , customdata04 TEXT");
        sql.append("  , customdata05 TEXT");
        sql.append("  , updateYMD TEXT");
        sql.append(" ) ");
        // execSQL runs a single statement, so each table is built and executed separately.
        db.execSQL(sql.toString());

        // タスク管理用設定
        StringBuffer sqlTaskAccess = new StringBuffer();
        // In SQLite, an INTEGER PRIMARY KEY column aliases the rowid, so an insert that leaves _id
        // out gets the next id automatically.
        sqlTaskAccess.append("CREATE TABLE T_TASKACCESS ");
        sqlTaskAccess.append(" ( _id INTEGER PRIMARY KEY NOT NULL ");
        sqlTaskAccess.append("  , iconimg BLOB");
        sqlTaskAccess.append("  , packagename TEXT"); // パッケージ名
        sqlTaskAccess.append("  , taskname TEXT"); // タスク名
        sqlTaskAccess.append("  , actionlog TEXT"); // ログ
        sqlTaskAccess.append("  , loglevel INTEGER"); // ログレベル
        sqlTaskAccess.append("  , taskstatus INTEGER"); // 状態
        sqlTaskAccess.append("  , customdata01 TEXT");
        sqlTaskAccess.append("  , customdata02 TEXT");
        sqlTaskAccess.append("  , customdata03 TEXT");
        sqlTaskAccess.append("  , customdata04 TEXT");
        sqlTaskAccess.append("  , customdata05 TEXT");
        sqlTaskAccess.append("  , updateYMD TEXT");
        sqlTaskAccess.append(" ) ");
        db.execSQL(sqlTaskAccess.toString());

        // タスクのチェック設定用
        StringBuffer sqlTaskCheck = new StringBuffer();
        // _id is again a rowid alias. taskname and taskrename are separate columns, so a task
        // keeps its own name alongside the name shown.
        sqlTaskCheck.append("CREATE TABLE T_TASKCHECK ");
        sqlTaskCheck.append(" ( _id INTEGER PRIMARY KEY NOT NULL ");
        sqlTaskCheck.append("  , iconimg BLOB");
        sqlTaskCheck.append("  , packagename TEXT"); // パッケージ名
        sqlTaskCheck.append("  , taskname TEXT"); // タスク名
        sqlTaskCheck.append("  , taskrename TEXT"); // タスク名(表示用)
        sqlTaskCheck.append("  , optaskchk TEXT"); // タスク監視(OP)
        sqlTaskCheck.append("  , comment  TEXT"); // タスクコメント(OP)
        sqlTaskCheck.append("  , customdata01 TEXT");
        sqlTaskCheck.append("  , customdata02 TEXT");
        sqlTaskCheck.append("  , customdata03 TEXT");
        sqlTaskCheck.append("  , customdata04 TEXT");
        sqlTaskCheck.append("  , customdata05 TEXT");
        sqlTaskCheck.append("  , updateYMD TEXT"); // 最終更新日
        sqlTaskCheck.append(" ) ");
        db.execSQL(sqlTaskCheck.toString());

        // システム設定用データ
        StringBuffer sqlSystem = new StringBuffer();
        // _systemkey is the primary key, so each setting has one row. A second insert with the
        // same key fails; the store therefore looks a key up first and updates instead of
        // inserting.
        sqlSystem.append("CREATE TABLE T_SYSTEM " );
        sqlSystem.append(" ( _systemkey TEXT PRIMARY KEY NOT NULL " );
        sqlSystem.append("  , systemdata TEXT" );
        sqlSystem.append("  , customdata01 TEXT" );
        sqlSystem.append("  , customdata02 TEXT" );
        sqlSystem.append("  , customdata03 TEXT" );
        sqlSystem.append("  , customdata04 TEXT" );
        sqlSystem.append("  , customdata05 TEXT" );
        sqlSystem.append("  , updateymd TEXT" );
        sqlSystem.append(" ) ");
        db.execSQL(sqlSystem.toString());

    }

    /**
     * [メソッド説明]<br>
     * <pre>
     * バージョンに応じて処理する．（現在は処理なし）<br>
     *</pre>
     * @param db SQLiteDatabaseのオブジェクト<br>
     * @param oldVersion 更新前バージョン<br>
     * @param newVersion 更新後バージョン<br>
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
