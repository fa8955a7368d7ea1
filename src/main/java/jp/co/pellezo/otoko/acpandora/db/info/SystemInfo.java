/*
 * Carries one key/data pair of system settings and its update time, on top of the inherited spare
 * columns.
 */
package jp.co.pellezo.otoko.acpandora.db.info;

import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

/**
 * T_SYSTEM の1行。String 項目は bindString が受け付ける値で始まり、更新日時は生成時刻。
 */
public class SystemInfo extends CustomDataInfo {
	private String systemkey = "";
	private String systemdata = "";
	/**
	 * Stamped once when the object is built, so an object saved later keeps its creation time
	 * unless setUpdateymd replaces it.
	 */
	private String updateymd = TextUtile.GetUpdateYMDTime();

	public String getSystemkey() { return systemkey; }
	public void setSystemkey(String systemkey) { this.systemkey = systemkey; }
	public String getSystemdata() { return systemdata; }
	public void setSystemdata(String systemdata) { this.systemdata = systemdata; }

	public String getUpdateymd() { return updateymd; }
	public void setUpdateymd(String updateymd) { this.updateymd = updateymd; }
}
