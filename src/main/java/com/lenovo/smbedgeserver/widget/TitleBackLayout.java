/*
 * A title bar widget that inflates layout_title_back into itself and gives callers setters and
 * listener hooks for the child views found there. It has two modes that replace each other on
 * screen: the normal navigation bar (mRootLayout) and a selection bar (mSelectedLayout), switched
 * by showSelectedView. updateCount stores the total and selected counts, which the select-all
 * button later compares to tell OnFileSelectListener whether to select everything or nothing. Both
 * constructors run initTitleLayout first, so every view field is assigned before any setter or
 * listener method can be called.
 */
package com.lenovo.smbedgeserver.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.smbedgeserver.R;

public class TitleBackLayout extends LinearLayout {

    /**
     * Callbacks for the selection bar: onDismiss fires when selection mode ends with notification
     * or the cancel button is pressed, and onSelect carries true when not every item is selected
     * yet.
     */
    public interface OnFileSelectListener {
        void onDismiss();

        void onSelect(boolean isSelectAll);
    }

    /**
     * Kept for the inflater service and for resolving color and string resource ids in the
     * setters.
     */
    private final Context mContext;

    private TextView mTitleTxt;

    private TextView mBackTxt;

    private ImageView mSortIBtn;

    private ImageView mUploadIBtn;

    private ImageView mTransIBtn;

    private ImageView mBackIBtn;

    private LinearLayout mRootLayout;

    private TextView mRightTxt;

    private LinearLayout mContentLayout;

    private TextView mNameTv;

    private TextView mSpaceTv;

    private ProgressBar mProgress;

    private TextView mDateTv;

    private ImageView mUserPhoto;

    private ImageView mVipIcon;

    private TextView mPhoneTv;

    private TextView mIsAdminTv;

    private ImageView mTurnIcon;

    private TextView mCountTv;

    private Button mSelectBtn;

    private ImageView mArrowIv;

    private RelativeLayout mSelectedLayout;

    private LinearLayout mTitleLayout;

    private TextView mTitleLine1;

    private TextView mTitleLine2;

    private TextView mTerminalNameTv;

    private CardView mFpShadowLayout;

    /**
     * Reports which bar is showing; only showSelectedView writes it.
     */
    private boolean isSelectView = false;

    /**
     * Last values passed to updateCount. The starting pair 0 and -1 makes totalCount > selectCount
     * true, so a select-all tap before any update asks to select all.
     */
    private int totalCount = 0;

    private int selectCount = -1;

    /**
     * May stay null; each use checks for null first, so the selection buttons do nothing without
     * it.
     */
    private OnFileSelectListener mListener;

    /**
     * Constructor for creating the bar in code; the XML constructor below does the same setup.
     */
    public TitleBackLayout(Context c) {
        super(c);

        this.mContext = c;
        initTitleLayout();
    }

    /**
     * Each listener hook replaces the view's previous listener, because a view holds one click
     * listener. Several pairs target the same view (addBackClickListener, setOnBackClickListener
     * and setOnClickBack on the back icon; addLeftTextOnClickListener and
     * setLeftTextOnClickListener on the left text), so the last call wins.
     */
    public void addArrButtonClickListener(View.OnClickListener listener) {
        mArrowIv.setOnClickListener(listener);
    }

    public void addBackClickListener(View.OnClickListener listener) {
        mBackIBtn.setOnClickListener(listener);
    }

    public void addLayoutListener(View.OnClickListener onClickListener) {
        mContentLayout.setOnClickListener(onClickListener);
    }

    public void addLeftTextOnClickListener(View.OnClickListener listener) {
        mBackTxt.setOnClickListener(listener);
    }

    public void addRightTxtClickListener(View.OnClickListener onClickListener) {
        mRightTxt.setOnClickListener(onClickListener);
    }

    public void addSortClickListener(View.OnClickListener onClickListener) {
        this.mSortIBtn.setOnClickListener(onClickListener);
    }

    public void addTitleClickListener(View.OnClickListener onClickListener) {
        mTitleLayout.setOnClickListener(onClickListener);
    }

    /**
     * Attaching a click listener also makes the view clickable again, which undoes an earlier
     * setTransBtnClickable(false).
     */
    public void addTransClickListener(OnClickListener onClickListener) {
        this.mTransIBtn.setOnClickListener(onClickListener);
    }

    public void addUploadClickListener(View.OnClickListener onClickListener) {
        this.mUploadIBtn.setOnClickListener(onClickListener);
    }

    public void addUserPhotoListener(View.OnClickListener onClickListener) {
        mUserPhoto.setOnClickListener(onClickListener);
    }

    public void addVipIconListener(View.OnClickListener onClickListener) {
        mVipIcon.setOnClickListener(onClickListener);
    }

