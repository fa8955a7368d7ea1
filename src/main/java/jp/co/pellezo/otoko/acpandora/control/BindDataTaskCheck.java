package jp.co.pellezo.otoko.acpandora.control;

import jp.co.pellezo.otoko.acpandora.db.info.TaskCheckInfo;

public class BindDataTaskCheck {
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
	 * The entry flag.
	 */
	public boolean entryflg;
	/**
	 * Instantiates a new bind data task check.
	 * @param taskinfo the taskinfo
	 */
    public BindDataTaskCheck(TaskCheckInfo taskinfo) {
    	// Row model for TaskCheckArrayAdapter. Clicks change entryflg in place, and saveEntryFlag
    	// reads it back.
    	try {
    		iconimg = taskinfo.getIconimg();
    		taskname = taskinfo.getTaskName();
    		pkgname = taskinfo.getPackagename();
    		entryflg = taskinfo.getEntryflg();
    	} catch (Exception e) {
    	}
    }
}
