/*
 * Builds the action-bar items for a file selection. Each call returns lists of shared static
 * FileManageItem instances and rewrites their disabled flags. Because every generate method
 * changes the same objects, a list returned earlier reflects whatever call ran last. The
 * OneFileType overload reads the login session for admin status and uid. It sorts the selection by
 * permission and by backup location, then sets flags by selection size and file type before
 * picking which items to return.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.model.phone.LocalFileType;
import com.lenovo.smbedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class FileManageItemGenerator {
    /**
     * Static fields initialize in textual order, so this counter must stay above the items that
     * post-increment it. OPT_DELETE takes 268435456 directly, and the rest run from 268435457 for
     * OPT_DELETE_RECENT up to 268435464 for OPT_RENAME.
     */
    private static int OPT_BASE_ID = 268435456 + 1;
    private static final FileManageItem OPT_DELETE = new FileManageItem(268435456, R.drawable.file_edit_icon_delete,
            R.drawable.file_edit_icon_delete, R.string.file_manage_delete, FileManageAction.DELETE);
    private static final FileManageItem OPT_DELETE_RECENT = new FileManageItem(OPT_BASE_ID++, R.drawable.clear_record_icon,
            R.drawable.clear_record_icon, R.string.clear_record, FileManageAction.DELETE_RECENT);
    private static final FileManageItem OPT_DOWNLOAD = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_download, R.drawable.file_edit_icon_download, R.string.file_manage_download, FileManageAction.DOWNLOAD);

    private static final FileManageItem OPT_SHARE = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_share, R.drawable.file_edit_icon_share, R.string.file_manage_share, FileManageAction.SHARE);

    private static final FileManageItem OPT_BOX_MOVE_IN = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_move, R.drawable.file_edit_icon_move, R.string.file_manage_move_in, FileManageAction.MOVE_IN);

    private static final FileManageItem OPT_BOX_MOVE_OUT = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_move_out,
            R.drawable.file_edit_move_out, R.string.file_manage_move_out, FileManageAction.MOVE_OUT);

    private static final FileManageItem OPT_MORE = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_more, R.drawable.file_edit_icon_more, R.string.file_manage_more, FileManageAction.MORE);
    private static final FileManageItem OPT_ATTR = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_attr, R.drawable.file_edit_icon_attr, R.string.file_manage_attr, FileManageAction.ATTR);
    private static final FileManageItem OPT_RENAME = new FileManageItem(OPT_BASE_ID++, R.drawable.file_edit_icon_rename, R.drawable.file_edit_icon_rename, R.string.file_manage_rename, FileManageAction.RENAME);


    /**
     * Returns download, delete, rename and attributes for PCSHARE, download, delete and move out
     * for SAFEBOX, and download, delete, move in and more for any other type. Download is enabled
     * whenever anything is selected.
     */
    public static ArrayList<FileManageItem> generate(OneFileType oneFileType, ArrayList<OneFile> selectedList) {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        boolean isAdmin = false;
        String loginUid = "";
        // Without a session the user counts as non-admin, so editing depends on the file uid check
        // alone.
        if(loginSession !=  null) {
            isAdmin = loginSession.isAdmin();
            loginUid = loginSession.getUserInfo().getUid().toString();
        }

        // Sets the baseline: everything off for an empty selection and on otherwise. The steps
        // below override particular items.
        if (EmptyUtils.isEmpty(selectedList)) { // 没有项选中
            OPT_DELETE.setDisable(true);
            OPT_DOWNLOAD.setDisable(true);
            OPT_SHARE.setDisable(true);
            OPT_BOX_MOVE_IN.setDisable(true);
            OPT_BOX_MOVE_OUT.setDisable(true);
            OPT_MORE.setDisable(true);
            OPT_ATTR.setDisable(true);
            OPT_RENAME.setDisable(true);
        } else {
            OPT_DELETE.setDisable(false);
            OPT_DOWNLOAD.setDisable(false);
            OPT_SHARE.setDisable(false);
            OPT_BOX_MOVE_IN.setDisable(false);
            OPT_BOX_MOVE_OUT.setDisable(false);
            OPT_MORE.setDisable(false);
            OPT_ATTR.setDisable(false);
            OPT_RENAME.setDisable(false);
        }
        final ArrayList<OneFile> pcList = new ArrayList<>();
        final ArrayList<OneFile> otherList = new ArrayList<>();
        pcList.clear();
        otherList.clear();
        final ArrayList<OneFile> fileListInBackup = new ArrayList<>();
        final ArrayList<OneFile> fileListNotInBackup = new ArrayList<>();
        fileListInBackup.clear();
        fileListNotInBackup.clear();
        // Files into pcList when public and the user is admin or owner. Files into
        // fileListInBackup when the path contains the backup path id.
        for (OneFile oneFile : selectedList) {
            if (oneFile.getFileArea() == 1) {
            } else if (oneFile.getFileArea() == 0) {
            }

            // 共享／私有文件的分类
            if (oneFile.isPublicFile() && (isAdmin || oneFile.getUid().equals(loginUid))) {
                pcList.add(oneFile);
            } else {
                otherList.add(oneFile);
            }

            // 选中的包含备份文件和不包含的文件
            if (oneFile.getPath().contains(Constants.getBackupPathId())) {
                fileListInBackup.add(oneFile);
            } else {
                fileListNotInBackup.add(oneFile);
            }
        }

        // More, attributes and rename need exactly one file. For example, PCSHARE with two files,
        // one public and owned by the user, keeps download and delete but disables rename and
        // attributes.
        if (selectedList.size() > 1) {
            OPT_MORE.setDisable(true);
            OPT_ATTR.setDisable(true);
            OPT_RENAME.setDisable(true);
        } else if (selectedList.size() == 1) {
            boolean isBusinessDisk = oneFileType.equals(OneFileType.PCSHARE);
            boolean hasOperationPermission = selectedList.get(0).isPublicFile() && (isAdmin || selectedList.get(0).getUid().equals(loginUid));
            boolean inFileBackup = selectedList.get(0).getPath().contains(Constants.getBackupPathId());
            OPT_MORE.setDisable(false);
            OPT_ATTR.setDisable(false);
            // Rename needs operation permission on PCSHARE; every other type needs the file inside
            // the backup path.
            OPT_RENAME.setDisable( !(isBusinessDisk ? hasOperationPermission : inFileBackup));
        }
        // On PCSHARE, delete needs at least one file the user may manage. Elsewhere, delete and
        // both move items need at least one selected file under the backup path.
        if (oneFileType.equals(OneFileType.PCSHARE)) {
            OPT_DELETE.setDisable(EmptyUtils.isEmpty(pcList));
        } else {
            if (EmptyUtils.isEmpty(fileListInBackup)) {
                OPT_DELETE.setDisable(true);
                OPT_BOX_MOVE_IN.setDisable(true);
                OPT_BOX_MOVE_OUT.setDisable(true);
            } else {
                OPT_DELETE.setDisable(false);
                OPT_BOX_MOVE_IN.setDisable(false);
                OPT_BOX_MOVE_OUT.setDisable(false);
            }
        }
        ArrayList<FileManageItem> actions = new ArrayList<>();
        if (oneFileType.equals(OneFileType.PCSHARE)) {
            actions.add(OPT_DOWNLOAD);
            actions.add(OPT_DELETE);
            actions.add(OPT_RENAME);
            actions.add(OPT_ATTR);
        } else {
            if (oneFileType.equals(OneFileType.SAFEBOX)) {
                actions.add(OPT_DOWNLOAD);
                actions.add(OPT_DELETE);
                actions.add(OPT_BOX_MOVE_OUT);
            } else {
                actions.add(OPT_DOWNLOAD);
                actions.add(OPT_DELETE);
                actions.add(OPT_BOX_MOVE_IN);
                actions.add(OPT_MORE);
            }
        }
        return actions;
    }

    /**
     * Handles phone-side files, where delete and share are enabled only when the selection is
     * non-empty.
     */
    public static ArrayList<FileManageItem> generate(LocalFileType localFileType, ArrayList<LocalFile> selectedList) {
        if (EmptyUtils.isEmpty(selectedList)) { // 没有项选中
            OPT_DELETE.setDisable(true);
            OPT_SHARE.setDisable(true);
        } else {
            OPT_DELETE.setDisable(false);
            OPT_SHARE.setDisable(false);
        }

        ArrayList<FileManageItem> actions = new ArrayList<>();
        actions.add(OPT_DELETE);
        actions.add(OPT_SHARE);
        return actions;
    }

    /**
     * Recent records have one clear-record action, enabled only for a non-empty selection.
     */
    public static ArrayList<FileManageItem> generate(ArrayList<MultipleRecent> selectList) {
        OPT_DELETE_RECENT.setDisable(EmptyUtils.isEmpty(selectList));

        ArrayList<FileManageItem> actions = new ArrayList<>();
        actions.add(OPT_DELETE_RECENT);
        return actions;
    }

    /**
     * Returns share alone for PRIVATE files and an empty list for other types. The delete and
     * share flags on the shared items are still rewritten.
     */
    public static ArrayList<FileManageItem> generateMore(LocalFileType localFileType, ArrayList<LocalFile> selectedList) {
        if (EmptyUtils.isEmpty(selectedList)) {
            OPT_DELETE.setDisable(true);
            OPT_SHARE.setDisable(true);
        } else {
            OPT_DELETE.setDisable(false);
            OPT_SHARE.setDisable(false);
        }
        ArrayList<FileManageItem> actions = new ArrayList<>();
        if (LocalFileType.PRIVATE.equals(localFileType)) {
            actions.add(OPT_SHARE);
        }
        return actions;
    }
}
