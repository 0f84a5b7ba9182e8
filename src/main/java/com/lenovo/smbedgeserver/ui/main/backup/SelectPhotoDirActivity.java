/*
 * Lists local folders of one media kind (pictures, videos, audio or documents, chosen by the
 * "backupType" extra, default 1) and lets the user switch automatic backup on or off for each
 * folder. On start, the backup paths already saved for the current user and device are loaded into
 * mBackupPathList. Folders then come from MediaStoreHelper, or from LocalDocSortTask for
 * documents, and are placed into directories. The adapter reads both lists to draw each switch. A
 * toggle writes or deletes a BackupFile row and tells OneSpaceService to start or stop backing up
 * that folder. When the database step fails, the path list is restored and the adapter redrawn, so
 * the switch goes back to its old state.
 */
package com.lenovo.smbedgeserver.ui.main.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.db.bean.BackupFile;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.adapter.PhotoDirAdapter;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.phone.LocalDocSortTask;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.model.phone.PhotoDirectory;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.utils.MediaStoreHelper;
import com.lenovo.smbedgeserver.widget.EmptyLayout;
import com.lenovo.smbedgeserver.widget.RecyclerLinearLayoutManager;
import com.lenovo.smbedgeserver.widget.SwitchButton;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description : 图片备份目录选择
 */
