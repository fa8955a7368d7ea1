/*
 * Carries one access-log row: the app's icon bytes, package and task names, the log text, its log
 * level, the task status and the update time, on top of the inherited spare columns.
 */
package jp.co.pellezo.otoko.acpandora.db.info;

/**
 * T_TASKACCESS の1行。String 項目は bindString が受け付ける空文字で始まる。
 */
public class TaskAccessInfo extends CustomDataInfo {
	private int id;
	/**
	 * No initial value, so the icon stays null until setIconimg is called.
	 */
	private byte[] iconimg;
	private String packagename = "";
	private String taskName = "";
	private String actionlog = "";
	/**
	 * loglevel and taskStatus are ints and read as 0 until set.
	 */
	private int loglevel;
	private int taskStatus;
	/**
	 * Starts empty here, unlike SystemInfo, whose update time is stamped when the object is built.
	 */
	private String updateymd = "";

	public void setId(int id) { this.id = id; }

	public byte[] getIconimg() { return iconimg; }
	public void setIconimg(byte[] iconimg) { this.iconimg = iconimg; }
	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public String getTaskName() { return taskName; }
	public void setTaskName(String taskName) { this.taskName = taskName; }
	public String getActionlog() { return actionlog; }
	public void setActionlog(String actionlog) { this.actionlog = actionlog; }
	public int getLoglevel() { return loglevel; }
	public void setLoglevel(int loglevel) { this.loglevel = loglevel; }
	public int getTaskStatus() { return taskStatus; }
	public void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }

	public String getUpdateymd() { return updateymd; }
	public void setUpdateymd(String updateymd) { this.updateymd = updateymd; }
}
