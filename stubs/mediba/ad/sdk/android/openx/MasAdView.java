/*
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt here). It fetches and
 * shows no ads: the layout's grey placeholder is shown between start() and stop().
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MasAdView extends View {

	public MasAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAuid(String auid) {
	}

	public void start() {
		setVisibility(VISIBLE);
	}

	public void stop() {
		setVisibility(GONE);
	}
}
