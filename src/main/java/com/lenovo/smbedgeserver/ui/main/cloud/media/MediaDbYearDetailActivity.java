/*
 * Shows the pictures or videos of one year or month as a four-column grid with a header per day,
 * loading them page by page through ListDbOneDeviceApi. getOneFileList requests a page filtered by
 * the period that initTime derives from the intent's title. Its listener stores the page and calls
 * notifyRefreshComplete, which turns the current page into header and file sections in
 * mGridPhotoSectionList, the list the adapter draws. A pull-down reloads page 0 and a pull-up asks
 * for the next page. Taps, long presses and the select button move files in and out of
 * mSelectedList and mSelectedGridPhotoSectionList, and the bottom FileManagePanel acts on that
 * selection and reloads when an action finishes.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.OneFileManage;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.OneGridPhotoAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ListDbOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.GridPhotoSection;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class MediaDbYearDetailActivity extends MyBaseActivity {
  private static final String TAG = MediaDbYearDetailActivity.class.getSimpleName();
  private PullRefreshLayout mPullRefreshLayout;
  private NormalHeaderView mRefreshHeaderView;
  private NormalFooterView mRefreshFooterView;
  private FileManagePanel mManagePanel;
  private OneGridPhotoAdapter mGridAdapter;
  private EmptyLayout mEmptyLayout;
  private TitleBackLayout mTitleLayout;
  /**
   * Period text from the intent, either "yyyy" or "yyyy-MM"; initTime parses it and the screen
   * title is built from it.
   */
  private String titleTxt;
  /**
   * Bounds of that period in milliseconds, set by initTime: the start of the period and the start
   * of the next one; requests send them divided by 1000, as seconds.
   */
  private long startTime, endTime;
  /**
   * Every file loaded since the last page-0 load, in page order; select-all and the viewer opened
   * on tap use it.
   */
  private final ArrayList<OneFile> mFileList = new ArrayList<>();
  /**
   * Only the files of the page that just arrived; notifyRefreshComplete builds new sections from
   * this list alone.
   */
  private final ArrayList<OneFile> mCurrentPageList = new ArrayList<>();
  private final ArrayList<OneFile> mSelectedList = new ArrayList<>();
  /**
   * Header and file items the grid shows, passed to the adapter at construction; between page-0
   * loads notifyRefreshComplete only appends to it.
   */
  private final ArrayList<GridPhotoSection> mGridPhotoSectionList = new ArrayList<>();
  private final ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList = new ArrayList<>();
  private LoginSession mLoginSession = null;
  /**
   * Index of the last page that returned files, and the page count reported with it; load-more
   * stops when mPage + 1 equals mPages.
   */
  private int mPage = 0;
  private int mPages = 0;
  private OneFileType mFileType = OneFileType.PICTURE;
  /**
   * Read from the intent's uuid extra and sent with every list request through setUuid.
   */
  private String mCurUuid = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic_db_year_detail);
    mLoginSession = LoginManage.getInstance().getLoginSession();
    initView();
    getOneFileList(0);
  }

  private void initView() {
    String title = getString(R.string.unknown_photo_date);
    Intent intent = getIntent();
    if (intent != null) {
      mCurUuid = intent.getStringExtra("uuid");
      titleTxt = intent.getStringExtra("yearTimeLine");
      // A title containing "1970" keeps the unknown-date text instead of the year followed by the
      // year suffix.
      if (titleTxt.contains("1970")) {
        title = getString(R.string.unknown_photo_date);
      } else {
        title = titleTxt + getString(R.string.common_year);
      }
      // Without a type extra the screen stays on PICTURE.
      Serializable serializable = intent.getSerializableExtra("type");
      if (serializable != null) {
        mFileType = (OneFileType) serializable;
      }
      initTime();
    }

    mPullRefreshLayout = (PullRefreshLayout) $(R.id.layout_recycler_view, View.VISIBLE);

    mRefreshHeaderView = (NormalHeaderView) $(R.id.pull_refresh_header);
    // Pulling down reloads from page 0 after 350 ms, which in onSuccess clears all loaded files
    // and both selections.
    mRefreshHeaderView.setOnRefreshListener(refreshLayout -> refreshLayout.postDelayed(() -> getOneFileList(0), 350));
    mRefreshFooterView = (NormalFooterView) $(R.id.pull_load_more_footer);
    mRefreshFooterView.setOnLoadListener(refreshLayout -> refreshLayout.postDelayed(() -> {
      // mPage is zero-based and mPages a count, so with 3 pages the footer stops once page 2 has
      // loaded.
      if (mPage + 1 == mPages) {
        ToastHelper.showToast(R.string.all_loaded);
        mRefreshFooterView.stopLoad();
      } else {
        // Keeps select mode on while files are selected and turns it off otherwise; turning it on
        // here also selects grid item 0.
        setMultiModel(!mSelectedList.isEmpty(), 0);
        getOneFileList(mPage + 1);
      }
    }, 350));
    mManagePanel = (FileManagePanel) $(R.id.layout_operate_bottom_panel);
    mTitleLayout = (TitleBackLayout) $(R.id.layout_title);
    mRootView = mTitleLayout;
    mTitleLayout.setTitle(title);
    mTitleLayout.setOnClickBack(this);
    mTitleLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
      @Override
      public void onSelect(boolean checked) {
        doAll(checked);
      }

      @Override
      public void onDismiss() {
        doAll(false);
        showSelectedView(false);
      }
    });
    initEmptyLayout();
    initAdapter();
  }

  /**
   * Computes the start and end of the period given by the title ("yyyy-MM" or "yyyy").
   */
  private void initTime() {
    String[] time = titleTxt.split("-");
    if (time.length == 2) {
      // Integer.parseInt throws NumberFormatException if a part of the title is not a number.
      int y = Integer.parseInt(time[0]);
      int m = Integer.parseInt(time[1]);
      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based, so month is the start month while m, still the one-based
      // number, serves as the zero-based index of the next month.
      int month = m - 1;
      calendar.set(y, month, 1, 0, 0, 0);
      Date startDate = calendar.getTime();
      startTime = startDate.getTime();
      // December rolls into January of the next year: "2021-12" gives Dec 1 2021 to Jan 1 2022,
      // while "2021-03" gives Mar 1 to Apr 1.
      if (month == 11) {
        y += 1;
        m = 0;
      }
      calendar.set(y, m, 1, 0, 0, 0);
      Date endDate = calendar.getTime();
      endTime = endDate.getTime();
    } else if (time.length == 1) {
      int y = Integer.parseInt(time[0]);
      Calendar calendar = Calendar.getInstance();
      // A bare year spans Jan 1 of that year to Jan 1 of the next.
      calendar.set(y, 0, 1, 0, 0, 0);
      Date startDate = calendar.getTime();
      startTime = startDate.getTime();
      calendar.set(y + 1, 0, 1, 0, 0, 0);
      Date endDate = calendar.getTime();
      endTime = endDate.getTime();
    }
  }

  protected void autoPullToRefresh() {
    // Requests the page in mPage again after 350 ms on a new Handler, which onPause does not
    // cancel.
    new Handler().postDelayed(() -> getOneFileList(mPage), 350);
  }

  private void initEmptyLayout() {
    mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
    // Only PICTURE and VIDEO set an empty image and text; other types keep the layout's defaults.
    switch (mFileType) {
      case PICTURE:
        mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
        break;
      case VIDEO:
        mEmptyLayout.setEmptyImage(R.drawable.empty_video);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
        break;
      default:
    }
  }

  private void initAdapter() {
    // The adapter gets the section list and the selected-section list, which this class keeps
    // filling and clearing before each notifyDataSetChanged.
    mGridAdapter = new OneGridPhotoAdapter(this, mLoginSession, mGridPhotoSectionList, mSelectedGridPhotoSectionList);
    mGridAdapter.setOnItemClickListener(mFileItemClickListener);
    mGridAdapter.setOnItemLongClickListener(mFileItemLongClickListener);
    mGridAdapter.addChildClickViewIds(R.id.ibtn_select);
    mGridAdapter.setOnItemChildClickListener(mFileItemChildClickListener);
    RecyclerView mGridRecyclerView = (RecyclerView) $(R.id.recycler_view);
    mGridRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    mGridRecyclerView.setAdapter(mGridAdapter);
  }

  /**
   * Carries the delayed token retries of getOneFileList; onPause removes all of its pending
   * callbacks.
   */
  private final Handler mHandler = new Handler();

  private void getOneFileList(int page) {
    // While the token needs a refresh, tries the same page again every 2 s instead of sending the
    // request.
    if (isNeedRefreshToken()) {
      mHandler.postDelayed(() -> getOneFileList(page), 2000);
      return;
    }
    mLoginSession = LoginManage.getInstance().getLoginSession();
    // Without a session nothing is requested and the loading view is never shown.
    if (mLoginSession == null) {
      return;
    }
    ListDbOneDeviceApi listDbOneDeviceApi = new ListDbOneDeviceApi(mLoginSession, mFileType);
    listDbOneDeviceApi.setOnFileListListener(new ListDbOneDeviceApi.OnFileDBListListener() {

      @Override
      public void onStart(String url) {
        showLoading(R.string.loading, true);
      }

      @Override
      public void onSuccess(String url, OneFileType type, int errorNo, int pages, int pageNow, ArrayList<OneFile> list) {
        // Page 0 starts over, dropping loaded files, sections and both selections before the new
        // page is added.
        if (pageNow == 0) {
          mFileList.clear();
          mCurrentPageList.clear();
          mSelectedList.clear();
          mGridPhotoSectionList.clear();
          mSelectedGridPhotoSectionList.clear();
        }
        // Only a non-empty page fills the current page and advances mPage and mPages.
        mCurrentPageList.clear();
        if (!EmptyUtils.isEmpty(list)) {
          mCurrentPageList.addAll(list);
          mFileList.addAll(list);
          mPage = pageNow;
          mPages = pages;
        }
        notifyRefreshComplete();
      }

      @Override
      public void onFailure(String url, int errorNo, String strMsg) {
        switch (errorNo) {
          // This code asks TokenManage for a new token and retries the same page after 2 s.
          case -40001:
            TokenManage.getInstance().refreshToken();
            mHandler.postDelayed(() -> getOneFileList(page), 2000);
            break;
          case 5001:
          case 5004:
            new LenovoDialog.Builder(MediaDbYearDetailActivity.this).title(R.string.tips)
                .content(R.string.request_connection_refused).neutral(R.string.know)
                .setCancelable(false).setTouchCancelable(false)
                .onNeutral((dialog, action) -> dialog.dismiss()).show();
            break;
          default:
            ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            break;
        }
        // A failure empties the current page, so notifyRefreshComplete adds no sections but still
        // stops the loading and refresh views.
        mCurrentPageList.clear();
        notifyRefreshComplete();
      }
    });
    listDbOneDeviceApi.setUuid(mCurUuid);
    // Videos are ordered and filtered by ct time, other types by st time; both bounds go out in
    // seconds.
    if (mFileType.equals(OneFileType.VIDEO)) {
      listDbOneDeviceApi.setOrder("cttime_desc");
      listDbOneDeviceApi.setCtTime(startTime / 1000, endTime / 1000);
    } else {
      listDbOneDeviceApi.setOrder("sttime_desc");
      listDbOneDeviceApi.setStTime(startTime / 1000, endTime / 1000);
    }
    listDbOneDeviceApi.list(page);
  }

  private void notifyRefreshComplete() {
    // Group the current page by day and assign each file its section index
    ArrayList<String> list = new ArrayList<>();
    String fmt = getResources().getString(R.string.fmt_time_line_day);
    int section = 0;
    // Collects the distinct days in the order met and gives each file the index of its day, e.g.
    // days A, A, B give sections 0, 0, 1.
    for (OneFile file : mCurrentPageList) {
      String replace = FileUtils.formatTime(file.getCtTime() * 1000L, fmt);
      if (mFileType == OneFileType.PICTURE) {
        replace = FileUtils.formatTime(file.getStTime() * 1000L, fmt);
      }
      if (!list.contains(replace)) {
        list.add(replace);
        file.setSection(section++);
      } else {
        file.setSection(list.indexOf(replace));
      }
    }
    // Pass i adds the files of day i, plus the header of day i+1 when a file's day differs from
    // the last added file; with the page sorted by time, days A, A, B become header A, f1, f2,
    // header B, f3.
    int size = list.size();
    for (int i = 0; i < size; i++) {
      // Only the first header of a page is added here, unless that day continues the last loaded
      // day; all later ones come from the day-change check below.
      if (mGridPhotoSectionList.isEmpty()) {
        mGridPhotoSectionList.add(new GridPhotoSection(list.get(i)));
      } else if (i == 0) {
        GridPhotoSection last = mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1);
        if (!last.isHeader() && !list.get(0).equalsIgnoreCase(dayOf(last.getOneFile(), fmt))) {
          mGridPhotoSectionList.add(new GridPhotoSection(list.get(0)));
        }
      }
      for (OneFile file : mCurrentPageList) {
        // Insert a header when the day changes from the last added item
        try {
          if (mFileType.equals(OneFileType.VIDEO)) {
            if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader()) {
              String s = FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getCtTime() * 1000L, fmt);
              String s2 = FileUtils.formatTime(file.getCtTime() * 1000L, fmt);
              if (!s.equalsIgnoreCase(s2)) {
                // No header is added past the page's last day.
                if (i + 1 <= list.size() - 1) {
                  mGridPhotoSectionList.add(new GridPhotoSection(list.get(i + 1)));
                }
              }
            }
          } else {
            if (!mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).isHeader()) {
              String s = FileUtils.formatTime(mGridPhotoSectionList.get(mGridPhotoSectionList.size() - 1).getOneFile().getStTime() * 1000L, fmt);
              String s2 = FileUtils.formatTime(file.getStTime() * 1000L, fmt);
              if (!s.equalsIgnoreCase(s2)) {
                if (i + 1 <= list.size() - 1) {
                  mGridPhotoSectionList.add(new GridPhotoSection(list.get(i + 1)));
                }
              }

            }
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
        }

        // Adds the file only in the pass for its own day.
        if (file.getSection() == i) {
          mGridPhotoSectionList.add(new GridPhotoSection(file));
        }
      }
    }
    // Leaves select mode and clears both selections when either is empty, which always holds after
    // a page-0 load.
    if (mSelectedList.isEmpty() || mSelectedGridPhotoSectionList.isEmpty()) {
      mSelectedList.clear();
      mSelectedGridPhotoSectionList.clear();
      setMultiModel(false, 0);
      showSelectAndOperatePanel(false);
    }
    // The empty view shows only when no file is loaded at all, not when just the current page came
    // back empty.
    if (EmptyUtils.isEmpty(mFileList)) {
      mPullRefreshLayout.setVisibility(View.GONE);
      mEmptyLayout.setVisibility(View.VISIBLE);
    } else {
      mPullRefreshLayout.setVisibility(View.VISIBLE);
      mEmptyLayout.setVisibility(View.GONE);
    }
    mGridAdapter.notifyDataSetChanged();
    mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    dismissLoading();
    mRefreshHeaderView.stopRefresh();
    mRefreshFooterView.stopLoad();
  }

  private String dayOf(OneFile file, String fmt) {
    // Same day key as the section grouping: st time for pictures, ct time otherwise, scaled from
    // seconds to milliseconds.
    long time = mFileType == OneFileType.PICTURE ? file.getStTime() : file.getCtTime();
    return FileUtils.formatTime(time * 1000L, fmt);
  }

  private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, @NotNull View view, int position) {
      // Tapping a header does nothing.
      GridPhotoSection photoSection = (GridPhotoSection) adapter.getItem(position);
      if (photoSection != null && photoSection.isHeader()) {
        return;
      }
      if (mGridAdapter.isSelectMode) {
        CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
        // The checkbox still shows the state before this tap, so a checked file is removed from
        // both selection lists and an unchecked one added.
        boolean isChecked = checkBox.isChecked();
        OneFile oneFile = photoSection.getOneFile();
        if (isChecked) {
          mSelectedList.remove(oneFile);
          mSelectedGridPhotoSectionList.remove(photoSection);
        } else {
          mSelectedList.add(oneFile);
          mSelectedGridPhotoSectionList.add(photoSection);
        }
        updateSelectPosition();
        mGridAdapter.notifyDataSetChanged();
      } else {
        // Outside select mode the tapped file opens with the full loaded list and its index in
        // that list.
        FileUtils.openOneFile(mLoginSession, MediaDbYearDetailActivity.this, mFileList.indexOf(photoSection.getOneFile()), mFileList, mFileType);
      }
    }
  };

  private final OnItemLongClickListener mFileItemLongClickListener = new OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, @NotNull View view, int position) {
      GridPhotoSection photoSection = (GridPhotoSection) adapter.getItem(position);
      // A long press on a header is consumed without effect.
      if (photoSection.isHeader()) {
        return true;
      }
      if (!mGridAdapter.isSelectMode) {
        // Outside select mode a long press clears mSelectedList and enters select mode, which adds
        // this item to both selection lists.
        mSelectedList.clear();
        setMultiModel(true, position);
      } else {
        CheckBox checkBox = (CheckBox) $(view, R.id.cb_select);
        boolean isChecked = checkBox.isChecked();
        OneFile oneFile = photoSection.getOneFile();
        // Same toggle as a tap, but the panel items are also rebuilt.
        if (isChecked) {
          mSelectedList.remove(oneFile);
          mSelectedGridPhotoSectionList.remove(photoSection);
        } else {
          mSelectedList.add(oneFile);
          mSelectedGridPhotoSectionList.add(photoSection);
        }
        updateSelectPosition();
        updateSelectAndManagePanel(false, false);
        mGridAdapter.notifyDataSetChanged();
      }
      // Either way the title count is updated and the panel items are rebuilt with the
      // PICTURE_GRID type.
      updateSelectView();
      return true;
    }
  };

  private final OnItemChildClickListener mFileItemChildClickListener = new OnItemChildClickListener() {
    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
      int id = view.getId();
      if (id == R.id.ibtn_select) {
        // Only acts outside select mode, switching the adapter into select mode with this one item
        // selected; in select mode the button does nothing here.
        if (!mGridAdapter.isSelectMode) {
          mSelectedList.clear();
          showSelectedView(true);
          mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
          mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
          updateSelectView();
        }
      }

    }
  };


  private void setMultiModel(boolean enable, int position) {
    // Returns at once when the adapter is already in the requested mode, so the item at position
    // is added only when select mode starts.
    if (mGridAdapter.isSelectMode == enable) return;
    if (enable) {
      updateSelectAndManagePanel(false, false);
      showSelectAndOperatePanel(true);
      mGridAdapter.setSelectMode(true);
      mSelectedList.add(mGridPhotoSectionList.get(position).getOneFile());
      mSelectedGridPhotoSectionList.add(mGridPhotoSectionList.get(position));
    } else {
      showSelectAndOperatePanel(false);
      mGridAdapter.setSelectMode(false);
    }
    mGridAdapter.notifyDataSetChanged();
  }

  private void showSelectAndOperatePanel(boolean show) {
    showSelectedView(show);
    if (show) {
      mManagePanel.showPanel(true);
    } else {
      mManagePanel.hidePanel(false, true);
    }
  }

  private void updateSelectAndManagePanel(boolean isSelectAll, boolean isSelectMulti) {
    // Sets the listener again on every call, then rebuilds the panel items for mFileType and the
    // current selection.
    mManagePanel.setOnOperateListener(mFileManageListener);
    mManagePanel.updatePanelItems(mFileType, isSelectAll, isSelectMulti, mSelectedList);
  }

  private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
    @Override
    public void onDismiss() {

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view, ArrayList<?> list, FileManageAction action) {
      // An empty selection only shows a hint.
      if (EmptyUtils.isEmpty(list)) {
        ToastHelper.showToast(R.string.tip_select_file);
        return;
      }

      // The callback runs when the action finishes: MOVE_IN reloads page 0 after 3 s, DELETE and
      // RENAME reload at once, ATTR changes nothing, and any other action redraws and leaves
      // select mode.
      OneFileManage oneFileManage = new OneFileManage(MediaDbYearDetailActivity.this, mLoginSession, false,
                                                      (isSuccess, msg) -> {
                                                        switch (action) {
                                                          case ATTR:
                                                            break;
                                                          case MOVE_IN:
                                                            new Handler().postDelayed(() -> getOneFileList(0), 3000);
                                                            break;
                                                          case DELETE:
                                                          case RENAME:
                                                            getOneFileList(0);
                                                            break;
                                                          default:
                                                            mGridAdapter.notifyDataSetChanged();
                                                            setMultiModel(false, 0);
                                                            break;
                                                        }
                                                      });

      // MORE and BACK only switch the panel between its extra and normal item sets; every other
      // action goes to OneFileManage with the selection as files.
      switch (action) {
        case MORE:
          updateSelectAndManagePanel(false, true);
          break;
        case BACK:
          updateSelectAndManagePanel(false, false);
          break;
        default:
          oneFileManage.manage(action, (ArrayList<OneFile>) list);
      }
    }
  };

  private void updateSelectPosition() {
    updateSelectAndManagePanel(false, false);
    mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
  }

  private void updateSelectView() {
    mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    // Uses PICTURE_GRID for the panel items, unlike updateSelectAndManagePanel, which uses
    // mFileType.
    mManagePanel.updatePanelItems(OneFileType.PICTURE_GRID, false, false, mSelectedList);
  }

  public void showSelectedView(boolean select) {
    if (select) {
      mTitleLayout.showSelectedView(true);
      mManagePanel.setVisibility(View.VISIBLE);
      mManagePanel.showPanel(true);
    } else {
      mTitleLayout.showSelectedView(false, false);
      mManagePanel.setVisibility(View.GONE);
      mManagePanel.hidePanel(true, false);
    }
    // The adapter's select mode follows the title view in both branches.
    mGridAdapter.setSelectMode(select);
  }

  public void doAll(boolean select) {
    mSelectedList.clear();
    mSelectedGridPhotoSectionList.clear();
    if (select) {
      // Select-all copies every loaded file and every grid item, headers included, into the
      // selections.
      mSelectedList.addAll(mFileList);
      mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
    }
    mTitleLayout.updateCount(mFileList.size(), mSelectedList.size());
    mGridAdapter.notifyDataSetChanged();
    updateSelectAndManagePanel(false, false);
  }


  @Override
  public void finish() {
    super.finish();
    // Closes with a slide-out-to-the-right animation.
    overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
  }

  @Override
  public void onBackPressed() {
    // Back first closes the title's select view, then leaves select mode, and only after both
    // closes the screen.
    if (mTitleLayout.isSelectView()) {
      mTitleLayout.showSelectedView(false, true);
      mSelectedList.clear();
    } else if (mGridAdapter.isSelectMode) {
      showSelectAndOperatePanel(false);
    } else {
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads from page 0 whenever the screen comes back, which resets loaded pages and selections
    // in onSuccess; onCreate also requests page 0 before the first resume.
    getOneFileList(0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaves select mode whenever the screen is paused, and drops pending retries; onResume
    // loads again.
    setMultiModel(false, 0);
    mHandler.removeCallbacksAndMessages(null);
  }

}
