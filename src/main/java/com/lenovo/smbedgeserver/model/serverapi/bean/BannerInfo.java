package com.lenovo.smbedgeserver.model.serverapi.bean;

/**
 * One entry of the banner JSON array: the image for phones (pic) and for tablets (picPad).
 */
public class BannerInfo {
    private String pic;
    private String picPad;

    public String getPic() {
        return pic;
    }

    public String getPicPad() {
        return picPad;
    }
}
