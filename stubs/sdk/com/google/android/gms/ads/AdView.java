// Stand-in for Google Mobile Ads' banner view, which no registry here serves as a jar: it loads no
// advert and shows a plain empty box of the requested size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize adSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFFD8DCE2);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) { }

	public void loadAd(AdRequest request) { }

	public void destroy() { }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
