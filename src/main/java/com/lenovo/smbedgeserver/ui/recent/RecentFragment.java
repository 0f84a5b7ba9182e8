/*
 * Shows the device's recent-activity records as a paged list and lets the user open, select and
 * delete them. Loading is a chain of device calls: getDate fetches the dates, getRecord walks them
 * one at a time collecting raw records into recordList, and updateRecord wraps up to ten at a time
 * into mRecordList, the list the adapter draws, then asks getFileList for each record's files. A
 * record whose file lookup comes back empty is deleted on the device, and every successful delete
 * reloads everything through getDate. mSelectedList is shared with the adapter and is emptied
 * whenever select mode is switched.
 */
package com.lenovo.smbedgeserver.ui.recent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.RecentAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.ActionRecordOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.DeleteRecentOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.OperationDateOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.OperationFileOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.FileManagePanel;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class RecentFragment extends Fragment {
	private MainActivity mainActivity;

	private NormalFooterView mRefreshFooterView;
	private NormalHeaderView mRefreshHeaderView;
	private PullRefreshLayout mPullRefreshLayout;

	private TitleBackLayout mTitleBackLayout;
	private EmptyLayout mEmptyLayout;

	/**
	 * Dates returned by the device, in the order received; the record chain reads them by index.
	 */
	private final ArrayList<String> mDateList = new ArrayList<>();
	/**
	 * Wrapped records the adapter displays. The adapter holds this same list, so every change here
	 * needs a notify call.
	 */
	private final ArrayList<MultipleRecent> mRecordList = new ArrayList<>();
	/**
	 * Current selection, also handed to the adapter; toggling removes and adds the same wrapper
	 * objects taken from mRecordList.
	 */
	private final ArrayList<MultipleRecent> mSelectedList = new ArrayList<>();
	/**
	 * Raw records from all dates, collected before any paging; updateRecord wraps slices of it
	 * into mRecordList.
	 */
	private final ArrayList<ActionRecord> recordList = new ArrayList<>();

	private RecentAdapter mAdapter;

	private FileManagePanel mFileManagePanel;

	/**
	 * mDatePages is the number of dates; mDateCurPage is the index of the date whose records are
	 * being fetched.
	 */
	private int mDatePages = 0;
	private int mDateCurPage = 0;
	/**
	 * mRecordCount is the size of recordList once every date is fetched; mRecordCurCount is how
	 * many of those are already wrapped into mRecordList. getDate resets both.
	 */
	private int mRecordCount = 0;
	private int mRecordCurCount = 0;

	private boolean isReload = false;
	/**
	 * Set only by showSelectedView and read by onBackPressed.
	 */
	private boolean isSelectMode = false;

	private LoginSession mLoginSession;
	/**
	 * Holds at most one pending getDate retry; created without a looper argument, so it posts to
	 * the looper of the thread that constructs the fragment.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Any panel action with a non-empty selection opens the delete dialog for the selection; the
	 * action value is not checked.
	 */
	private final FileManagePanel.OnFileManageListener mFileManageListener = new FileManagePanel.OnFileManageListener() {
		@Override
		public void onClick(View v, final ArrayList<?> files, FileManageAction action) {
			if (EmptyUtils.isEmpty(files)) {
				ToastHelper.showToast(R.string.tip_select_file);
			} else {
				showDeleteDialog(false);
			}
		}

		@Override
		public void onDismiss() {

		}
	};

	/**
	 * Collects the tags of either every loaded record or only the selected ones and sends them
	 * with the clearAll flag. The tags are read before the request is sent, which lets getFileList
	 * swap mSelectedList just around this call. Success reloads the whole list through getDate;
	 * failure only shows a toast.
	 */
	private void deleteRecord(Boolean clearAll) {
		ArrayList<String> selectedList = new ArrayList<>();
		final ArrayList<MultipleRecent> usedList = (clearAll ? mRecordList : mSelectedList);
		for (MultipleRecent record : usedList) {
			selectedList.add(record.getRecord().getTag());
		}
		DeleteRecentOneDeviceApi api = new DeleteRecentOneDeviceApi(mLoginSession);
		api.setListener(new DeleteRecentOneDeviceApi.OnRecentDeleteListener() {
			@Override
			public void onStart(String url) {

			}

			@Override
			public void onFailure(String url, int errorNo, String strMsg) {
				ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
			}

			@Override
			public void onSuccess(String url) {
				ToastHelper.showToast(R.string.tip_delete_success);
				getDate();
			}
		});
		api.delete(selectedList, clearAll);
	}

	private void getDate() {
		if (mainActivity.isNeedRefreshToken()) {
			// While a token refresh is pending, retry every 2 s instead of calling the device with
			// a stale session. This loops until the activity reports that no refresh is needed. Only
			// one retry is kept pending, and onDestroyView removes it.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(() -> getDate(), 2000);
			return;
		}
		if (mLoginSession == null) {
			return;
		}
		OperationDateOneDeviceApi dateApi = new OperationDateOneDeviceApi(mLoginSession);
		dateApi.setListener(new OperationDateOneDeviceApi.OnListListener() {
			@Override
			public void onStart(String url) {
				mainActivity.showLoading(R.string.loading,true);
			}

			@Override
			public void onFailure(String url, int errorNo, String strMsg) {
				notifyView();
				mainActivity.dismissLoading();
				ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
				showSelectedView(false);
				mTitleBackLayout.showSelectedView(false, false);
			}

			@Override
			public void onSuccess(String url, ArrayList<String> dateList) {
				// 重制
				mRecordList.clear();
				mAdapter.notifyDataSetChanged();
				recordList.clear();

				mDateList.clear();
				mDateList.addAll(dateList);

				// Counters restart so the record chain begins again at date index 0 with no
				// records wrapped.
				mDateCurPage = 0;
				mRecordCount = 0;
				mRecordCurCount = 0;

				mDatePages = dateList.size();
				// No dates means nothing to chain, so the empty view is shown at once; otherwise
				// the chain starts with the first date.
				if (EmptyUtils.isEmpty(dateList)) {
					notifyView();
				} else {
					getRecord(dateList.get(0));
				}
				// Select mode is left after a reload because the old wrappers are gone from
				// mRecordList; showSelectedView also empties the selection.
				showSelectedView(false);
				mTitleBackLayout.showSelectedView(false, false);
			}
		});
		dateApi.list();
	}

	/**
	 * Lists the first page of files under the record's tag. Item types 1 and 2, the same types
	 * opened in the grid view, search with category 4; all others use 1.
	 */
	private void getFileList(final String prefix, final MultipleRecent data) {
		int searchCategory = 1;
		if (data.getItemType() == 1 || data.getItemType() == 2) {
			searchCategory = 4;
		}
		OperationFileOneDeviceApi recentListApi = new OperationFileOneDeviceApi(mLoginSession, searchCategory);
		recentListApi.setOnRecentListListener(new OperationFileOneDeviceApi.OnRecentListListener() {
			@Override
			public void onStart(String url) {

			}

			@Override
			public void onSuccess(String url, int total, int pages, int page, final ArrayList<OneFile> fileList) {
				// The wrapper is matched by reference. If getDate has reset mRecordList since the
				// request, nothing matches and only notifyView runs.
				for (int i = 0; i < mRecordList.size(); i++) {
					MultipleRecent getData = mRecordList.get(i);
					if (getData != data) {
						continue;
					}
					// A record with no files left is deleted on the device. The selection is
					// saved, replaced by this one record for deleteRecord to read, then restored,
					// so the user's selection survives.
					if (EmptyUtils.isEmpty(fileList)) {
						ArrayList<MultipleRecent> kept = new ArrayList<>(mSelectedList);
						mSelectedList.clear();
						mSelectedList.add(getData);
						deleteRecord(false);
						mSelectedList.clear();
						mSelectedList.addAll(kept);

					} else {
						// Otherwise the files and total are attached to this record and only its
						// row is redrawn.
						ActionRecord item = getData.getRecord();
						item.setFileList(fileList);
						getData.setTotal(total);
						mAdapter.notifyItemChanged(i);
					}
					break;
				}
				notifyView();
			}

			@Override
			public void onFailure(String url, int errorNo, String strMsg) {
				ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
				notifyView();
			}
		});
		recentListApi.list(0, prefix);
	}

	private void getRecord(String date) {
		ActionRecordOneDeviceApi recordApi = new ActionRecordOneDeviceApi(mLoginSession);
		recordApi.setListener(new ActionRecordOneDeviceApi.OnListListener() {
			@Override
			public void onStart(String url) {

			}

			@Override
			public void onFailure(String url, int errorNo, String strMsg) {
				mainActivity.dismissLoading();
				ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
				notifyView();
			}

			@Override
			public void onSuccess(String url, ArrayList<ActionRecord> data) {
				recordList.addAll(data);
				// Dates are fetched one after another so recordList stays in date order. With 3
				// dates: after date 0 the index becomes 1 and date 1 is requested; after date 2,
				// index mDatePages - 1, the chain stops and the first ten records are shown.
				if (mDateCurPage != (mDatePages - 1)) {
					mDateCurPage = mDateCurPage + 1;
					updateDate(mDateCurPage);
				} else {
					mRecordCount = recordList.size();
					updateRecord(10);
					// With no records updateRecord starts no getFileList call, and those responses
					// are what normally call notifyView, so it is called here to show the empty
					// view and stop the loading indicators.
					if (recordList.isEmpty()) {
						notifyView();
					}
				}
			}
		});
		recordApi.list(date);
	}

	private void initAdapter(@NonNull View view) {
		RecyclerView recyclerView = mainActivity.$(view, R.id.recycler_view);
		recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mainActivity));
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mainActivity).colorResId(R.color.color_E5E5E5).sizeResId(R.dimen.px_1).showLastDivider().build());

		mAdapter = new RecentAdapter(mainActivity, mLoginSession, mRecordList, mSelectedList);
		recyclerView.setAdapter(mAdapter);

		mAdapter.setOnItemClickListener((adapter, v, position) -> {
			// Every tap needs all-files access; without it the permission prompt is shown and the
			// tap is ignored.
			if (!XXPermissions.isGranted(mainActivity, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
				mainActivity.checkStoragePermission(mainActivity);
				return;
			}
			// In select mode the row's checkbox mirrors membership in mSelectedList, so both are
			// flipped together.
			if (mAdapter.isSelectMode()) {
				CheckBox cbSelect = mainActivity.$(v, R.id.cb_select);
				MultipleRecent file = mRecordList.get(position);
				if (cbSelect.isChecked()) {
					mSelectedList.remove(file);
				} else {
					mSelectedList.add(file);
				}
				cbSelect.toggle();
				updateSelectView();
			} else {
				MultipleRecent data = mRecordList.get(position);
				int itemType = data.getItemType();
				// Types 1 and 2 open the grid viewer, others the list viewer, each given the row's
				// time label as title and the record tag. Request code 999 is matched in
				// onActivityResult.
				if (itemType == 1 || itemType == 2) {
					TextView tvTime = mainActivity.$(v, R.id.tv_time);
					Intent intent = new Intent(mainActivity, RecentGridViewActivity.class);
					intent.putExtra("title", tvTime.getText());
					intent.putExtra("tag", data.getRecord().getTag());
					startActivityForResult(intent, 999);
				} else {
					TextView tvTime = mainActivity.$(v, R.id.tv_time);
					Intent intent = new Intent(mainActivity, RecentListViewActivity.class);
					intent.putExtra("title", tvTime.getText());
					intent.putExtra("tag", data.getRecord().getTag());
					startActivityForResult(intent, 999);
				}
			}
		});
		// A long press outside select mode enters it with the pressed row selected; the add comes
		// after showSelectedView because that call empties the selection.
		mAdapter.setOnItemLongClickListener((adapter, view1, position) -> {
			if (!mAdapter.isSelectMode()) {
				showSelectedView(true);
				mSelectedList.add(mRecordList.get(position));
			} else {
				CheckBox cbSelect = mainActivity.$(view1, R.id.cb_select);
				MultipleRecent file = mRecordList.get(position);
				if (cbSelect.isChecked()) {
					mSelectedList.remove(file);
				} else {
					mSelectedList.add(file);
				}
				cbSelect.toggle();
			}
			updateSelectView();
			return true;
		});

		mAdapter.addChildClickViewIds(R.id.ibtn_select);
		// The row's select button only enters select mode; in select mode it does nothing.
		mAdapter.setOnItemChildClickListener((adapter, view12, position) -> {
			if (view12.getId() == R.id.ibtn_select) {
				if (!mAdapter.isSelectMode()) {
					showSelectedView(true);
					mSelectedList.add(mRecordList.get(position));
					updateSelectView();
				}
			}
		});
	}

	/**
	 * Runs only while the main activity's current page index is 1. The session is refreshed every
	 * time, but data is refetched only when nothing is loaded or the empty view is showing, so
	 * returning to this page keeps the list.
	 */
	private void initData() {
		if (mainActivity.mCurPageIndex == 1) {
			mLoginSession = LoginManage.getInstance().getLoginSession();
			mAdapter.setLoginSession(mLoginSession);
			if (EmptyUtils.isEmpty(mDateList) || mEmptyLayout.isShown()) {
				getDate();
			}
		}
	}

	private void initTitleLayout(@NonNull View view) {
		mTitleBackLayout = mainActivity.$(view, R.id.layout_title);
		mTitleBackLayout.setBackBtnVisible(false);
		mTitleBackLayout.setTitle(R.string.item_tool_recent);
		mTitleBackLayout.setRightTxt(R.string.clear_all);
		// The right text starts a delete of every loaded record.
		mTitleBackLayout.setOnRightTxtClickListener(v -> showDeleteDialog(true));
		mTitleBackLayout.setOnSelectListener(new TitleBackLayout.OnFileSelectListener() {
			@Override
			public void onDismiss() {
				doAll(false);
				showSelectedView(false);
			}

			@Override
			public void onSelect(boolean isSelected) {
				doAll(isSelected);
			}
		});
	}

	private void initViews(@NonNull View view) {
		mEmptyLayout = mainActivity.$(view, R.id.layout_empty, View.GONE);
		mEmptyLayout.setEmptyImage(R.drawable.empty_custom);
		mEmptyLayout.setEmptyContent(R.string.txt_empty_recent);

		initAdapter(view);
		initTitleLayout(view);

		mPullRefreshLayout = mainActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);

		mRefreshHeaderView = mainActivity.$(view, R.id.pull_refresh_header);
		// Pull-down refresh waits 350 ms, then reloads from the date list.
		mRefreshHeaderView.setOnRefreshListener(refreshView -> refreshView.postDelayed(this::getDate, 350));

		mRefreshFooterView = mainActivity.$(view, R.id.pull_load_more_footer);
		// Load more adds ten at a time. For example, with mRecordCount 25 and mRecordCurCount 10,
		// 15 remain so updateRecord(20) runs; next time 5 remain so updateRecord(25); after that
		// the all-loaded toast shows and the footer stops.
		mRefreshFooterView.setOnLoadListener(loadMoreView -> loadMoreView.postDelayed(() -> {
			if (mRecordCurCount < mRecordCount) {
				if ((mRecordCount - mRecordCurCount) > 10) {
					updateRecord(mRecordCurCount + 10);
				} else {
					updateRecord(mRecordCount);
				}
			} else {
				ToastHelper.showToast(R.string.all_loaded);
				mRefreshFooterView.stopLoad();
			}
		}, 350));
		mFileManagePanel = mainActivity.$(view, R.id.layout_operate_bottom_panel);
		mFileManagePanel.setVisibility(View.GONE);
		mFileManagePanel.setOnOperateListener(mFileManageListener);
	}

	/**
	 * Ends every load path: picks the empty view or the list, shows the clear-all text only when
	 * records exist, and stops the loading dialog and both refresh indicators.
	 */
	private void notifyView() {
		if (mRecordList.isEmpty()) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mPullRefreshLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.GONE);
			mPullRefreshLayout.setVisibility(View.VISIBLE);
		}
		mTitleBackLayout.setRightTxtVisible(!EmptyUtils.isEmpty(mRecordList) ? View.VISIBLE : View.GONE);
		mainActivity.dismissLoading();
		mRefreshHeaderView.stopRefresh();
		mRefreshFooterView.stopLoad();
	}

	private void showDeleteDialog(final boolean clearAll) {
		final ArrayList<MultipleRecent> usedList = (clearAll ? mRecordList : mSelectedList);
		int size = usedList.size();
		// The title gives how many records will be deleted; for clear-all that is every loaded
		// record, not the records still unpaged in recordList.
		new LenovoDialog.Builder(mainActivity)
				.title(String.format(getString(clearAll ? R.string.format_delete_recent_record_all : R.string.format_delete_recent_record), size))
				.negative(R.string.cancel)
				.onNegative((dialog, which) -> dialog.dismiss())
				.positive(R.string.confirm)
				.onPositive((dialog, which) -> {
					dialog.dismiss();
					deleteRecord(clearAll);
				}).show();
	}

	private void updateDate(int index) {
		// Guards against reading past the end of mDateList.
		if (index < mDatePages) {
			getRecord(mDateList.get(index));
		}
	}

	/**
	 * count is an end index into recordList, not a number to add, and is clamped to its size. For
	 * example, with 7 records, mRecordCurCount 0 and count 10, records 0 to 6 are wrapped and
	 * mRecordCurCount becomes 7.
	 */
	private void updateRecord(final int count) {
		int endIndex = count;
		if (recordList.size() < count) {
			endIndex = recordList.size();
		}
		for (int i = mRecordCurCount; i < endIndex; i++) {
			ActionRecord data = recordList.get(i);
			String prefix = data.getTag();
			MultipleRecent multipleRecent = new MultipleRecent(data);
			mRecordList.add(multipleRecent);
			getFileList(prefix, multipleRecent);
		}
		mRecordCurCount = endIndex;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the bottom panel and the title's selected and total counts in step with the selection.
	 */
	private void updateSelectView() {
		mFileManagePanel.updatePanelItems(mSelectedList);
		mTitleBackLayout.updateCount(mRecordList.size(), mSelectedList.size());
	}

	/**
	 * Select all or none from the title bar; the adapter is redrawn so every checkbox follows.
	 */
	public void doAll(boolean all) {
		mSelectedList.clear();
		if (all) {
			mSelectedList.addAll(mRecordList);
		}
		updateSelectView();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// A viewer returning RESULT_OK starts the header refresh, whose listener reloads through
		// getDate.
		if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {
				mRefreshHeaderView.startRefresh();
			}
		}
	}

	/**
	 * Returns true when the press was used to leave select mode, false to let the activity handle
	 * it.
	 */
	public boolean onBackPressed() {
		if (isSelectMode) {
			showSelectedView(false);
			mTitleBackLayout.showSelectedView(false, false);
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent, container, false);
		// mainActivity must be set before initViews, which finds views through it.
		mainActivity = (MainActivity) getActivity();
		mLoginSession = LoginManage.getInstance().getLoginSession();
		initViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clearing the lists makes initData's empty check refetch everything.
		if (isReload) {
			mDateList.clear();
			mRecordList.clear();
			mAdapter.notifyDataSetChanged();
			isReload = false;
		}
		initData();
	}

	/**
	 * Always empties the selection. The main activity's bottom bar is hidden while the file panel
	 * is shown, and shown again when it hides.
	 */
	public void showSelectedView(boolean isShow) {
		isSelectMode = isShow;
		mSelectedList.clear();

		if (isShow) {
			mTitleBackLayout.showSelectedView(true);
			mainActivity.setBottomView(View.GONE);
			mFileManagePanel.setVisibility(View.VISIBLE);
			mFileManagePanel.showPanel(true);
		} else {
			mainActivity.setBottomView(View.VISIBLE);
			mFileManagePanel.setVisibility(View.GONE);
			mFileManagePanel.hidePanel(true,false);
		}
		mAdapter.setSelectMode(isShow);
	}
}
