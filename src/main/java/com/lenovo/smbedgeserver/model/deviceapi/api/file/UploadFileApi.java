/*
 * Uploads one local file to a device through its HTTP file API and keeps the transfer element's
 * state, progress and history records up to date. upload() can first ask the server whether the
 * file or its thumbnail already exists. doHttpUpload() then sends 2 MB blocks, resuming from the
 * saved offset or length and retrying failed blocks with a backoff. It stops when stopUpload()
 * sets the shared interrupt flag. Once all bytes are sent, pictures go through compressImage() and
 * videos through videoThumb(), both ending in uploadThumb(), while other files complete directly.
 * updateDb() records progress, and with isComplete true it calls complete(), which reports timing
 * to analytics and notifies the listener.
 */
package com.lenovo.smbedgeserver.model.deviceapi.api.file;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.smbedgeserver.db.bean.TransferHistory;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.http.RequestBody;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.smbedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.smbedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.smbedgeserver.model.transfer.TransferException;
import com.lenovo.smbedgeserver.model.transfer.TransferState;
import com.lenovo.smbedgeserver.model.transfer.UploadElement;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FileUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;
import com.lenovo.smbedgeserver.widget.luban.Luban;
import com.lenovo.smbedgeserver.widget.luban.OnCompressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Upload file api.
 */
public class UploadFileApi extends BaseOneDeviceApi {

    private static final String TAG = "UploadFileApi";

    /**
     * Number of accepted blocks skipped between progress writes. With sqlTimes starting at 0, the
     * history is written at block 0 and then at blocks 5, 10, 15 and so on, plus the last block.
     */
    private static final int UPDATE_SQL_TIMES = 4;

    private final UploadElement uploadElement;
    /**
     * Set at the start of upload() and read by complete() to report the elapsed time to analytics.
     */
    private long startTimeInMillis;

    /**
     * Set by stopUpload() from another thread. It is volatile so the block loop sees it at its
     * next check and ends in state PAUSE instead of FAILED.
     */
    private volatile boolean isInterrupt = false;
    /**
     * Starts as the source name in upload() and can gain a "-size" suffix for WeChat paths. It is
     * replaced by the name the server returns after each accepted block, and that name later names
     * the thumbnail.
     */
    private String uploadFileName = null;
    /**
     * Counts blocks accepted since the last progress write; it is reset to 0 whenever a write
     * happens in the block loop.
     */
    private int sqlTimes = 0;

    /**
     * 2M
     */
    private static final long HTTP_BLOCK_SIZE = 2 * 1024 * 1024;
    /**
     * The constant HTTP_UPLOAD_RETRY_TIMES.
     */
    private static final int HTTP_UPLOAD_RETRY_TIMES = 10;

    /**
     * Receives start, progress and completion callbacks. doHttpUpload calls onTransmission without
     * a null check, so a listener must be set before upload() whenever data is actually sent.
     */
    private OnTransferFileListener<UploadElement> listener;
    /**
     * Swapped for the current session from LoginManage at every block, so uploadThumb later uses
     * the latest session and port.
     */
    private LoginSession loginSession;


    /**
     * Instantiates a new Upload file api.
     *
     * @param loginSession the login session
     * @param uploadElement the upload element
     */
    public UploadFileApi(LoginSession loginSession, UploadElement uploadElement) {
        // The session goes to the base class and is also kept here, because the block loop
        // replaces it with the current one.
        super(loginSession);
        this.loginSession = loginSession;
        this.uploadElement = uploadElement;
    }

