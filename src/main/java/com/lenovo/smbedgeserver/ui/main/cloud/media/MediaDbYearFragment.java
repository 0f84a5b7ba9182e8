/*
 * Shows the media timeline grouped into years for the file type taken from the hosting
 * MediaActivity. onCreateView reads the login session and the type, then builds the empty layout,
 * the year list and the pull-refresh header, and starts a fetch. onResume fetches again, and
 * pulling the header fetches after a 350 ms delay. Every fetch refills the shared mTimeList that
 * the adapter reads, then switches between the list and the empty layout. Tapping a year opens
 * MediaDbYearDetailActivity with that year's time string, the activity's current backup uuid and
 * the file type.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.TimeLineAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.TimelineOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.pullrefreshview.layout.PullRefreshLayout;
import com.lenovo.smbedgeserver.widget.refresh.NormalHeaderView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

public class MediaDbYearFragment extends Fragment {
    private static final String TAG = "MediaDbYearFragment";

    /**
     * Set in onCreateView. getTimeLine and the click handler read its mCurBackupUuid at call time,
     * so they follow whatever backup the activity holds at that moment.
     */
    private MediaActivity mMainActivity;

    private EmptyLayout mEmptyLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private NormalHeaderView mRefreshHeaderView;

    /**
     * The adapter is given this exact instance, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter drawing the old one.
     */
    private final ArrayList<TimeLineInfo> mTimeList = new ArrayList<>();
    /**
     * Replaced in onCreateView only when the host activity is non-null, and before initViews, so
     * the empty-layout text and the request both use the host's type.
     */
    private OneFileType mFileType = OneFileType.PICTURE;

    private LoginSession mLoginSession = null;
    private TimeLineAdapter mAdapter;

    private void initAdapter(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerLinearLayoutManager mLayoutManager = new RecyclerLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TimeLineAdapter(this.getContext(), mTimeList, mLoginSession);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes mTimeList directly, which matches adapter order because the adapter
            // wraps the same list.
            String filter = mTimeList.get(position).getTime();
            Intent intent = new Intent(getActivity(), MediaDbYearDetailActivity.class);
            intent.putExtra("yearTimeLine", filter);
            intent.putExtra("uuid", mMainActivity.mCurBackupUuid);
            intent.putExtra("type", mFileType);
            startActivity(intent);
        });
    }

    private void initEmptyLayout(View rootView) {
        mEmptyLayout = (EmptyLayout) mMainActivity.$(rootView, R.id.layout_empty, View.GONE);
        // Types other than VIDEO and PICTURE keep whatever text and image the layout already has.
        switch (mFileType) {
            case VIDEO:
                mEmptyLayout.setEmptyContent(R.string.txt_empty_video);
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
            case PICTURE:
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                mEmptyLayout.setEmptyContent(R.string.txt_empty_pic);
                break;
            default:
        }
    }

    private void initLoginSession() {
        try {
            // On an exception mLoginSession stays null, and that null is what the adapter and
            // TimelineOneDeviceApi receive.
            mLoginSession = LoginManage.getInstance().getLoginSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View rootView) {
        initEmptyLayout(rootView);
        //空白显示隐藏的布局，也需要 findView

        initAdapter(rootView);

        mPullRefreshLayout = (PullRefreshLayout) mMainActivity.$(rootView, R.id.layout_recycler_view, View.VISIBLE);
        mRefreshHeaderView = rootView.findViewById(R.id.pull_refresh_header);
        // The header spinner is stopped only by notifyRefreshComplete, which both the success and
        // the failure callbacks reach.
        mRefreshHeaderView.setOnRefreshListener(headerView -> headerView.postDelayed(this::getTimeLine, 350));
        // onResume also calls getTimeLine, so the first display of the fragment sends two
        // requests.
        getTimeLine();
    }

    /**
     * Shared end of both callbacks: it hides the loading UI, then shows exactly one of the list
     * and the empty layout, depending on mTimeList. After a failure the list keeps its previous
     * contents, so earlier years stay visible.
     */
    private void notifyRefreshComplete() {
        mMainActivity.dismissLoading();
        mRefreshHeaderView.stopRefresh();

        if (EmptyUtils.isEmpty(mTimeList)) {
            mPullRefreshLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getTimeLine();
    }

    /**
     * Each call builds a new API object and nothing cancels an earlier one, so overlapping
     * requests each overwrite mTimeList as they finish, and the last to answer wins.
     */
    void getTimeLine() {
        TimelineOneDeviceApi mTimeLineOneDeviceApi = new TimelineOneDeviceApi(mLoginSession);
        mTimeLineOneDeviceApi.setOnListener(new TimelineOneDeviceApi.OnListListener() {
            @Override
            public void onStart(String requestTag) {
            }

            @Override
            public void onSuccess(String requestTag, ArrayList<TimeLineInfo> timeLineInfos) {
                // The result replaces the list wholesale rather than merging, and it is written
                // before notifyRefreshComplete checks it for emptiness.
                mTimeList.clear();
                mTimeList.addAll(timeLineInfos);
                mAdapter.notifyDataSetChanged();
                notifyRefreshComplete();
            }

            @Override
            public void onFailure(String requestTag, int code, String msg) {
                notifyRefreshComplete();
                // The toast text comes from HttpErrorNo.getDeviceMsg, mapping the device error
                // code together with its message.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        // grouped by year; videos are ordered by cttime, everything else by sttime
        mTimeLineOneDeviceApi.list("year", OneFileType.getServerTypeName(mFileType), mMainActivity.mCurBackupUuid,
                mFileType.equals(OneFileType.VIDEO)?"cttime":"sttime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_media_db_year, null);
        // Must run before initViews, because initAdapter and getTimeLine pass mLoginSession on.
        initLoginSession();

        mMainActivity = ((MediaActivity) getActivity());
        if (mMainActivity != null) {
            mFileType = mMainActivity.getFileType();
        }
        initViews(view);

        return view;
    }
}
