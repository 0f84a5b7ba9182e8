/*
 * Binds each TimeLineInfo row to a styled caption and a cover image. The caption comes from the
 * item's time string split on hyphens: two parts are read as year then month, and one part as a
 * year, or as an unknown date when it contains the txt_1970 text. Each form is followed by the
 * item's count in a lighter colour. The cover is a picture or video thumbnail loaded through
 * Glide, chosen by FileUtils tests on the item's path, or a static picture icon. Both thumbnail
 * paths fall back to static icons when no login session is set.
 */
package com.lenovo.smbedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseQuickAdapter<TimeLineInfo, BaseViewHolder> {
    private final Context mContext;
    private final LoginSession mLoginSession;

    public TimeLineAdapter(Context context, @Nullable List<TimeLineInfo> data, LoginSession loginSession) {
        super(R.layout.item_listview_timeline, data);
        this.mContext = context;
        this.mLoginSession = loginSession;
    }


    @Override
    protected void convert(BaseViewHolder helper, TimeLineInfo item) {
        // A fresh holder is made on every bind; it only carries the cover ImageView and keeps no
        // state between binds.
        TimeLineAdapter.ViewHolder viewHolder = new TimeLineAdapter.ViewHolder();
        viewHolder.mIconView = helper.getView(R.id.iv_cover);


        // With one hyphen the year comes first and the month second, but the spans put month plus
        // txt_month first at size 16, then the year at 12, then the count.
        String[] timeValue = item.getTime().split("-");
        String mountStr = "";
        String yearStr = "";
        // Two leading spaces set the count apart, giving "  (12)" for 12 items.
        String amountStr = "  (" + item.getCount() + ")";
        if (timeValue.length == 2) {
            mountStr = timeValue[1] + mContext.getString(R.string.txt_month);
            yearStr = timeValue[0];
            List<Span> formattedText = new ArrayList<Span>();
            formattedText.add(new Span.Builder(mountStr).foregroundColor(mContext,
                    R.color.color_271C0C).absoluteSize(16).build());
            formattedText.add(new Span.Builder(yearStr).foregroundColor(mContext,
                    R.color.color_271C0C).absoluteSize(12).build());
            formattedText.add(new Span.Builder(amountStr).foregroundColor(mContext,
                    R.color.color_50_271C0C).absoluteSize(12).build());
            helper.setText(R.id.tv_timeline_info, Trestle.getFormattedText(formattedText));
        } else if (timeValue.length == 1) {
            yearStr = timeValue[0];

            String timeStr;
            // Uses contains, so any single-part value that includes the txt_1970 text shows
            // unknown_photo_date instead of a year.
            if (yearStr.contains(mContext.getResources().getString(R.string.txt_1970))) {
                timeStr = mContext.getString(R.string.unknown_photo_date);
            } else {
                timeStr = yearStr + mContext.getResources().getString(R.string.common_year);
            }
            List<Span> formattedText = new ArrayList<Span>();
            formattedText.add(new Span.Builder(timeStr).foregroundColor(mContext,
                    R.color.color_271C0C).absoluteSize(16).build());
            formattedText.add(new Span.Builder(amountStr).foregroundColor(mContext,
                    R.color.color_50_271C0C).absoluteSize(12).build());
            helper.setText(R.id.tv_timeline_info, Trestle.getFormattedText(formattedText));
        }


        String filepath = item.getPath();

        // Pictures are tested before videos, so a path that both helpers match gets the picture
        // treatment.
        if (FileUtils.isPictureFile(item.getPath())) {
            showPicturePreview(viewHolder.mIconView, filepath);
        } else if (FileUtils.isVideoFile(item.getPath())) {
            showVideoPreview(viewHolder.mIconView, filepath);
        } else {
            // Cancelling any pending Glide load first stops a late thumbnail from replacing the
            // static icon on this recycled view.
            Glide.with(mContext).clear(viewHolder.mIconView);
            viewHolder.mIconView.setImageResource(R.drawable.file_icon_pic);
        }
    }


    /**
     * EliCacheGlideUrl gets no size here. The listener returns false from both callbacks, so Glide
     * still places the loaded image or the error drawable into the view itself.
     */
    private void loadView(String url, int placeholderId, ImageView view) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderId)
                .error(placeholderId)
                .centerCrop();
        Glide.with(mContext).load(new EliCacheGlideUrl(url))
                .apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(view);

    }


    /**
     * The whole body is guarded, so an exception from building the URL or from Glide is logged and
     * the view keeps what it showed.
     */
    private void showVideoPreview(ImageView thumVew, String filepath) {
        try {
            if (mLoginSession == null) {
                thumVew.setImageResource(R.drawable.file_icon_video);
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.file_icon_video)
                        .error(R.drawable.file_icon_video)
                        .centerCrop();
                // genThumbnailUrl is given the path string here, not a OneFile.
                String thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, filepath);
                Glide.with(mContext).load(new EliCacheGlideUrl(thumbUrl))
                        .apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(thumVew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showPicturePreview(ImageView thumVew, String filepath) {
        // Only the Glide load sits inside the try; an exception from genThumbnailUrl is not caught
        // here.
        if (mLoginSession == null) {
            thumVew.setImageResource(R.drawable.file_icon_pic);
        } else {
            String thumbUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, filepath);
            try {
                loadView(thumbUrl, R.drawable.file_icon_pic, thumVew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    static class ViewHolder {
        ImageView mIconView;
    }
}