    /**
     * 判断文件是否已经存在，需要调用Attributes（包含属性）接口，会引起时间消耗。
     * @return 1 存在，-1 存在但大小不同，0 不存在或无法判断
     */
    private int checkExist(String path, long fileSize) {
        // Sends the "attributes" command for the remote path as a synchronous "manage" request. A
        // false result, a missing field or any exception, such as a network error, falls through
        // to 0, so callers upload whenever existence cannot be shown.
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "attributes");
        params.put("path", path);
        try {
            String responseUrl = genOneDeviceApiUrl("/oneapi/v1/file");
            params.put("path", path);
            String response = (String) httpUtils.postSync(responseUrl, new RequestBody("manage", session, params));
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("result")) {
                // Safebox paths give 0 even when the server finds them. Other found paths give -1
                // only when the sizes differ and the path does not start with "thumb", since for
                // pictures and videos the caller checks the thumbnail while passing the original
                // file's size.
                if (path.startsWith("safebox\\")) {
                    //无法判断加密保险箱是否存在
                    return 0;
                }
                //缩略图不需要判断大小
                if (object.getJSONObject("data").getLong("size") != fileSize
                        && !path.startsWith("thumb")) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "****Upload file exist on server， but size is not same ");
                    return -1;
                }
                LogUtils.p(EliLogLevel.DEBUG, TAG, "****Upload file exist on server: " + path);
                return 1;
            }
        } catch (Exception e) {
            LogUtils.p(EliLogLevel.DEBUG, TAG, "****Upload file not exist on server: " + path);
        }
        return 0;
    }

    /**
     * Does nothing without a listener. Otherwise it sends the time since upload() began to
     * analytics and then calls onComplete. Math.abs keeps the reported time non-negative if the
     * clock moved backwards.
     */
    private void complete() {
        if (listener != null) {
            long time = Math.abs(Calendar.getInstance().getTimeInMillis() - startTimeInMillis);
            ParamMap param = new ParamMap();
            param.put(1, "time", String.valueOf(time));
            AnalyticsTracker.getInstance().trackEvent("task", "upload_time", param);
            listener.onComplete(url, uploadElement);
        }
    }

    /**
     * Builds a thumbnail for a picture after its data is on the server. Files below
     * Constants.KB_100 or at or above Constants.MB_20 get no thumbnail and are completed at once
     * through updateDb(true).
     */
    private void compressImage() {

        final long size = uploadElement.getSize();
        if (size < Constants.KB_100 || size >= Constants.MB_20) {
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }
        // Compression output goes to the app's external cache directory. If that directory is
        // unavailable, the exception from getPath lands in the catch below and the element is
        // marked FAILED.
        try {
            File outFile = context.getExternalCacheDir();
            // The filter keeps empty paths and GIF files out of compression. On success the
            // compressed file is sent as the thumbnail, and that upload is what finally marks the
            // element complete.
            Luban.with(context)
                    .load(uploadElement.getFile())
                    .ignoreBy(100)
                    .setTargetDir(outFile.getPath())
                    .filter(path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                        }

                        @Override
                        public void onSuccess(File file) {
                            // 压缩成功后上传压缩后的图片作为缩略图
                            uploadThumb(file, uploadElement.isOverwrite(), 0);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 当压缩过程出现问题时调用
                            LogUtils.p(EliLogLevel.ERROR, TAG, "image compress failed ...");
                            // A compression error fails the element and notifies the listener,
                            // even though the file's data already reached the server.
                            uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
                            uploadElement.setState(TransferState.FAILED);
                            complete();
                        }
                    }).launch();    //启动压缩
        } catch (Exception e) {
            uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
            uploadElement.setState(TransferState.FAILED);
            complete();
        }

    }

    /**
     * Sends the file block by block and then either hands over to the thumbnail step or settles
     * the final state. When the local file is missing it returns with FAILED without calling
     * complete(), so only upload()'s own onComplete reports it.
     */
    private void doHttpUpload() {
        url = genOneDeviceApiUrl("/oneapi/v1/file/upload");
        uploadElement.setState(TransferState.START);
        String toPath = uploadElement.getToPath();
        String pid = uploadElement.getPid();
        String localFile = uploadElement.getSrcPath();
        File localFileHandle = new File(localFile);
        if (!localFileHandle.exists()) {
            LogUtils.p(EliLogLevel.ERROR, TAG, "upload file does not exist");
            uploadElement.setState(TransferState.FAILED);
            uploadElement.setException(TransferException.FILE_NOT_FOUND);
            return;
        }
        long fileSize = localFileHandle.length();
        long blockNum;

        // The block count rounds up: a 5 MB file gives ceil(2.5) = 3 blocks of 2 MB, 2 MB and 1
        // MB. An empty file still counts as one block.
        if (fileSize == 0) {
            blockNum = 1;
        } else {
            blockNum = (long) Math.ceil(fileSize / (double) HTTP_BLOCK_SIZE);
        }

        // When the saved length already equals the file's length, every byte was sent earlier, so
        // only the thumbnail step or completion remains.
        if (uploadElement.getFile().length() == uploadElement.getLength() && uploadElement.getFile().length() != 0) {
            if (FileUtils.isPictureFile(uploadElement.getSrcName())) {
                compressImage();
            } else if (FileUtils.isVideoFile(uploadElement.getSrcName())) {
                videoThumb();
            } else {
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);
            }
            return;
        }
        long length = 0;
        long index = 0;
        // Offset holds the index of the last block the server accepted, so resuming starts at the
        // next one: offset 3 gives index 4 and length 8 MB. Without an offset, a saved byte length
        // is rounded down to a block boundary. For example, 5 MB gives index 2 and length 4 MB, so
        // a partly sent block is sent again in full.
        if (uploadElement.getOffset() > 0) {
            index = uploadElement.getOffset() + 1;
            length = index * HTTP_BLOCK_SIZE;
            uploadElement.setLength(length);
        } else if (uploadElement.getLength() >= 0) {
            index = uploadElement.getLength() / HTTP_BLOCK_SIZE;
            length = index * HTTP_BLOCK_SIZE;
            uploadElement.setLength(length);
        }


        // Counts failures in a row. It sets the retry delay and the give-up limit, and it is reset
        // after every accepted block.
        int continueCompleteTimes = 0;
        for (; index < blockNum; index++) {
            long start = index * HTTP_BLOCK_SIZE;
            long uploadBeginTime = System.currentTimeMillis();
            // Session and port are read again for each block, and the URL is rebuilt from them, so
            // a changed login or port takes effect during a long upload.
            String session = (loginSession = LoginManage.getInstance().getLoginSession()).getSession();
            port = loginSession.getPort();

            url = genOneDeviceApiUrl("/oneapi/v1/file/upload");

            // offset is this block's byte position. Once the server has issued a pid, only offset
            // and pid are sent. The first request, or one after progress was reset, carries the
            // full file description.
            Map<String, String> params = new HashMap<>();
            params.put("offset", "" + length);
            if (!EmptyUtils.isEmpty(pid)) {
                params.put("pid", pid);
            } else {
                params.put("session", session);
                params.put("name", uploadFileName);
                params.put("todir", "" + toPath);
                params.put("size", "" + uploadElement.getSize());
                params.put("action", uploadElement.getUploadAction());
                params.put("client", "android");
                params.put("overwrite", uploadElement.isOverwrite() ? "1" : "0");
                uploadElement.setState(TransferState.START);
                // Pictures above Constants.KB_100 ask for a server-side thumbnail. Their cttime is
                // the photo date in seconds, falling back to the modification time divided by 1000
                // when no date is found.
                if (FileUtils.isPictureFile(uploadElement.getSrcName())) {
                    if (uploadElement.getSize() > Constants.KB_100) {
                        params.put("thumb", "max");
                    }
                    long date = FileUtils.getPhotoDate(uploadElement.getFile());
                    if (date == 0) {
                        date = uploadElement.getFile().lastModified()/1000;
                    }
                    params.put("cttime", "" + date);
                } else if (FileUtils.isVideoFile(uploadElement.getSrcName())) {
                    long duration = FileUtils.getVideoDuration(uploadElement.getSrcPath());
                    if (duration > 0) {
                        params.put("duration", "" + duration);
                    }
                    // Videos send cttime as File.lastModified returns it, in milliseconds.
                    params.put("cttime", "" + uploadElement.getFile().lastModified());
                }
            }
            long tmpLen = 0;
            try {
                if (isInterrupt) {
                    LogUtils.p(EliLogLevel.DEBUG, TAG, "End, file upload interrupt");
                    break;
                }
                // Reads up to HTTP_BLOCK_SIZE bytes starting at this block's byte position.
                byte[] data = FileUtils.getBlock(start, localFileHandle, (int) HTTP_BLOCK_SIZE);
                // A file that disappeared after the read counts as a failure, and the same block
                // is tried again after the backoff.
                if (!localFileHandle.exists()) {
                    continueCompleteTimes++;
                    uploadElement.setException(TransferException.FILE_NOT_FOUND);
                    continue;
                }
                // Index 0 set here becomes -1 in the finally block and 0 again after the loop
                // increment, so the upload restarts from the first block with a new pid.
                if (data == null && uploadElement.getSize() != 0) {
                    //读文件返回null时重置pid，offset，从头开始上传
                    uploadElement.setLength(0);
                    uploadElement.setPid("");
                    uploadElement.setOffset(0);
                    continueCompleteTimes++;
                    length = 0;
                    uploadElement.setException(TransferException.IO_EXCEPTION);
                    pid = "";
                    index = 0;
                    continue;
                }
                // If a stop arrives during the read, the block is not sent and the loop ends at
                // the interrupt check on the next pass.
                if (isInterrupt) {
                    continue;
                }
                // Progress is counted before the request so the listener shows the block in
                // flight. If the block fails, the finally block takes tmpLen off again.
                length += data.length;
                tmpLen = data.length;
                uploadElement.setLength(length);
                listener.onTransmission(url, uploadElement);
                String response = (String) httpUtils.uploadFile(url, params, uploadFileName, data);
                // An empty response is treated as a lost network. For backup and wechat actions
                // the counter is reset before the increment, so it stays at 1: these retry every 2
                // s without limit. Other actions give up at the eleventh failure in a row.
                if (EmptyUtils.isEmpty(response)) {
                    uploadElement.setException(TransferException.WIFI_UNAVAILABLE);
                    uploadElement.setOverwrite(true);
                    if (uploadElement.getUploadAction().equals("backup") || uploadElement.getUploadAction().equals("wechat")) {
                        continueCompleteTimes = 0;
                    }
                    continueCompleteTimes++;
                    continue;
                }
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("result")) {
                    listener.onTransmission(url, uploadElement);
                    // Speed is this block's bytes divided by the seconds it took; for example, 2
                    // MB in 0.5 s gives about 4 MB/s.
                    double uploadEndTime = (System.currentTimeMillis() - uploadBeginTime) / 1000.0;
                    uploadElement.setSpeed((long) (tmpLen / uploadEndTime));
                    continueCompleteTimes = 0;
                    JSONObject data2 = object.getJSONObject("data");
                    // Name, pid and temporary name come from each reply. Later requests and the
                    // thumbnail use this name, which can differ from the local one.
                    uploadFileName = data2.getString("name");
                    pid = data2.getString("pid");
                    String tmpFile = data2.getString("tmp_name");
                    uploadElement.setTmpName(tmpFile);
                    // Records this block's index as the last accepted one, which the resume step
                    // reads back on the next attempt.
                    uploadElement.setOffset(index);
                    uploadElement.setPid(pid);
                    // complete turns true when the counted bytes reach the element's size,
                    // normally at the last block. That case falls to the else branch and writes
                    // progress with isComplete false. The completed state is written later by the
                    // thumbnail step or by the direct completion.
                    boolean complete = uploadElement.getSize() == uploadElement.getLength();
                    if (sqlTimes < UPDATE_SQL_TIMES && !complete) {
                        if (index == 0) {
                            //第0块写入数据库
                            updateDb(complete);
                        } else {
                            sqlTimes++;
                        }
                    } else {
                        sqlTimes = 0;
                        updateDb(false);
                    }
                } else {
                    // Every server error counts as a failure. The current block is retried unless
                    // a case below resets progress to block 0.
                    JSONObject errorBody = object.getJSONObject("error");
                    int code = errorBody.getInt("code");
                    switch (code) {
                        case -42025://空间不足
                            // Out of space: every kind of transfer in the service is paused. This
                            // upload's progress and pid are cleared, so a later attempt starts a
                            // new upload from byte 0.
                            OneSpaceService service = MyApplication.getService();
                            if (service != null) {
                                service.pauseDownload();
                                service.pauseUpload();
                                service.pauseBackup();
                                service.pauseBackupVideo();
                                service.pauseBackupAudio();
                                service.pauseBackupWechat();
                                service.pauseBackupDoc();
                            }
                            uploadElement.setException(TransferException.SERVER_SPACE_INSUFFICIENT);
                            uploadElement.setLength(0);
                            uploadElement.setPid("");
                            uploadElement.setOffset(0);
                            pid = "";
                            index = 0;
                            length = 0;
                            break;
                        case -40001://token过期
                            // Token expired: the token is refreshed and the same block is sent
                            // again after the backoff.
                            TokenManage.getInstance().refreshToken();
                            break;
                        case -42010://创建临时文件或客户端写文件失败
                        case -42011:
                        case -42012:
                            // Temporary-file or write errors on the server clear progress and pid,
                            // and set overwrite for the restart from block 0.
                            uploadElement.setException(TransferException.IO_EXCEPTION);
                            uploadElement.setLength(0);
                            uploadElement.setPid("");
                            uploadElement.setOffset(0);
                            uploadElement.setOverwrite(true);
                            pid = "";
                            index = 0;
                            length = 0;
                            break;
                        default:
                            break;
                    }
                    continueCompleteTimes++;
                }
            } catch(JSONException jsonError) {
                // A reply without the expected JSON fields counts as an unknown failure. An
                // IllegalArgumentException below is counted as a network problem instead.
                jsonError.printStackTrace();
                uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
                continueCompleteTimes++;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                uploadElement.setException(TransferException.WIFI_UNAVAILABLE);
                continueCompleteTimes++;
            } finally {
                // 失败时重试当前块，重试前等待
                if (continueCompleteTimes > 0) {
                    // Stepping the index back makes the loop's increment land on the same block
                    // again. tmpLen is 0 when the failure came before a block was read, and after
                    // a reset length is already 0, so length is then left as it is.
                    index--;
                    if (length > 0) {
                        length -= tmpLen;
                    }
                    uploadElement.setLength(length);
                }
                // A paused upload has taken the failed block's bytes off above; it waits for no retry.
                if (!isInterrupt && continueCompleteTimes > 0) {
                    try {
                        // Network failures wait a fixed 2 s. Other failures back off with the
                        // square of the count: 1 gives 100 ms, 3 gives 900 ms and 10 gives 10 s.
                        if (uploadElement.getException().equals(TransferException.WIFI_UNAVAILABLE)) {
                            Thread.sleep(2000);
                        } else {
                            Thread.sleep(continueCompleteTimes * continueCompleteTimes * 100L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Eleven failures in a row end the loop. A stopped upload is left to end at the
                // interrupt check instead.
                if (!isInterrupt && continueCompleteTimes > HTTP_UPLOAD_RETRY_TIMES) {
                    break;
                }
            }

        }

        // With all bytes sent, a stop still wins and gives PAUSE. Otherwise the thumbnail step or
        // updateDb(true) marks completion and notifies the listener.
        if (length == fileSize) {
            if (isInterrupt) {
                uploadElement.setState(TransferState.PAUSE);
                complete();
                return;
            }
            if (FileUtils.isPictureFile(uploadElement.getSrcName())) {
                compressImage();
            } else if (FileUtils.isVideoFile(uploadElement.getSrcName())) {
                videoThumb();
            } else {
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);
            }
        } else {
            if (isInterrupt) {
                uploadElement.setState(TransferState.PAUSE);
            } else {
                // A counted length beyond the file size clears the saved progress, so the next
                // attempt starts from the first block.
                if (length > fileSize) {
                    uploadElement.setLength(0);
                    uploadElement.setPid("");
                    uploadElement.setOffset(0);
                }
                uploadElement.setState(TransferState.FAILED);
            }
            complete();
        }
    }

    /**
     * Records history only for the "upload" action and only with a session that has user info and
     * a device. Targets starting with "safebox\" go to the safebox table and all others to the
     * general history. For any action, isComplete true then calls complete(), which notifies the
     * listener.
     */
    private void updateDb(boolean isComplete) {
        if (uploadElement.getUploadAction().equalsIgnoreCase("upload")) {
            LoginSession session = LoginManage.getInstance().getLoginSession();
            if (session != null && session.getUserInfo() != null && session.getDevice() != null) {
                long uid = session.getUserInfo().getUid();
                String sn = session.getDevice().getSn();
                long offset = uploadElement.getOffset();
                String pid = uploadElement.getPid();
                if (uploadElement.getToPath().startsWith("safebox\\")) {
                    List<SafeBoxTrans> histories;
                    // An offset above 1 looks the record up by pid. Offset 0 or 1 looks it up by
                    // source and target path instead.
                    if (offset > 1) {
                        histories = com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao.query(uid, sn, uploadElement.getPid(), false);
                    } else {
                        histories = com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao.query(uid, sn, uploadElement.getSrcPath(), uploadElement.getToPath(), false);
                    }
                    // With no match, a new record is inserted with the current length and pid.
                    // With a match, only the first record is updated with length, pid, time and
                    // completion flag.
                    if (EmptyUtils.isEmpty(histories)) {
                        SafeBoxTrans history = new SafeBoxTrans(null,
                                uid,
                                sn,
                                SafeBoxTransferDao.getTransferType(false),
                                uploadElement.getSrcName(),
                                uploadElement.getSrcPath(),
                                uploadElement.getToPath(),
                                uploadElement.getSize(),
                                uploadElement.getLength(), 0L,
                                System.currentTimeMillis(), isComplete);
                        history.setPid(pid);
                        SafeBoxTransferDao.insert(history);
                    } else {
                        SafeBoxTrans history = histories.get(0);
                        history.setLength(uploadElement.getLength());
                        history.setPid(pid);
                        history.setTime(System.currentTimeMillis());
                        history.setIsComplete(isComplete);
                        SafeBoxTransferDao.update(history);
                    }
                } else {
                    List<TransferHistory> histories;
                    if (offset > 1) {
                        histories = TransferHistoryDao.query(uid, sn, uploadElement.getPid(), false);
                    } else {
                        histories = TransferHistoryDao.query(uid, sn, uploadElement.getSrcPath(), uploadElement.getToPath(), false);
                    }
                    if (EmptyUtils.isEmpty(histories)) {

                        TransferHistory history = new TransferHistory(null,
                                uid,
                                sn,
                                TransferHistoryDao.getTransferType(false),
                                uploadElement.getSrcName(),
                                uploadElement.getSrcPath(),
                                uploadElement.getToPath(),
                                uploadElement.getSize(),
                                uploadElement.getLength(), 0L,
                                System.currentTimeMillis(), isComplete, false);
                        history.setPid(pid);
                        TransferHistoryDao.insert(history);
                    } else {
                        TransferHistory history = histories.get(0);
                        history.setLength(uploadElement.getLength());
                        history.setPid(pid);
                        history.setTime(System.currentTimeMillis());
                        history.setIsComplete(isComplete);
                        // Completed general-history records also get status 2.
                        if (isComplete) {
                            history.setStatus(2);
                        }

                        TransferHistoryDao.update(history);
                    }
                }
            }

        }
        if (isComplete) {
            complete();
        }
    }

    /**
     * Sends a thumbnail image named ".tb_<name>.jpg" into the target folder, the name pattern that
     * upload() checks under "thumb\" before uploading. An empty target path skips the thumbnail
     * and notifies the listener without changing state.
     */
    private void uploadThumb(final File file, boolean overwrite, final int retry) {
        String session = loginSession.getSession();
        String remoteFile = uploadElement.getToPath();
        port = loginSession.getPort();
        if (EmptyUtils.isEmpty(remoteFile)) {
            complete();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("session", session);
        params.put("todir", remoteFile);
        params.put("overwrite", overwrite);
        params.put("offset", 0);
        params.put("size", file.length());
        params.put("name", ".tb_" + uploadFileName + ".jpg");
        params.put("file", file);
        String url = genOneDeviceApiUrl("/oneapi/v1/file/uploadthumb");
        httpUtils.uploadFile(url, params, new OnHttpListener() {
            @Override
            public void onSuccess(Object result) {
                // Success marks the element COMPLETE, and updateDb(true) notifies the listener.
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);
                //上传的缩略图就是源文件时不要删除
                if (!uploadElement.getSrcPath().equals(file.getAbsolutePath())) {
                    new DeleteFileApi().delete(file);
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // A failure sleeps 2 s inside the callback and calls this method again, for at
                // most HTTP_UPLOAD_RETRY_TIMES extra tries, which is 11 attempts in total. After
                // the last one, the state is decided by file type and the listener is notified.
                if (retry < HTTP_UPLOAD_RETRY_TIMES) {
                    try {
                        Thread.sleep(2000);
                        uploadThumb(file, overwrite, retry + 1);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    //视频文件 也认为成功
                    if (FileUtils.isVideoFile(uploadElement.getSrcName())) {
                        uploadElement.setState(TransferState.COMPLETE);
                    } else {
                        uploadElement.setState(TransferState.FAILED);
                    }
                    complete();
                }
            }
        });
    }

    /**
     * Grabs one frame of the local video, writes it as a JPEG into the external cache and sends it
     * as the thumbnail. A failed setDataSource is only logged, and the duration read that follows
     * decides what happens next. Missing duration metadata or no cache directory means no
     * thumbnail, and the element is completed directly.
     */
    private void videoThumb() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(uploadElement.getSrcPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (EmptyUtils.isEmpty(duration)) {
            releaseRetriever(mmr);
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }
        // Duration metadata is in milliseconds; for example, 95000 gives 95 s.
        int durationInt = Integer.parseInt(duration);
        int second = durationInt / 1000;
        final File outFile = context.getExternalCacheDir();
        // The cache file takes the uploaded name with its extension replaced by .png, with
        // backslashes and ".." removed. Its content is JPEG despite the extension.
        String name = uploadFileName.substring(0, uploadFileName.lastIndexOf(".")) + ".png";
        name = name.replace("\\", "");
        name = name.replace("..", "");
        final File output = outFile != null ? new File(outFile.getAbsolutePath() + "/" + name) : null;
        if (output == null) {
            releaseRetriever(mmr);
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }
        if (output.exists()) {
            output.delete();
        }

        Bitmap frame;
        //从视频 30s 的位置获取截图，长度不够则从中间部分视频截取帧
        if (second > 30) {
            // getFrameAtTime takes microseconds, so 30 s is 30,000,000. A 20 s video is sampled at
            // 10 s.
            frame = mmr.getFrameAtTime(30 * 1000 * 1000);
        } else {
            frame = mmr.getFrameAtTime(second/2 * 1000 * 1000);
        }
        // The retriever is released as soon as the frame is in memory, before the file is written.
        releaseRetriever(mmr);
        try (FileOutputStream fs = new FileOutputStream(output)) {
            // If no frame was decoded or compression fails, no thumbnail is sent and the upload is
            // marked complete.
            if (frame != null) {
                // The stream is flushed and closed before uploadThumb reads the file back from the
                // cache.
                if (frame.compress(Bitmap.CompressFormat.JPEG, 40, fs)) {
                    fs.flush();
                    fs.close();
                    if (output.exists()) {
                        uploadThumb(output, uploadElement.isOverwrite(), 0);
                        return;
                    }
                }
            }
            fs.close();
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
        } catch (IOException ex) {
            ex.printStackTrace();
            // A write error fails the element, even though the video data itself was already sent.
            uploadElement.setException(TransferException.IO_EXCEPTION);
            uploadElement.setState(TransferState.FAILED);
            complete();
        }
    }
    /**
     * Errors from release are logged and ignored, so the completion steps that follow still run.
     */
    private void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnUploadFileListener(OnTransferFileListener<UploadElement> listener) {
        this.listener = listener;
    }

    /**
     * Stop upload.
     */
    public void stopUpload() {
        // Only sets the flag. A block request already under way still finishes, and the loop stops
        // at its next check, leaving the element in state PAUSE.
        isInterrupt = true;
        LogUtils.p(EliLogLevel.DEBUG, TAG, "Upload Stopped");
    }

    /**
     * Upload boolean.
     *
     * @return the boolean
     */
    public boolean upload() {
        // Runs the whole upload on the calling thread and returns true only when the element ends
        // COMPLETE. Document backups skip the existence check and always send the file.
        startTimeInMillis = Calendar.getInstance().getTimeInMillis();
        if (listener!=null) {
            listener.onStart(url, uploadElement);
        }
        uploadFileName = uploadElement.getSrcName();
        if (uploadElement.getUploadAction().equals("backup") && FileUtils.isDoc(uploadFileName)) {
            // 手机备份【文档】时不走秒传逻辑，直接进行上传
            doHttpUpload();
        } else {
            // With checking on, the target folder gets a trailing separator. The server is then
            // asked whether the file, or for pictures and videos its thumbnail, is already there.
            if (uploadElement.isCheck()) {
                String toPath = uploadElement.getToPath();
                if (!toPath.endsWith(File.separator)) {
                    toPath = toPath + File.separator;
                }
                uploadElement.setToPath(toPath);
                String check_path = toPath + uploadElement.getSrcName();
                if (FileUtils.isPictureOrVideo(uploadFileName)) {
                    check_path = "thumb\\" + toPath + ".tb_" + uploadElement.getSrcName() + ".jpg";
                }
                int exist = checkExist(check_path, uploadElement.getSize());
                switch (exist) {
                    case -1:
                        // -1 only acts for paths under the WeChat root. The size is added before
                        // the extension, so a.jpg of 2048 bytes becomes a-2048.jpg, and that name
                        // is checked again. If it is found, the element completes; otherwise the
                        // file is sent under the new name.
                        if (check_path.startsWith(Constants.getWechatRootPath())) {
                            int dot = uploadFileName.lastIndexOf(".");
                            if (dot > 0) {
                                String suffix = uploadFileName.substring(dot);
                                uploadFileName = uploadFileName.substring(0, dot) + "-" + uploadElement.getSize() + suffix;
                            } else {
                                uploadFileName += "-" + uploadElement.getSize();
                            }
                            int exist1 = checkExist(uploadElement.getToPath() + uploadFileName, uploadElement.getSize());
                            if (exist1 == 1) {
                                // 微信文件上传，如果已经存在则直接标记为上传完成状态
                                uploadElement.setState(TransferState.COMPLETE);
                                updateDb(true);
                            } else {
                                doHttpUpload();
                            }
                        }
                        break;
                    case 1:
                        // Found with a matching size: nothing is sent and the element completes.
                        uploadElement.setState(TransferState.COMPLETE);
                        updateDb(true);
                        break;
                    case 0:
                    default:
                        // 文件不存在时进行上传
                        doHttpUpload();
                        break;
                }
            } else {
                //否则直接上传，什么都不判断
                doHttpUpload();
            }
        }
        // The listener gets onComplete here for every outcome, including the early FAILED return
        // in doHttpUpload.
        if (listener != null) {
            listener.onComplete(url, uploadElement);
        }
        return uploadElement.getState() == TransferState.COMPLETE;
    }
}