public class SelectPhotoDirActivity extends MyBaseActivity {
    private static final String TAG = SelectPhotoDirActivity.class.getSimpleName();
    private OneSpaceService mBackupService;
    /**
     * Both lists are handed to the adapter once, in initAdapter. They must be changed in place and
     * followed by notifyDataSetChanged for the adapter to see the change.
     */
    private final List<PhotoDirectory> directories = new ArrayList<>();
    private PhotoDirAdapter mAdapter;
    private final ArrayList<String> mBackupPathList = new ArrayList<>();
    private LoginSession mLoginSession;
    private RecyclerView dirListView;
    private EmptyLayout mEmptyLayout;
    /**
     * Values 1 to 4 select pictures, video, audio and documents. With any other value, every
     * switch in this class falls through: the picture rows are loaded, no title or empty image is
     * set, and a toggle writes the database without calling the service.
     */
    private int backupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_select_dir);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        mBackupService = MyApplication.getService();
        Intent intent = getIntent();
        if (intent != null) {
            backupType = intent.getIntExtra("backupType", 1);
        }
        showLoading(R.string.loading);
        initViews();
        // When a token refresh is needed, loading waits 2000 ms before reading the session and the
        // database. Otherwise it starts at once.
        if (isNeedRefreshToken()) {
            new Handler().postDelayed(this::getPhotoDir, 2000);
        } else {
            getPhotoDir();
        }
    }

    private void initEmptyLayout() {
        mEmptyLayout = (EmptyLayout) $(R.id.layout_empty, View.GONE);
        switch (backupType) {
            case 1:   //图片
                mEmptyLayout.setEmptyImage(R.drawable.empty_pic);
                break;
            case 2:   //视频
                mEmptyLayout.setEmptyImage(R.drawable.empty_video);
                break;
            case 3:   //音频
                mEmptyLayout.setEmptyImage(R.drawable.empty_audio);
                break;
            case 4:   //文档
                mEmptyLayout.setEmptyImage(R.drawable.empty_doc);
                break;
        }
    }

    private void initTitleLayout() {
        TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
        titleLayout.setLeftTextVisible(false);
        titleLayout.setOnClickBack(this);
        switch (backupType) {
            case 1:   //图片
                titleLayout.setTitle(R.string.txt_select_photo_backup_dir);
                break;
            case 2:   //视频
                titleLayout.setTitle(R.string.txt_select_video_backup_dir);
                break;
            case 3:   //音频
                titleLayout.setTitle(R.string.txt_select_audio_backup_dir);
                break;
            case 4:   //文档
                titleLayout.setTitle(R.string.txt_select_doc_backup_dir);
                break;
        }
    }


    private void initViews() {
        initTitleLayout();
        initEmptyLayout();
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new PhotoDirAdapter(SelectPhotoDirActivity.this, directories, mBackupPathList, true);
        dirListView = (RecyclerView) $(R.id.listview_photo_dir);
        dirListView.setLayoutManager(new RecyclerLinearLayoutManager(SelectPhotoDirActivity.this));
        dirListView.setAdapter(mAdapter);
        mAdapter.addChildClickViewIds(R.id.btn_state);
        // Only the switch inside a row is a click target. The row itself does nothing.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.btn_state) {
                SwitchButton switchButton = (SwitchButton) view;
                String coverPath = directories.get(position).getCoverPath();
                // The folder is the cover path cut at its last "/". For example,
                // "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera". That folder string is
                // the key stored in the database and in mBackupPathList.
                String dir = coverPath.substring(0, coverPath.lastIndexOf("/"));
                if (switchButton.isChecked()) {  //开启
                    showLoadingUi(true);
                    // The path list is updated before the database call so that it matches the
                    // switch. addBackupFile and deleteBackupFile undo this change if their
                    // database step fails.
                    mBackupPathList.add(dir);
                    addBackupFile(dir);
                } else if (!switchButton.isChecked()) { //关闭
                    showLoadingUi(false);
                    mBackupPathList.remove(dir);
                    deleteBackupFile(dir);
                }
            }
        });

    }

    /**
     * Inserts a row with a null id, letting the DAO assign it. An id above 0 counts as success,
     * and the service is then told to back up the folder. For pictures that call runs on a new
     * thread, while the other kinds call the service on the UI thread. On failure the path is
     * removed again and the list redrawn, which turns the switch back off.
     */
    private void addBackupFile(final String path) {
        // The uid goes through intValue before being widened to long. deleteBackupFile and
        // getPhotoDir convert it the same way, so the stored keys match the lookup keys.
        long uid = mLoginSession.getUserInfo().getUid().intValue();
        String sn = mLoginSession.getDevice().getSn();
        BackupFile file = new BackupFile(null, uid, sn, path, true, backupType, 2, 0L, 0L);
        long id = BackupFileDao.insertBackupFile(file);
        switch (backupType) {
            case 1:   //图片
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile picture success");
                    file.setId(id);
                    new Thread(() -> mBackupService.addBackupAlbum(path)).start();
                } else {
                    mBackupPathList.remove(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 2:   //视频
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile video success");
                    file.setId(id);
                    mBackupService.addBackupVideo(path);
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile video failed path is " + path);
                    mBackupPathList.remove(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 3:   //音频
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile audio success");
                    file.setId(id);
                    mBackupService.addBackupAudio(path);
                } else {
                    mBackupPathList.remove(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 4:   //文档
                if (id > 0) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "addBackupFile doc success");
                    file.setId(id);
                    mBackupService.addBackupDoc(path);
                } else {
                    mBackupPathList.remove(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
        // The loading indicator is cleared on both success and failure.
        refreshListDelayed();
    }

    /**
     * The DAO returns the removed row, or null when nothing was removed. On success the service
     * stops backing up that row, and transfer history for the folder and the media's server type
     * name is deleted. On null the path is re-added, which turns the switch back on.
     */
    private void deleteBackupFile(String path) {
        String sn = LoginManage.getInstance().getLoginSession().getDevice().getSn();
        long uid = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
        BackupFile file = BackupFileDao.deleteBackupFile(uid, sn, path, backupType);
        switch (backupType) {
            case 1:   //图片
                if (file != null) {
                    mBackupService.stopBackupAlbum(file);
                    TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.PICTURE));
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: success");
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: failed");
                    mBackupPathList.add(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 2:   //视频
                if (file != null) {
                    mBackupService.stopBackupVideo(file);
                    TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.VIDEO));
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: success");
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: failed");
                    mBackupPathList.add(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 3:   //音频
                if (file != null) {
                    mBackupService.stopBackupAudio(file);
                    TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.AUDIO));
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: success");
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: failed");
                    mBackupPathList.add(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 4:   //文档
                if (file != null) {
                    mBackupService.stopBackupDoc(file);
                    TransferHistoryDao.deleteBackup(uid, sn, path, OneFileType.getServerTypeName(OneFileType.DOC));
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: success");
                } else {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "deleteBackupFile: failed");
                    mBackupPathList.add(path);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
        refreshListDelayed();
    }

    /**
     * Rebuilds mBackupPathList from the database each time it runs, so switches show the saved
     * state for the current user and device.
     */
    private void getPhotoDir() {
        mBackupPathList.clear();
        ArrayList allPhotoDirList = new ArrayList<>();
        LoginSession session = LoginManage.getInstance().getLoginSession();
        long uid = session.getUserInfo().getUid().intValue();
        String sn = session.getDevice().getSn();
        // Picture rows are read first. For the other three kinds that list is cleared and replaced
        // with rows of the matching type.
        List<BackupFile> backupFiles = BackupFileDao.all(uid, sn, 1);
        switch (backupType) {
            case 1:   //图片
                break;
            case 2:   //视频
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 2);
                break;
            case 3:   //音频
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 3);
                break;
            case 4:   //文档
                backupFiles.clear();
                backupFiles = BackupFileDao.all(uid, sn, 4);
                break;
        }
        for (BackupFile file : backupFiles) {
            mBackupPathList.add(file.getPath());
        }
        Collections.sort(allPhotoDirList);
        // Documents are found by LocalDocSortTask. Every other kind goes to MediaStoreHelper, with
        // GIFs excluded and the backup type passed along.
        if (backupType == 4) {
            getDocFileList();
        } else {
            Bundle args = new Bundle();
            args.putBoolean("SHOW_GIF", false);
            args.putInt("backupType", backupType);
            // Results replace directories in place. The list is then redrawn, loading is
            // dismissed, and an empty result swaps the list for the empty layout.
            MediaStoreHelper.getPhotoDirs(this, args, photoDirectories -> {
                directories.clear();
                directories.addAll(photoDirectories);
                mAdapter.notifyDataSetChanged();
                dismissLoading();
                if (EmptyUtils.isEmpty(directories)) {
                    dirListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    dirListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Runs the document scan with the same completion steps as the media path: replace
     * directories, redraw, and choose between the list and the empty layout.
     */
    private void getDocFileList() {
        LocalDocSortTask docSortTask = new LocalDocSortTask(this, LocalFileType.DOC, new LocalDocSortTask.onLocalSortListener() {
            @Override
            public void onStart(LocalFileType localFileType) {
                showLoading(R.string.loading, true);
            }

            @Override
            public void onComplete(LocalFileType localFileType, List<PhotoDirectory> dataMap) {
                dismissLoading();
                directories.clear();
                directories.addAll(dataMap);
                mAdapter.notifyDataSetChanged();
                if (EmptyUtils.isEmpty(directories)) {
                    dirListView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    dirListView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        });
        docSortTask.execute(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only hides the loading indicator, 200 ms after the call. The list itself is not reloaded
     * here.
     */
    private void refreshListDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(this::dismissLoading, 200);
    }

    /**
     * The message depends on the direction of the toggle: true shows the opening text, false shows
     * the closing text.
     */
    private void showLoadingUi(final boolean isOpen) {
        runOnUiThread(() -> {
            if (isOpen) {
                showLoading(R.string.tip_opening_plugin);
            } else {
                showLoading(R.string.tip_closing_plugin);
            }
        });
    }
}
