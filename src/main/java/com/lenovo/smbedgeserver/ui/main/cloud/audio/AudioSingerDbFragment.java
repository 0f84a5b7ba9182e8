/*
 * Shows the artists in the audio library of the backup selected in the hosting AudioDbActivity,
 * and opens a detail screen when a row is tapped. onResume starts a load only while the list is
 * empty, and pulling the header reloads it. getSingerList sends one request through
 * AudioTypeListOneDeviceApi with stype "artist" and the activity's backup uuid. Success, a null
 * session and most failures end in notifyRefreshComplete, which picks the empty view or the list
 * and stops the indicators. Retries are queued on mHandler, and onDestroyView clears them.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.adapter.AudioTypeListAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.AudioTypeListOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.AudioDbType;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalFooterView;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;

public class AudioSingerDbFragment extends Fragment {
    private LoginSession mLoginSession = null;
    /**
     * Set by casting getActivity() in onCreateView, so the fragment must be hosted by
     * AudioDbActivity. It supplies view lookup, the loading dialog, token state and
     * mCurBackupUuid.
     */
    private AudioDbActivity mAudioDbActivity;

    private PullRefreshLayout mPullRefreshLayout;
    private EmptyLayout mEmptyLayout;
    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private AudioTypeListAdapter mAdapter;

    /**
     * The adapter is built over this same list object, so results replace its contents in place
     * and click positions index straight into it.
     */
    private final ArrayList<AudioDbType> mAudioDbTypeList = new ArrayList<>();
    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_db_all, container, false);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mAudioDbActivity = (AudioDbActivity) getActivity();

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        mPullRefreshLayout = (PullRefreshLayout) mAudioDbActivity.$(view, R.id.layout_recycler_view, View.VISIBLE);

        mRefreshHeaderView = (NormalHeaderView) mAudioDbActivity.$(view, R.id.pull_refresh_header);
        // The request starts 350 ms after the pull, on the header view's own queue rather than
        // mHandler.
        mRefreshHeaderView.setOnRefreshListener(baseRefreshView -> baseRefreshView.postDelayed(this::getSingerList, 350));
        mRefreshFooterView = (NormalFooterView) mAudioDbActivity.$(view, R.id.pull_load_more_footer);
        // The whole list arrives in one request, so load-more has nothing to fetch. It only
        // reports that everything is loaded and stops the footer after 350 ms.
        mRefreshFooterView.setOnLoadListener(baseLoadView -> baseLoadView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        mEmptyLayout = (EmptyLayout) mAudioDbActivity.$(view, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        // Hidden until a load finishes, when notifyRefreshComplete decides between this view and
        // the list.
        mEmptyLayout.setVisibility(View.GONE);

        initAdapter(view);
    }

    private void initAdapter(View view) {
        mAdapter = new AudioTypeListAdapter(mAudioDbActivity, mAudioDbTypeList);
        mAdapter.setIsArtist(true);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.addChildClickViewIds(R.id.ibtn_select);

        RecyclerView recyclerView = (RecyclerView) mAudioDbActivity.$(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mAudioDbActivity));
        recyclerView.setAdapter(mAdapter);
    }

    private final OnItemClickListener mFileItemClickListener = (BaseQuickAdapter<?, ?> adapter, View view, int position) -> {
        // The row position maps directly to the list entry. The artist, album, backup uuid and the
        // artist flag go to the detail screen.
        AudioDbType audioDbType = mAudioDbTypeList.get(position);
        Intent intent = new Intent(mAudioDbActivity, AudioDbDetailActivity.class);
        intent.putExtra("artistName", audioDbType.getArtist());
        intent.putExtra("albumName", audioDbType.getAlbumName());
        intent.putExtra("uuid", mAudioDbActivity.mCurBackupUuid);
        intent.putExtra("isArtist", true);

        startActivity(intent);
    };

    protected void getSingerList() {
        // While a token refresh is pending, nothing is sent and the call retries every 2000 ms.
        // The loop stops when the refresh ends or onDestroyView clears the handler.
        if (mAudioDbActivity.isNeedRefreshToken()) {
            mHandler.postDelayed(this::getSingerList, 2000);
            return;
        }
        // The session is read again on every call because a token refresh may have replaced it. A
        // null session stops the loading dialog and refresh header and returns before any request,
        // leaving the list as it is.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            notifyRefreshComplete();
            return;
        }

        AudioTypeListOneDeviceApi api = new AudioTypeListOneDeviceApi(mLoginSession);
        api.setOnAudioTypeListListener(new AudioTypeListOneDeviceApi.OnAudioTypeListListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<AudioDbType> dataList) {
                // Clearing and refilling keeps the object the adapter holds. An empty result makes
                // notifyRefreshComplete show the empty view.
                mAudioDbTypeList.clear();
                mAudioDbTypeList.addAll(dataList);
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                // If the view is gone or the activity is finishing, it returns before any dialog,
                // toast or retry, and the indicators are left as they are.
                if (getView() == null || mAudioDbActivity.isFinishing()) {
                    return;
                }
                switch (errorNo) {
                    // token expired: refresh it and retry
                    case -40001:
                        TokenManage.getInstance().refreshToken();
                        mHandler.postDelayed(() -> getSingerList(), 2000);
                        break;
                    // These two codes show a dialog that only its button can close.
                    case 5001:
                    case 5004:
                        new LenovoDialog.Builder(mAudioDbActivity)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog, which) -> dialog.dismiss())
                                .show();
                        break;
                    default:
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                        break;
                }

                // A failure keeps the previous list. For -40001 the indicators stop now, although
                // a retry is already scheduled 2 s later.
                notifyRefreshComplete();
            }
        });

        api.setStype("artist");
        api.setUuid(mAudioDbActivity.mCurBackupUuid);
        api.list();
    }

    private void notifyRefreshComplete() {
        // Example: a failed first load leaves the list empty, so the empty view shows and the list
        // layout hides. A later load that returns 3 artists swaps them back.
        if (mAudioDbTypeList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Stops the loading dialog and both pull indicators, whichever one started the load,
        // before redrawing the adapter.
        mAudioDbActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops queued retries so getSingerList cannot run against views from a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown. Returning from the detail screen with 12 artists
        // listed sends no request, and a pull is needed to reload.
        if (mAudioDbTypeList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getSingerList();
        }
    }
}
