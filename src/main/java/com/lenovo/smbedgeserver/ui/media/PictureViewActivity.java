/*
 * Gets its pictures only from a sticky event: onCreate builds the pager and the page counter, then
 * registers with EventBus, which hands any pending sticky EventFileMsg to onEventFileMsg on the
 * main thread. That handler fills one of two lists, chosen by the message's local flag, installs a
 * new adapter and jumps to the start page. The adapter reads the same flag and list for each page,
 * making one ImageView per position and loading it with Glide from the local file or from a device
 * download URL built with the current login session.
 */
package com.lenovo.smbedgeserver.ui.media;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.eventbus.EventFileMsg;
import com.lenovo.smbedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through pictures, from the device or from the phone, starting at the one tapped. The list
 * comes as the sticky EventFileMsg that FileUtils posts before starting this screen.
 */
public class PictureViewActivity extends MyBaseActivity {
    /**
     * Only the list picked by isLocalPicture is filled and read; the other stays empty.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();
    private final ArrayList<File> mLocalFiles = new ArrayList<>();
    /**
     * Set from each message before the adapter is made, and read by getCount and by every page
     * load.
     */
    private boolean isLocalPicture;
    private ViewPager mViewPager;
    private TextView mIndexTv;
    private TextView mTotalTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_viewer_picture);
        mViewPager = $(R.id.switch_viewer);
        mIndexTv = $(R.id.text_index);
        mTotalTv = $(R.id.text_total);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0 but the label starts at 1: position 0 shows "1".
                mIndexTv.setText(String.valueOf(position + 1));
            }
        });
        // Registered last so the views above exist when the pending sticky event is delivered
        // during register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventFileMsg(EventFileMsg msg) {
        // Removing the sticky event means a later registration, such as the next
        // PictureViewActivity, does not receive this message again.
        EventBus.getDefault().removeStickyEvent(msg);
        isLocalPicture = msg.isLocalPicture();
        // Both lists are cleared so a second message replaces the pictures instead of adding to
        // them.
        mOneFiles.clear();
        mLocalFiles.clear();
        if (isLocalPicture) {
            mLocalFiles.addAll(msg.getPicList());
        } else {
            mOneFiles.addAll(msg.getOneFileList());
        }
        // A new adapter makes the pager rebuild every page from the new list.
        mViewPager.setAdapter(new PicturePagerAdapter());
        mTotalTv.setText("/" + getCount());
        // ViewPager keeps the item within 0 to count minus 1, and false skips the scroll
        // animation.
        mViewPager.setCurrentItem(msg.getStartIndex(), false);
        // Read back from the pager, not from the message, so the label matches the page really
        // shown: start index 3 gives "4".
        mIndexTv.setText(String.valueOf(mViewPager.getCurrentItem() + 1));
    }

    private int getCount() {
        return isLocalPicture ? mLocalFiles.size() : mOneFiles.size();
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PictureViewActivity.this.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so the key and view
            // are the same object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(PictureViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isLocalPicture) {
                Glide.with(PictureViewActivity.this).load(mLocalFiles.get(position)).into(imageView);
            } else {
                LoginSession session = LoginManage.getInstance().getLoginSession();
                OneFile file = mOneFiles.get(position);
                // With no login session the page stays blank, but the ImageView is still added and
                // returned so the pager keeps a view for that position.
                if (session != null) {
                    Glide.with(PictureViewActivity.this)
                            .load(new EliCacheGlideUrl(OneDeviceApi.genDownloadUrl(session, file), file.getSize()))
                            .into(imageView);
                }
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the ImageView returned by instantiateItem for this position.
            container.removeView((View) object);
        }
    }
}
