// Stand-in for the GDT ad SDK's NativeADDataRef: one native ad's data (the stand-in never hands one out).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getIconUrl();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
