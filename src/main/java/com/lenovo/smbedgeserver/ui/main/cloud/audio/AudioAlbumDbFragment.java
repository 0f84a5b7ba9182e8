/*
 * Shows the album list of an audio backup in a pull-to-refresh list and opens a detail screen when
 * an album is tapped. onCreateView wires the views and adapter, then onResume starts a load while
 * the list is empty. getAlbumList fetches albums for the activity's current backup uuid through
 * AudioTypeListOneDeviceApi. Results replace the shared mAudioDbTypeList in place, and
 * notifyRefreshComplete then switches between the empty and list views and stops the loading
 * indicators. Pending-token and token-refresh cases retry on mRetryHandler after 2000 ms, and
 * those retries are cancelled in onDestroyView.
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

import org.jetbrains.annotations.NotNull;

public class AudioAlbumDbFragment extends Fragment {
    /**
     * Host activity, set in onCreateView; it supplies the view lookup helper, the loading dialog,
     * token state and the current backup uuid.
     */
    private AudioDbActivity mAudioDbActivity;

    private NormalHeaderView mRefreshHeaderView;
    private NormalFooterView mRefreshFooterView;
    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;

    private LoginSession mLoginSession = null;
    /**
     * Posts delayed retries of getAlbumList; the no-argument constructor binds it to the looper of
     * the thread that builds the fragment.
     */
    private final Handler mRetryHandler = new Handler();
    /**
     * Backing list shared by reference with the adapter, so it is cleared and refilled in place
     * and never reassigned.
     */
    private final ArrayList<AudioDbType> mAudioDbTypeList = new ArrayList<>();
    private AudioTypeListAdapter mAdapter;

    private void initViews(View rootView) {
        mPullRefreshLayout = (PullRefreshLayout) mAudioDbActivity.$(rootView, R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = (NormalHeaderView) mAudioDbActivity.$(rootView, R.id.pull_refresh_header);
        // Pull-down reloads the whole list after a 350 ms delay.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(this::getAlbumList, 350));

        mRefreshFooterView = (NormalFooterView) mAudioDbActivity.$(rootView, R.id.pull_load_more_footer);
        // There is no paging: a load-more pull only shows the all-loaded toast and closes the
        // footer after 350 ms.
        mRefreshFooterView.setOnLoadListener(footerView -> footerView.postDelayed(() -> {
            ToastHelper.showToast(R.string.all_loaded);
            mRefreshFooterView.stopLoad();
        }, 350));

        mEmptyLayout = (EmptyLayout) mAudioDbActivity.$(rootView, R.id.layout_empty);
        mEmptyLayout.setEmptyContent(R.string.txt_empty_audio);
        mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
        // Hidden until the first result decides between the empty layout and the list.
        mEmptyLayout.setVisibility(View.GONE);

        initAdapter(rootView);
    }

    private void initAdapter(View rootView) {
        mAdapter = new AudioTypeListAdapter(mAudioDbActivity, mAudioDbTypeList);
        mAdapter.setIsArtist(false);
        mAdapter.setOnItemClickListener(mFileItemClickListener);
        mAdapter.addChildClickViewIds(R.id.ibtn_select);

        RecyclerView recyclerView = (RecyclerView) mAudioDbActivity.$(rootView, R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(mAudioDbActivity));
        recyclerView.setAdapter(mAdapter);
    }

    private final OnItemClickListener mFileItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int i) {
            // Position i indexes mAudioDbTypeList directly, which matches the adapter rows because
            // both hold the same list.
            AudioDbType audioDbType = mAudioDbTypeList.get(i);
            Intent intent = new Intent(mAudioDbActivity, AudioDbDetailActivity.class);
            intent.putExtra("artistName",audioDbType.getArtist());
            intent.putExtra("albumName",audioDbType.getAlbumName());
            intent.putExtra("uuid",mAudioDbActivity.mCurBackupUuid);
            intent.putExtra("isArtist",false);
            startActivity(intent);
        }
    };


    /**
     * 停止刷新
     */
    private void notifyRefreshComplete() {
        // An empty result, for example zero albums, shows the empty layout and hides the list; any
        // other result does the reverse.
        if (mAudioDbTypeList.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mPullRefreshLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mPullRefreshLayout.setVisibility(View.VISIBLE);
        }

        mAudioDbActivity.dismissLoading();
        mRefreshFooterView.stopLoad();
        mRefreshHeaderView.stopRefresh();
        // Needed because the list was changed in place rather than handed to the adapter anew.
        mAdapter.notifyDataSetChanged();
    }

    void getAlbumList() {
        // While the activity reports that a token refresh is pending, it checks again every 2000
        // ms and does not call the device.
        if (mAudioDbActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(this::getAlbumList, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session it stops the loading dialog and refresh header, then returns.
        if (mLoginSession == null) {
            notifyRefreshComplete();
            return;
        }

        AudioTypeListOneDeviceApi api = new AudioTypeListOneDeviceApi(mLoginSession);
        api.setOnAudioTypeListListener(new AudioTypeListOneDeviceApi.OnAudioTypeListListener() {
            @Override
            public void onStart(String taskId) {
            }

            @Override
            public void onSuccess(String taskId, ArrayList<AudioDbType> audioDbTypeList) {
                mAudioDbTypeList.clear();
                mAudioDbTypeList.addAll(audioDbTypeList);
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String taskId, int errCode, String errorMsg) {
                // Once the view is destroyed or the activity is finishing, it returns without
                // touching views or showing dialogs, so the indicators are left as they are.
                if (getView() == null || mAudioDbActivity.isFinishing()) {
                    return;
                }
                switch (errCode) {
                    // This code triggers a token refresh and a retry 2000 ms later; the current
                    // round is still closed by notifyRefreshComplete below.
                    case -40001:
                        TokenManage.getInstance().refreshToken();
                        mRetryHandler.postDelayed(AudioAlbumDbFragment.this::getAlbumList, 2000);
                        break;

                    case 5001:
                    case 5004:
                        new LenovoDialog.Builder(mAudioDbActivity)
                                .title(R.string.tips)
                                .content(R.string.request_connection_refused)
                                .neutral(R.string.know)
                                .setCancelable(false)
                                .setTouchCancelable(false)
                                .onNeutral((dialog1, which) -> dialog1.dismiss()).show();
                        break;

                    default:
                        // Any other code is turned into a device message by HttpErrorNo and shown
                        // as a toast.
                        ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errorMsg));
                }

                notifyRefreshComplete();
            }
        });
        // Asks for album_name grouping for the activity's current backup uuid; list() starts the
        // request, which reports back through the listener above.
        api.setStype("album_name");
        api.setUuid(mAudioDbActivity.mCurBackupUuid);
        api.list();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_media_db_all, container,false);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Must be set before initViews, which uses the activity's view lookup helper; the cast
        // assumes the host is AudioDbActivity.
        mAudioDbActivity = (AudioDbActivity) getActivity();

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops pending retries so getAlbumList cannot run after the views are destroyed.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so returning to a filled screen keeps its data,
        // while an empty result is requested again on each resume.
        if (mAudioDbTypeList.isEmpty()) {
            mAudioDbActivity.showLoading(R.string.loading, true);
            getAlbumList();
        }
    }
}
