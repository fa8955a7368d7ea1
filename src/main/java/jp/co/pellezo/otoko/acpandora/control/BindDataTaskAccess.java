/*
 * Copies the icon bytes, task name, package name, action log and raw update timestamp of a
 * TaskAccessInfo into public fields for the access-list adapter. An exception while copying is
 * swallowed, and any field not yet set stays null.
 */
package jp.co.pellezo.otoko.acpandora.control;

import jp.co.pellezo.otoko.acpandora.db.info.TaskAccessInfo;

public class BindDataTaskAccess {
	/**
	 * The icon image.
	 */
	public byte[] iconimg;
	/**
	 * The taskname.
	 */
	public String taskname;
	/**
	 * The pkgname.
	 */
	public String pkgname;
	/**
	 * The aclog.
	 */
	public String aclog;
	/**
	 * The aclog time.
	 */
	public String aclogTime;
    public BindDataTaskAccess(TaskAccessInfo taskinfo) {
    	try {
    		iconimg = taskinfo.getIconimg();
    		taskname = taskinfo.getTaskName();
    		pkgname = taskinfo.getPackagename();
    		aclog = taskinfo.getActionlog();
    		aclogTime = taskinfo.getUpdateymd();
    	} catch (Exception e) {
    	}
    }
}
