/*
 * Holds five spare string columns, customdata01 to customdata05, that every row class here
 * extends, so each table row carries the same extra fields through one shared base type.
 */
package jp.co.pellezo.otoko.acpandora.db.info;

/**
 * 各テーブル共通の予備項目 customdata01～05。bindString が受け付ける空文字で始まる。
 */
public class CustomDataInfo {
	/**
	 * Fields start non-null, but no setter guards its argument, so a caller can still store null
	 * through any of them.
	 */
	private String customdata01 = "";
	private String customdata02 = "";
	private String customdata03 = "";
	private String customdata04 = "";
	private String customdata05 = "";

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
}
