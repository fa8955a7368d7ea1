/*
 * Binds access-log rows to a list. Each BindDataTaskAccess supplies an icon, a timestamp and a log
 * line, shown in a row inflated from the layout id given to the constructor. getView inflates a
 * row only when no recycled view is offered, and it keeps the child views in a ViewHolder stored
 * as the view's tag, so reused rows skip the lookups.
 */
package jp.co.pellezo.otoko.acpandora.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.pellezo.otoko.acpandora.R;
import jp.co.pellezo.otoko.acpandora.utile.LogUtile;
import jp.co.pellezo.otoko.acpandora.utile.TextUtile;

public class TaskAccessArrayAdapter extends ArrayAdapter<BindDataTaskAccess> {
	private LayoutInflater inflater;

	private int layoutId;

	static class ViewHolder {

		ImageView iconimg;
		TextView aclogTime;
		TextView aclog;
	}

	public TaskAccessArrayAdapter(Context context, int layoutId, BindDataTaskAccess[] objects) {
		// 第２引数は対象となるViewのリソースIDを指定するが、
		// getViewをオーバーライドするので、いまは考えなくていい
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolder();

				holder.iconimg = (ImageView) convertView.findViewById(R.id.ImgIcon);
				holder.aclogTime = (TextView) convertView.findViewById(R.id.TxtAcLogTime);
				holder.aclog = (TextView) convertView.findViewById(R.id.TxtAcLog);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 指定番目のデータを取得
			BindDataTaskAccess data = this.getItem(position);

			//画像の処理
			if (data.iconimg != null) {
				// Icon bytes are decoded at full size (sample size 1) in RGB_565, which uses two
				// bytes per pixel and has no alpha.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inSampleSize = 1;
				Bitmap srcimg = BitmapFactory.decodeByteArray(data.iconimg, 0, data.iconimg.length, opt);
				holder.iconimg.setImageBitmap(srcimg);
			} else {
				// Clearing the image stops a reused row from showing the icon of the row it held
				// before.
				holder.iconimg.setImageBitmap(null);
			}

			// The raw timestamp string is formatted by TextUtile before display.
			holder.aclogTime.setText(TextUtile.ConvertDateYMDhm(data.aclogTime));
			holder.aclog.setText(data.aclog);

		} catch (Exception e) {
			// On an exception the row is returned as far as it was bound.
			LogUtile.put_e(e.toString(), e.getStackTrace());
		}

		return convertView;
	}
}
