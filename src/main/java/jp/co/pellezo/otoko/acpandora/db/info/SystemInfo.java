package jp.co.pellezo.otoko.acpandora.db.info;

import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

/**
 * T_SYSTEM の1行。String 項目は bindString が受け付ける値で始まり、更新日時は生成時刻。
 */
public class SystemInfo {
	private String systemkey = "";
	private String systemdata = "";
	private String customdata01 = "";
	private String customdata02 = "";
	private String customdata03 = "";
	private String customdata04 = "";
	private String customdata05 = "";
	private String updateymd = TextUtile.GetUpdateYMDTime();

	public String getSystemkey() { return systemkey; }
	public void setSystemkey(String systemkey) { this.systemkey = systemkey; }
	public String getSystemdata() { return systemdata; }
	public void setSystemdata(String systemdata) { this.systemdata = systemdata; }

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
