/*
 * Carries one user row, with name, password and update time, on top of the inherited spare
 * columns.
 */
package jp.co.pellezo.otoko.acpandora.db.info;

/**
 * T_USER の1行。String 項目は bindString が受け付ける空文字で始まる。
 */
public class UserInfo extends CustomDataInfo {
	private String userName = "";
	private String password = "";
	private String updateymd = "";

	public void setUserName(String userName) { this.userName = userName; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	/**
	 * updateymd starts empty and changes only through this setter.
	 */
	public void setUpdateymd(String updateymd) { this.updateymd = updateymd; }
}
