package com.lenovo.smbedgeserver.model.serverapi.bean;

/**
 * One entry of the banner JSON array: its title, the image for phones (pic) and for tablets
 * (picPad).
 */
public class BannerInfo {
    private String title;
    private String pic;
    private String picPad;

    public String getPic() {
        return pic;
    }

    public String getPicPad() {
        return picPad;
    }

    public String getTitle() {
        return title;
    }
}
