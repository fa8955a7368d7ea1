/*
 * Writes a list of access log strings through a store object on a background thread while a
 * horizontal progress dialog from 0 to 100 tracks them. onPreExecute builds and shows the dialog
 * before doInBackground runs, onProgressUpdate moves it on the UI thread, and onPostExecute
 * dismisses it, so the dialog field is shared by these three callbacks.
 */
package jp.co.pellezo.otoko.acpandora.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;

/**
 * Writes each access log entry in turn behind a progress dialog. The context must be an Activity,
 * because the progress dialog is shown in it.
 */
public class UpdateAcLogTask extends AsyncTask<String, Integer, String> {

	//ProgressDialog
	private ProgressDialog _dialog;
	
	//Context
	private Context _context;
	
	//Access log
	private ArrayList<String> _oplogs;
	
	public UpdateAcLogTask(Context context, ArrayList<String> oplogs) {
		this._context = context;
		this._oplogs = oplogs;
	}
	
	@Override
	protected String doInBackground(String... params) {
		TaskAccessStore task_ac_store = null;
		try
		{
			LogUtile.put_i("START");
			// Counts written entries; integer division turns the count into a percentage, so with
			// three entries the values published are 0, 33, 66 and 100.
			int progress = 0;
			task_ac_store = new TaskAccessStore(_context);
			publishProgress(progress);
			// An exception from any entry leaves the loop, so later entries are not written, but
			// the store is still closed in finally; an empty list skips the loop and never divides
			// by zero.
			for (String oplog : _oplogs)
			{
				task_ac_store.setOpLog(oplog);
				progress++;
				publishProgress(progress * 100 / _oplogs.size());
			}
		}
		catch (Exception ex)
		{
			LogUtile.put_w(ex);
		}
		finally
		{
			if (task_ac_store != null)
			{
				task_ac_store.close();
			}
		}
		// Published even after a failure, so the bar ends full before onPostExecute runs.
		publishProgress(100);
		return null;
	}
	
	@Override
	protected void onPreExecute() {
        _dialog = new ProgressDialog(_context);
        _dialog.setTitle("Please wait");
        _dialog.setMessage("Log Data Update...");
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(true);
        _dialog.setMax(100);
        _dialog.setProgress(0);
        _dialog.show();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (_dialog != null)
		{
			_dialog.dismiss();
			_dialog = null;
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		_dialog.setProgress(values[0]);
	}

}
