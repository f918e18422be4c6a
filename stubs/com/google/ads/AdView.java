// Stand-in for the AdMob SDK's banner view: shows a plain placeholder banner and fetches no ads.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		int height = (int) (size.heightDp * activity.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
		setTextColor(Color.WHITE);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	public void destroy() {
	}
}
