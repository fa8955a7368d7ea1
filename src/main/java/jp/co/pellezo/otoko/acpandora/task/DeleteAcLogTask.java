package jp.co.pellezo.otoko.acpandora.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import jp.co.pellezo.otoko.acpandora.db.access.TaskAccessStore;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;

/**
 * Runs the log deletion off the UI thread behind a horizontal progress dialog. The context passed
 * in must be an Activity, because the progress dialog is shown in it.
 */
public class DeleteAcLogTask extends AsyncTask<String, Integer, String> {

	//ProgressDialog
	private ProgressDialog _dialog;
	
	//Context
	private Context _context;
	
	//DeleteDate
	private String _del_date;
	
	public DeleteAcLogTask(Context context, String del_date) {
		this._context = context;
		this._del_date = del_date;
	}
	
	@Override
	protected String doInBackground(String... params) {
		TaskAccessStore task_ac_store = null;
		try
		{
			LogUtile.put_i("START");
			task_ac_store = new TaskAccessStore(_context);
			// The store opened at 50%, and the deletion itself has no finer progress.
			publishProgress(50);
			task_ac_store.deleteLog(_del_date);
		}
		catch (Exception ex)
		{
			LogUtile.put_w(ex);
		}
		finally
		{
			// The store is closed on both the success and failure paths, and only if it was
			// opened.
			if (task_ac_store != null)
			{
				task_ac_store.close();
			}
		}
		// Set to 100 even after a failure, so the bar always reads complete before dismissal.
		publishProgress(100);
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		_dialog = new ProgressDialog(_context);
        _dialog.setTitle("Please wait");
        _dialog.setMessage("Log Data Delete...");
        _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _dialog.setCancelable(true);
        _dialog.setMax(100);
        _dialog.setProgress(0);
        _dialog.show();
	}
	
	@Override
	protected void onPostExecute(String result) {
		_dialog.dismiss();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		_dialog.setProgress(values[0]);
	}
}
