/*
 * Holds the shared constants for screen results, list limits, watch levels and intervals, log
 * retention days, and string flags for options and service state.
 */
package jp.co.pellezo.otoko.acpandora.utile;

public class DefineUtile
{
	//コンフィグ画面からの更新結果
	public static final int CNS_RESULT_CONFIG_UPDATE = 1;
	
	//タスク起動時インテントフラグ
	public static final String CNS_INTENT_PARAM_SERVICE_RUN = "INTENT_PARAM_SERVICE_RUN";
	
	//ログ表示制限件数
	public static final int CNS_SYS_LISTLIMIT_30 = 30;
	/**
	 * Candidate row limits for the log list.
	 */
	public static final int CNS_SYS_LISTLIMIT_50 = 50;
	public static final int CNS_SYS_LISTLIMIT_100 = 100;
	
	//作業ログレベル
	public static final int CNS_SYS_ACLOGLV_OP = 1;
	public static final int CNS_SYS_ACLOGLV_APACCESS = 2;
	
	//監視レベル
	//1＝低　2＝中　4＝高
	public static final int CNS_SYS_WATCHLV_EAGY = 1;
	/**
	 * The levels are 1, 2 and 4 rather than 1 to 3; the high level (4) pairs with the shortest
	 * interval below.
	 */
	public static final int CNS_SYS_WATCHLV_USUALLY = 2;
	public static final int CNS_SYS_WATCHLV_DIFFICULT = 4;
	
	//監視間隔(ミリ秒/1000)
	//高 （1分）　中（10分）　低（1時間）
	public static final int CNS_INTERVAL_SERVICE_DIFFICULT = 60;
	/**
	 * Intervals are in seconds: 60 is one minute, 600 is ten minutes and 3600 is one hour.
	 */
	public static final int CNS_INTERVAL_SERVICE_USUALLY = 600;
	public static final int CNS_INTERVAL_SERVICE_EAGY = 3600;

	//ログ削除保管期間
	//1月・3月・1年
	public static final int CNS_SYS_LOGSVDATE_1MONTH = 30;
	/**
	 * Retention periods are day counts, so three months is taken as 90 days and one year as 365.
	 */
	public static final int CNS_SYS_LOGSVDATE_3MONTH = 90;
	public static final int CNS_SYS_LOGSVDATE_1YEAR = 365;
	
	//タスクオプション
	//1＝指定する　0＝指定しない
	public static final String CNS_TASK_OPTION_ON = "1";
	/**
	 * Option flags are the strings "1" and "0", so they must be compared as strings, not as ints.
	 */
	public static final String CNS_TASK_OPTION_OFF = "0";
	
	//タスクステータス
	//0＝なにもしない　1＝タスクキック　2＝タスク起動中
	public static final int CNS_TASK_STATUS_DEFAULT = 0;
	public static final int CNS_TASK_STATUS_START = 1;
	public static final int CNS_TASK_STATUS_STARTING = 2;
	
	//システムオプション
	//常時起動 1=起動する 0＝起動しない
	public static final String CNS_SYS_WATCH_START_ON = "1";
	public static final String CNS_SYS_WATCH_START_OFF = "0";
	
	//1回起動
	public static final String CNS_SYS_SERVICE_ONE_TIME_START = "1";
	
	//サービス起動管理fg 9=サービス稼動中　0=監視停止
	public static final String CNS_SYS_SERVICE_RUNNING = "9";
	/**
	 * Service running is marked by "9", not "1", unlike the other on and off flags.
	 */
	public static final String CNS_SYS_SERVICE_STOP = "0";
	
	//オプション 1=ON 0=OFF
	public static final String CNS_SYS_OPTION_ON = "1";
	public static final String CNS_SYS_OPTION_OFF = "0";
		
	//説明画面バージョン設定
	public static final String CNS_HELP_MSG_VIEW_VER = "Ver1_0_4";
}
