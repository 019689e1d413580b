// Stand-in for the ads library (no ad network exists here): a banner view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Loads nothing and never calls a listener, while the real view requests a banner.
     */
    public void loadAd(AdRequest request) {
    }

    /** Takes the banner's size, as the real view does, and nothing while it has none. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : resolveSize((int) (adSize.width * density), widthMeasureSpec),
                adSize == null ? 0 : resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }
}