    public boolean isSelectView() {
        return isSelectView;
    }

    public void setArrowButtonRes(int drawableId) {
        mArrowIv.setImageResource(drawableId);
    }

    public void setArrowVisible(int type) {
        mArrowIv.setVisibility(type);
    }

    public void setBackBtnRes(int drawableId) {
        mBackIBtn.setImageResource(drawableId);
    }

    /**
     * Changes only the back icon; setBackVisible below toggles the icon and the left text
     * together.
     */
    public void setBackBtnVisible(boolean isVisible) {
        if (isVisible) {
            mBackIBtn.setVisibility(View.VISIBLE);
        } else {
            mBackIBtn.setVisibility(View.GONE);
        }
    }

    public void setBackTitle(int titleId) {
        mBackTxt.setText(titleId);
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            mBackIBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.VISIBLE);
        } else {
            mBackIBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a color resource id and resolves it through ContextCompat, unlike setTitleColor and
     * setSpaceTvColor, which take a color value. Only the navigation bar is recolored, not the
     * selection bar.
     */
    public void setBackground(int color) {
        mRootLayout.setBackgroundColor(ContextCompat.getColor(mContext, color));
    }

    public void setContentLayoutVisible(boolean isVisible) {
        if (isVisible) {
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            mContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The int overloads here and below take a string resource id, and the String overloads set
     * literal text. The date view starts hidden, so setDateTvVisible(true) is needed before the
     * text shows.
     */
    public void setDateTvRes(int resId) {
        mDateTv.setText(resId);
    }

    public void setDateTvRes(String resId) {
        mDateTv.setText(resId);
    }

    public void setDateTvVisible(boolean visibility) {
        if (visibility) {
            mDateTv.setVisibility(View.VISIBLE);
        } else {
            mDateTv.setVisibility(View.GONE);
        }
    }

    public void setIsAdminTvRes(int resId) {
        mIsAdminTv.setText(resId);
    }

    public void setIsAdminTvRes(String resId) {
        mIsAdminTv.setText(resId);
    }

    public void setLeftTextOnClickListener(View.OnClickListener listener) {
        mBackTxt.setOnClickListener(listener);
    }

    public void setLeftTextVisible(boolean visibility) {
        if (visibility) {
            mBackTxt.setVisibility(View.VISIBLE);
        } else {
            mBackTxt.setVisibility(View.GONE);
        }
    }

    public void setLeftTextVisible(int visibility) {
        mBackTxt.setVisibility(visibility);
    }

    public void setLeftTxt(int resId) {
        mBackTxt.setText(resId);
    }

    /**
     * Size is read as raw pixels, not scaled units; for example 48 gives 48 device pixels on any
     * screen density.
     */
    public void setNameSize(int size) {
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameTvRes(int resId) {
        mNameTv.setText(resId);
    }

    public void setNameTvRes(String resId) {
        mNameTv.setText(resId);
    }

    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        mBackIBtn.setOnClickListener(onClickListener);
    }

    /**
     * Back press finishes the given activity. A null activity leaves whatever listener the back
     * icon already had.
     */
    public void setOnClickBack(final Activity activity) {
        if (activity != null) {
            mBackIBtn.setOnClickListener(v -> activity.finish());
        }
    }

    public void setOnRightTxtClickListener(View.OnClickListener onClickListener) {
        mRightTxt.setOnClickListener(onClickListener);
    }

    public void setOnSelectListener(OnFileSelectListener listener) {
        this.mListener = listener;
    }

    public void setOnUploadClickListener(View.OnClickListener listener) {
        this.mUploadIBtn.setOnClickListener(listener);
    }

    public void setPhoneTvRes(int resId) {
        mPhoneTv.setText(resId);
    }

    public void setPhoneTvRes(String resId) {
        mPhoneTv.setText(resId);
    }

    /**
     * Fills the space progress bar, which setSpaceProgressVisible shows or hides.
     */
    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    public void setRightTxt(int resId) {
        mRightTxt.setText(resId);
    }

    public void setRightTxt(String resId) {
        mRightTxt.setText(resId);
    }

    /**
     * Expects a color resource id, resolved the same way as in setBackground.
     */
    public void setRightTxtColor(int colorId) {
        mRightTxt.setTextColor(ContextCompat.getColor(mContext, colorId));
    }

    public void setRightTxtVisible(int visible) {
        mRightTxt.setVisibility(visible);
    }

    public void setShadowRadius(float radius) {
        mFpShadowLayout.setCardElevation(radius);
        mFpShadowLayout.setCardElevation(radius);
    }

    public void setSortBtnVisible(int type) {
        mSortIBtn.setVisibility(type);
    }

    /**
     * The label id is resolved to a string here so screen readers announce it for the icon-only
     * sort button.
     */
    public void setSortButtonDesc(int labelId) {
        mSortIBtn.setContentDescription(mContext.getString(labelId));
    }

    public void setSortButtonRes(int drawableId) {
        mSortIBtn.setImageResource(drawableId);
    }

    public void setSpaceProgressVisible(boolean isVisible) {
        if (isVisible) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    public void setSpaceTvColor(int color) {
        mSpaceTv.setTextColor(color);
    }

    public void setSpaceTvRes(int resId) {
        mSpaceTv.setText(resId);
    }

    public void setSpaceTvRes(String resId) {
        mSpaceTv.setText(resId);
    }

    public void setTerminalNameTvRes(int resId) {
        mTerminalNameTv.setText(resId);
    }

    public void setTerminalNameTvRes(String resId) {
        mTerminalNameTv.setText(resId);
    }

    public void setTitle(int titleId) {
        mTitleTxt.setText(titleId);
    }

    public void setTitle(String title) {
        mTitleTxt.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleTxt.setTextColor(color);
    }

    public void setTitleLineVisible(boolean isVisible) {
        if (isVisible) {
            mTitleLine1.setVisibility(View.VISIBLE);
            mTitleLine2.setVisibility(View.VISIBLE);
        } else {
            mTitleLine1.setVisibility(View.GONE);
            mTitleLine2.setVisibility(View.GONE);
        }
    }

    /**
     * Blocks taps without hiding the icon; a later add or set of a click listener makes it
     * clickable again.
     */
    public void setTransBtnClickable(boolean clickable) {
        mTransIBtn.setClickable(clickable);
    }

    public void setTransBtnVisible(int visibility) {
        mTransIBtn.setVisibility(visibility);
    }

    public void setTransButtonDesc(int transContDescId) {
        mTransIBtn.setContentDescription(mContext.getString(transContDescId));
    }

    public void setTransButtonRes(int iconId) {
        mTransIBtn.setImageResource(iconId);
    }

    /**
     * The turn icon starts hidden in initTitleLayout; this boolean form chooses GONE rather than
     * INVISIBLE when hiding.
     */
    public void setTurnIconVisible(boolean visibility) {
        if (visibility) {
            mTurnIcon.setVisibility(View.VISIBLE);
        } else {
            mTurnIcon.setVisibility(View.GONE);
        }
    }

    public void setTurnIconVisible(int type) {
        mTurnIcon.setVisibility(type);
    }

    /**
     * Same as the trans button: a listener attached afterwards makes it clickable again.
     */
    public void setUploadBtnClickable(boolean clickable) {
        mUploadIBtn.setClickable(clickable);
    }

    public void setUploadBtnVisible(int visible) {
        mUploadIBtn.setVisibility(visible);
    }

    public void setUploadButtonDesc(int uploadContDescId) {
        mUploadIBtn.setContentDescription(mContext.getString(uploadContDescId));
    }

    public void setUploadButtonRes(int iconId) {
        mUploadIBtn.setImageResource(iconId);
    }

    /**
     * Loads a drawable resource into the avatar through Glide. With needCircle it is
     * circle-cropped and all disk caching is allowed; otherwise it is loaded as is. Any exception
     * from starting the load is printed, and the current photo stays.
     */
    public void setUserPhoto(boolean needCircle, int imageID) {
        try {
            if (needCircle) {
                Glide.with(this)
                        .load(imageID)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(mUserPhoto);
            } else {
                Glide.with(this)
                        .load(imageID)
                        .into(mUserPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVipIcon(int resId) {
        mVipIcon.setImageResource(resId);
    }

    public void setVipIconVisible(boolean visible) {
        if (visible) {
            mVipIcon.setVisibility(View.VISIBLE);
        } else {
            mVipIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Constructor used when the bar is inflated from XML.
     */
    public TitleBackLayout(Context c, AttributeSet attrs) {
        super(c, attrs);

        this.mContext = c;
        initTitleLayout();
    }

    /**
     * Entering selection mode sends no callback. Leaving always sends onDismiss through
     * dismiss(true), so it behaves like showSelectedView(flag, true).
     */
    public void showSelectedView(boolean flag) {
        isSelectView = flag;
        if (flag) {
            mRootLayout.setVisibility(View.GONE);
            mSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            mRootLayout.setVisibility(View.VISIBLE);
            mSelectedLayout.setVisibility(View.GONE);
            dismiss(true);
        }
    }

    /**
     * Passing isNotify false lets a caller leave selection mode without a second onDismiss; the
     * cancel button uses this after it has already called onDismiss itself.
     */
    public void showSelectedView(boolean flag, boolean isNotify) {
        isSelectView = flag;
        if (flag) {
            mRootLayout.setVisibility(View.GONE);
            mSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            mRootLayout.setVisibility(View.VISIBLE);
            mSelectedLayout.setVisibility(View.GONE);
            dismiss(isNotify);
        }
    }

    /**
     * Loads a circle-cropped avatar from a URL and shows avatar_1 if the load fails. Disk caching
     * is turned off, so a new image at the same URL is not served from an old disk copy.
     */
    public void setUserPhoto(String url) {
        try {
            Glide.with(this)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.avatar_1)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(mUserPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same circle crop as the URL version but without a try block, so an exception from Glide
     * reaches the caller.
     */
    public void setUserPhoto(Bitmap bitmap) {
        Glide.with(this)
                .load(bitmap)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(mUserPhoto);
    }

    /**
     * Shared tail of the showSelectedView overloads; it notifies only when asked and when a
     * listener is set.
     */
    private void dismiss(boolean isNotify) {
        if (isNotify) {
            if (mListener != null) {
                mListener.onDismiss();
            }
        }
    }

    /**
     * Passing this as the parent attaches the inflated views directly to this LinearLayout, which
     * lets findViewById below locate them. Every setter relies on these lookups having run.
     */
    private void initTitleLayout() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_title_back, this);

        mFpShadowLayout = findViewById(R.id.layout_shadow);

        mTitleTxt = findViewById(R.id.txt_title);

        mBackTxt = findViewById(R.id.txt_tv_back);

        mBackIBtn = findViewById(R.id.ibtn_back);

        mUploadIBtn = findViewById(R.id.ibtn_title_upload);

        mTransIBtn = findViewById(R.id.ibtn_title_trans);

        mSortIBtn = findViewById(R.id.ibtn_title_sort);

        mRootLayout = findViewById(R.id.layout_nav);

        mRightTxt = findViewById(R.id.tv_title_right);

        mContentLayout = findViewById(R.id.layout_content);

        mNameTv = findViewById(R.id.tv_name);

        mSpaceTv = findViewById(R.id.tv_space);

        mDateTv = findViewById(R.id.tv_date);

        mUserPhoto = findViewById(R.id.user_photo);

        mVipIcon = findViewById(R.id.vip_icon);

        mPhoneTv = findViewById(R.id.tv_phone);

        mIsAdminTv = findViewById(R.id.tv_is_admin);

        mTurnIcon = findViewById(R.id.iv_icon_turn);

        mProgress = findViewById(R.id.space_progress);

        mArrowIv = findViewById(R.id.iv_right_arrow);

        mSelectedLayout = findViewById(R.id.layout_select);

        mTitleLayout = findViewById(R.id.nav_title);

        mTitleLine1 = findViewById(R.id.title_line1);

        mTitleLine2 = findViewById(R.id.title_line2);

        mTerminalNameTv = findViewById(R.id.tv_title_terminal_name);

        // Initial state: avatar extras, date and the selection bar start hidden, so the bar first
        // shows in navigation mode.
        mVipIcon.setVisibility(View.GONE);
        mTurnIcon.setVisibility(View.GONE);
        mDateTv.setVisibility(View.GONE);
        mSelectedLayout.setVisibility(View.GONE);

        mCountTv = findViewById(R.id.text_count);
        // Kept local because only its click handler is needed after setup.
        Button mNoneBtn = findViewById(R.id.btn_select_cancel);
        mSelectBtn = findViewById(R.id.btn_select_all);
        // Cancel reports onDismiss itself and then leaves selection mode with notify off, so the
        // listener hears one dismiss. Without a listener the tap is ignored and the selection bar
        // stays.
        mNoneBtn.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onDismiss();
                showSelectedView(false, false);
            }
        });

        // Asks for select-all while some items are still unselected. For example, with 10 total
        // and 3 selected it sends onSelect(true); with 10 of 10 it sends false, which matches the
        // "select none" label set by updateCount.
        mSelectBtn.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onSelect(totalCount > selectCount);
            }
        });
    }

    /**
     * Must be called whenever the selection changes so the button label and the select-all
     * decision stay consistent. Equal counts switch the label to "select none", including 0 of 0,
     * where a tap then sends onSelect(false).
     */
    public void updateCount(int totalCount, int selectCount) {
        this.totalCount = totalCount;
        this.selectCount = selectCount;
        if (totalCount == selectCount) {
            mSelectBtn.setText(R.string.panel_select_none);
        } else {
            mSelectBtn.setText(R.string.panel_select_all);
        }
        // Zero or negative counts are shown as 0, so the starting value -1 never appears in the
        // text. For example, 5 selected fills panel_selected_item with "5".
        if (selectCount <= 0) {
            mCountTv.setText(String.format(getResources().getString(R.string.panel_selected_item),
                    String.valueOf(0)));
        } else {
            mCountTv.setText(String.format(getResources().getString(R.string.panel_selected_item),
                    String.valueOf(selectCount)));
        }
    }
}
