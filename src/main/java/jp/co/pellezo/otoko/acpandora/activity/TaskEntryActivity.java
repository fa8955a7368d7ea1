/*
 * Builds and saves a one-column checklist of running apps. viewTaskEntryList reads the saved
 * checklist from TaskCheckStore and walks the running processes. A process whose package and label
 * match a saved entry is marked checked, and saved entries that are not running now are added
 * after the running rows, also checked. saveEntryFlag writes each row's flag back, adding checked
 * rows to the store and deleting unchecked ones. The row objects held by TaskCheckArrayAdapter are
 * the shared state: its click handlers change their flags and saveEntryFlag reads them. Saving
 * runs on destroy and before each refresh, so a rebuild reads the latest choices.
 */
package jp.co.pellezo.otoko.acpandora.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.control.BindDataTaskCheck;
import jp.co.pellezo.otoko.acpandora.control.TaskCheckArrayAdapter;
import jp.co.pellezo.otoko.acpandora.db.access.TaskCheckStore;
import jp.co.pellezo.otoko.acpandora.db.info.TaskCheckInfo;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;

public class TaskEntryActivity extends Activity {

	final private int MENU_ID_REFRESH = Menu.FIRST;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain GridTaskEntry, which both viewTaskEntryList and saveEntryFlag
        // look up.
        setContentView(R.layout.form_taskentrylist);
        
        LogUtile.put_i("START");
        
