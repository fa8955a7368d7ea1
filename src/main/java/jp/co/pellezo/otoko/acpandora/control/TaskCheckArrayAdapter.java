/*
 * Shows each BindDataTaskCheck as a row with an icon, a task name and a checkbox, and writes user
 * clicks back into the row object's entry flag. The row's position is stored as the checkbox tag,
 * so the checkbox handler and the row handler in setCheckItem can both find the data item. The
 * activity reads these same objects when it saves, so these flags are what gets stored.
 */
package jp.co.pellezo.otoko.acpandora.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;

public class TaskCheckArrayAdapter extends ArrayAdapter<BindDataTaskCheck> {
	// テンプレートを膨らませる為のクラス
	private LayoutInflater inflater;

	private int layoutId;

	static class ViewHolder {
		ImageView iconimg;
		TextView taskname;
		CheckBox taskcheck;
		LinearLayout layout;
	}

	public TaskCheckArrayAdapter(Context context, int layoutId, BindDataTaskCheck[] objects) {
		// 第２引数は対象となるViewのリソースIDを指定するが、
		// getViewをオーバーライドするので、今は考えなくていい
		super(context, 0, objects);
		// LayoutInflater.from(context)でも同じみたい
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			if (convertView == null) {
				// テンプレートを膨らましたビューをconvertView
				// に設定
				convertView = inflater.inflate(layoutId, parent, false);
				// 子ビューを取得して
				holder = new ViewHolder();

				holder.taskname = (TextView) convertView.findViewById(R.id.TxtTaskName);
				holder.iconimg = (ImageView) convertView.findViewById(R.id.ImgIcon);
				holder.taskcheck = (CheckBox) convertView.findViewById(R.id.ChkBoxTask);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.lltTaskRow);

				// タグに設定
				convertView.setTag(holder);

			} else {
				// 既にテンプレートを膨らましていて、
				// タグに子ビューを設定してあるので
				// それを取り出す
				holder = (ViewHolder) convertView.getTag();
			}

			// 指定番目のデータを取得
			BindDataTaskCheck data = this.getItem(position);

			//画像の処理
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 at sample size 1 decodes the full-size icon without alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inSampleSize = 1;
			// A row with no stored icon shows none, and the rest of the row is still bound.
			Bitmap srcimg = (data.iconimg == null) ? null : BitmapFactory.decodeByteArray(data.iconimg, 0, data.iconimg.length, opt);
			holder.iconimg.setImageBitmap(srcimg);
			holder.taskname.setText(data.taskname);

			// The checkbox is set on every bind, because a reused row still shows the state of its
			// earlier item.
			if (data.entryflg) {
				holder.taskcheck.setChecked(true);
			} else {
				holder.taskcheck.setChecked(false);
			}

			/**
			 * チェックボックスをクリックしたイベント
			 */
			holder.taskcheck.setTag(position);
			// A new listener replaces the old one on each bind. By the time onClick runs the
			// checkbox has already toggled, so isChecked gives the new state, which is copied into
			// entryflg.
			holder.taskcheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v is the checkbox itself, and findViewById on a view with the matching id
					// returns that view.
					CheckBox c = (CheckBox) v.findViewById(R.id.ChkBoxTask);
					boolean ischeck = c.isChecked();
					if (ischeck) {
						TaskCheckArrayAdapter.this.getItem(Integer.parseInt(v.getTag().toString())).entryflg = true;
					} else {
						TaskCheckArrayAdapter.this.getItem(Integer.parseInt(v.getTag().toString())).entryflg = false;
					}
				}
			});
			// Clicks on the row body toggle the check through setCheckItem, because the checkbox
			// listener does not fire for them.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setCheckItem(v);
				}
			});
		} catch (Exception e) {
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}
		return convertView;
	}

	/**
	 * 行をクリックしたときにチェックを切り替える
	 * @param v クリックされた行のレイアウト
	 */
	private void setCheckItem(View v) {
		LogUtile.put_i("START");
		try {
			// v is the row layout, and its checkbox carries the position tag set in getView.
			LinearLayout l = (LinearLayout) v;
			CheckBox c = (CheckBox) l.findViewById(R.id.ChkBoxTask);
			BindDataTaskCheck data = this.getItem(Integer.parseInt(c.getTag().toString()));
			boolean ischeck = c.isChecked();
			if (ischeck) {
				LogUtile.put_d("OFF");
				// setChecked does not call the click listener, so the flag is set here directly to
				// keep the box and the data in step.
				c.setChecked(false);
				data.entryflg = false;
			} else {
				LogUtile.put_d("ON");
				c.setChecked(true);
				data.entryflg = true;
			}
		} catch (Exception e) {
			LogUtile.put_e(e.toString());
		}
		LogUtile.put_i("END");
	}
}
