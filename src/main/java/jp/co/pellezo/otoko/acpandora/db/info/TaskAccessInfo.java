package jp.co.pellezo.otoko.acpandora.db.info;

/**
 * T_TASKACCESS の1行。String 項目は bindString が受け付ける空文字で始まる。
 */
public class TaskAccessInfo {
	private int id;
	private byte[] iconimg;
	private String packagename = "";
	private String taskName = "";
	private String actionlog = "";
	private int loglevel;
	private int taskStatus;
	private String customdata01 = "";
	private String customdata02 = "";
	private String customdata03 = "";
	private String customdata04 = "";
	private String customdata05 = "";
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

	public String getCustomdata01() { return customdata01; }
	public void setCustomdata01(String customdata01) { this.customdata01 = customdata01; }
	public String getCustomdata02() { return customdata02; }
	public void setCustomdata02(String customdata02) { this.customdata02 = customdata02; }
	public String getCustomdata03() { return customdata03; }
	public void setCustomdata03(String customdata03) { this.customdata03 = customdata03; }
	public String getCustomdata04() { return customdata04; }
	public void setCustomdata04(String customdata04) { this.customdata04 = customdata04; }
	public String getCustomdata05() { return customdata05; }
	public void setCustomdata05(String customdata05) { this.customdata05 = customdata05; }

	public String getUpdateymd() { return updateymd; }
	public void setUpdateymd(String updateymd) { this.updateymd = updateymd; }
}