        viewTaskEntryList();
        
        
        LogUtile.put_i("END");
    }

    @Override
    public void onDestroy() {
    	LogUtile.put_i("START");
    	// エントリフラグを保存する
    	
    	saveEntryFlag();
    	LogUtile.put_i("END");
		// Flags are saved before the superclass call; saveEntryFlag logs its own failures, so
		// destruction goes on even if saving fails.
		super.onDestroy();
    }

    
    // オプションメニュー
	//******************************************************************
	/* オプションメニュー */
	//******************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtile.put_i("START");
		super.onCreateOptionsMenu(menu);

		int id = 0;
		menu.add(Menu.NONE, MENU_ID_REFRESH, id++, this.getString(R.string.menu_refresh)).setIcon(android.R.drawable.ic_menu_rotate);
		LogUtile.put_i("END");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtile.put_i("START");
		try {
			switch (item.getItemId()) {
			case MENU_ID_REFRESH:
			{
				// Saving first puts unsaved checkbox changes into the store, and the rebuild then
				// reads them back, so a row checked just before refresh stays checked.
				saveEntryFlag();
				viewTaskEntryList();
				return true;
			}
			}
		} catch (Exception e) {
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		LogUtile.put_i("END");
		// Items other than refresh, and a refresh that throws, fall through to the default
		// handling.
		return super.onOptionsItemSelected(item);
	}
    

    /**
     * タスクエントリーリストを作成
     * @return 一覧を表示できた場合true
     */
    private boolean viewTaskEntryList() {
    	LogUtile.put_i("START");
    	boolean result = false;
    	TaskCheckStore appstore = null;
    	try {
    		appstore = new TaskCheckStore(this);
    		
    		/**
    		 * StoreからCheckTaskInfoのリストを作成
    		 */
    		ArrayList<TaskCheckInfo> appchecklist = appstore.selectTaskCheckInfoList(true);
    		// A null list from the store is treated as empty, so the size and loop calls below
    		// need no null checks.
    		if (appchecklist == null) {
    			LogUtile.put_d("appchecklist : 0");
    			appchecklist = new ArrayList<TaskCheckInfo>();
    		}
    		LogUtile.put_d("appcheck.size : " + appchecklist.size());
    		// appchecklistがGridTaskEntryに追加していたもので、applistが新しく一覧に追加したものになる
    		// 2つをマージすればすべての一覧が出来る

    		ArrayList<TaskCheckInfo> applist = new ArrayList<TaskCheckInfo>();
    		ActivityManager activity_manager =  (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    		//実行中のアプリ一覧を取得
    		List<ActivityManager.RunningAppProcessInfo> app_list = activity_manager.getRunningAppProcesses();

    		/**
    		 * 現在アクティブなタスクリストをapplistに書き出す
    		 * 
    		 * appcheck = 保存されているタスクチェックリスト(appchecklist)
    		 * データ構造 = アプリアイコン + タスク名 + パッケージ名 + エントリフラグ
    		 * 
    		 * 現在動いているアプリケーションをapplistに追加して行く
    		 * 保存されているタスクが起動している場合はappchecklistから外し、エントリフラグをtrueにする
    		 */
    		if(app_list != null) {
    			ApplicationInfo appInfo = null;
    			PackageManager pm;
    			//一覧を取得

    			pm = this.getPackageManager();
    			for(ActivityManager.RunningAppProcessInfo app : app_list) {
    				String appname;
    				// processName is used as a package name. A process whose name is not an
    				// installed package throws NameNotFoundException and is skipped, so it gets no
    				// row.
    				try {
    					//パッケージ名からインフォメーションを取得
    					appInfo = pm.getApplicationInfo(app.processName, 0);
    					appname = (String) pm.getApplicationLabel(appInfo);
    					TaskCheckInfo ftaskcheckInfo = new TaskCheckInfo();
    					ftaskcheckInfo.setTaskName(appname);
    					ftaskcheckInfo.setPackagename(appInfo.packageName);
    					LogUtile.put_d("appname : " + appname);
    					LogUtile.put_d("packageName : " + appInfo.packageName);

    					/**
    					 * アイコンをアプリ一覧に登録するためにGrid用にビットマップ形式に変更
    					 */
    					// An icon that is no bitmap (adaptive or vector) is drawn onto one first.
    					Drawable icon = pm.getApplicationIcon(appInfo.packageName);
    					Bitmap src;
    					if (icon instanceof BitmapDrawable) {
    						src = ((BitmapDrawable) icon).getBitmap();
    					} else {
    						src = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    						Canvas canvas = new Canvas(src);
    						icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    						icon.draw(canvas);
    					}
    					ByteArrayOutputStream bos = new ByteArrayOutputStream();
    					// The icon is kept as JPEG bytes at quality 100, and the adapters decode
    					// these bytes with BitmapFactory.
    					src.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    					byte[] img = bos.toByteArray();
    					ftaskcheckInfo.setIconimg(img);

    					// delindex stays -1 unless a saved entry has the same package name and the
    					// same label. Only the first such entry is taken.
    					int delindex = -1;
    					//アプリキャッシュリスト（アプリエントリーリスト）からすでにチェックされているものがあればフラグをonにして画面リストに表示
    					for (int i = 0; i < appchecklist.size(); i++) {
    						TaskCheckInfo afcheck = appchecklist.get(i);
    	    					LogUtile.put_d("appcheck : " + afcheck.getPackagename() + ":" + afcheck.getTaskName());
    						if (afcheck.getPackagename().equals(ftaskcheckInfo.getPackagename()) &&
    							afcheck.getTaskName().equals(ftaskcheckInfo.getTaskName())) {
    							delindex = i;
    							break;
    						}
    					}

    					// アプリリストから削除
    					if (delindex >= 0) {
        					LogUtile.put_d(ftaskcheckInfo.getPackagename() + ":" + ftaskcheckInfo.getTaskName() + " : " + "delindex = " + delindex);
    						// Removing each match leaves appchecklist holding only saved entries
    						// that are not running. For example, 4 saved entries with 3 of them
    						// running leaves 1.
    						appchecklist.remove(delindex);
    						ftaskcheckInfo.setEntryflg(true);
    					}
    					applist.add(ftaskcheckInfo);

    				} catch (PackageManager.NameNotFoundException e) {
    					LogUtile.put_d("NameNotFoundException ERROR..");
    					continue;
    				}
    			}
    		}


    		GridView entrylist = (GridView) findViewById(R.id.GridTaskEntry);
    		/**
    		 * GridViewの元配列をセット
    		 */
    		BindDataTaskCheck datalist[] = new BindDataTaskCheck[applist.size() + appchecklist.size()];
    		int row = 0;

    		/**
    		 * 現在起動中のタスク
    		 */
    		for (TaskCheckInfo ftaskcheckInfo : applist) {
    			if(ftaskcheckInfo != null) {
    				BindDataTaskCheck data = new BindDataTaskCheck(ftaskcheckInfo);
    				datalist[row] = data;
    				row++;
    			}
    		}
    		/**
    		 * 以前起動中でエントリされており、現在非アクティブのタスク
    		 * チェックのフラグを有効にする
    		 */
    		for (TaskCheckInfo ftaskcheckInfo : appchecklist) {
    			if(ftaskcheckInfo != null) {
    				// Leftover saved entries are shown checked even though they are not running,
    				// so the next save keeps them in the store unless the user unchecks them.
    				ftaskcheckInfo.setEntryflg(true);
    				BindDataTaskCheck data = new BindDataTaskCheck(ftaskcheckInfo);
    				datalist[row] = data;
    				row++;
    			}

    		}

    		/**
    		 * bindDataListオブジェクトをIn
    		 */
    		TaskCheckArrayAdapter arrayAdapter = new TaskCheckArrayAdapter(TaskEntryActivity.this, R.layout.row_taskitem, datalist);

    		// A single column makes the grid act as a list. The adapter holds these same row
    		// objects, and its checkbox handlers change their flags in place.
    		entrylist.setNumColumns(1);
    		entrylist.setAdapter(arrayAdapter);
    		entrylist.setVerticalSpacing(5);
    		// result becomes true only after the adapter is set. An exception above leaves it
    		// false and keeps whatever adapter the grid had before.
    		result = true;
    	}catch (Exception e) {
			LogUtile.put_e(e.toString(), e.getStackTrace());
		} finally {
			// The store is closed on every path, including failure.
			if (appstore != null)
				appstore.close();
		}
    	LogUtile.put_i("result = " + result);
    	LogUtile.put_i("END");
    	return result;
    }
    
    /**
     * GridViewの状態の保存
     */
    private void saveEntryFlag() {
    	LogUtile.put_i("START");
    	GridView entrylist;
    	TaskCheckStore appstore = null;
    	try {
    		entrylist = (GridView) findViewById(R.id.GridTaskEntry);
    		appstore = new TaskCheckStore(TaskEntryActivity.this);
    		TaskCheckArrayAdapter entryAdapter = ((TaskCheckArrayAdapter)entrylist.getAdapter());
    		
    		// Goes over every row of the current adapter. If no list has been built, the adapter
    		// is null, the exception is logged and nothing is saved.
    		for (int i = 0; i < entrylist.getAdapter().getCount(); i++) {
    			// フラグがオンになっているものは追加、オフになっているものはチェックリストから削除
    			BindDataTaskCheck data = entryAdapter.getItem(i);
    			if (data.entryflg) {
    				// Checked rows are written with their icon bytes, package and task name.
    				// Unchecked rows are deleted by package and task name, so unchecking a
    				// leftover saved entry removes it from the store.
    				appstore.addCheckTask(data.iconimg, data.pkgname, data.taskname);
    			} else {
    				appstore.deleteCheckTask(data.pkgname, data.taskname);
    			}
    			LogUtile.put_d("data.entryflg : " + data.entryflg);
    		}
    	} catch (Exception e) {
    		LogUtile.put_e(e.toString(), e.getStackTrace());
    	}finally {
			if (appstore != null)
				appstore.close();
		}
		LogUtile.put_i("END");
    }
}
