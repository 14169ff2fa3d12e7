package com.galtenor.kxqp.ui.data.model;

import com.galtenor.kxqp.ui.widget.banner.entity.BaseBannerInfo;

/**
 * Holds one banner's id, image, title and redirect data, and exposes the image and title through
 * the BaseBannerInfo interface.
 */
public class BannerInfo implements BaseBannerInfo {
    public static final int INNER_WEBVIEW = 0;
    public static final int OUTER_BROWSER = 1;
    public int id;
    public String img;
    public String redirect;
    public int redirect_type;
    public String title;

    @Override // com.galtenor.kxqp.ui.widget.banner.entity.BaseBannerInfo
    public Object getXBannerUrl() {
        // Returns the img string unchanged, typed as Object as the interface method declares.
        return this.img;
    }

    @Override // com.galtenor.kxqp.ui.widget.banner.entity.BaseBannerInfo
    public String getXBannerTitle() {
        return this.title;
    }
}
