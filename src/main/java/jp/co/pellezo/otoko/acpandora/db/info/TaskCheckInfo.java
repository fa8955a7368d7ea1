/*
 * Carries one watched-app entry: icon bytes, package and task names, rename, option flag, comment
 * and update time. When the service writes access-log rows, it reads only the icon, package and
 * task name from it.
 */
package jp.co.pellezo.otoko.acpandora.db.info;

/**
 * T_TASKCHECK の1行と画面のエントリフラグ。String 項目は bindString が受け付ける空文字で始まる。
 */
public class TaskCheckInfo extends CustomDataInfo {
	private int id;
	/**
	 * Stays null until setIconimg is called.
	 */
	private byte[] iconimg;
	/**
	 * The service compares packagename with running process names, and compares it together with
	 * taskName against the rows from the previous check.
	 */
	private String packagename = "";
	private String taskName = "";
	private String taskRename = "";
	private String opTaskChk = "";
	private String comment = "";
	private String updateymd = "";
	/**
	 * Starts false and is read through getEntryflg.
	 */
	private boolean entryflg = false;

	public void setId(int id) { this.id = id; }

	public byte[] getIconimg() { return iconimg; }
	public void setIconimg(byte[] iconimg) { this.iconimg = iconimg; }
	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public String getTaskName() { return taskName; }
	public void setTaskName(String taskName) { this.taskName = taskName; }
	public String getTaskRename() { return taskRename; }
	public String getOpTaskChk() { return opTaskChk; }
	public void setOpTaskChk(String opTaskChk) { this.opTaskChk = opTaskChk; }
	public String getComment() { return comment; }

	public void setUpdateymd(String updateymd) { this.updateymd = updateymd; }
	public boolean getEntryflg() { return entryflg; }
	public void setEntryflg(boolean entryflg) { this.entryflg = entryflg; }
}
