// Stand-in for the banner library's OnBannerListener (not served by any registry), written from its callers.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
