/*
 * Static helpers for a file-browsing app that format times and sizes, sort file names into kinds
 * by extension, read bytes and metadata from local files, download a URL to disk, and open local
 * or device files in the right viewer. openOneFile is the main dispatcher: pictures go to
 * PictureViewActivity through a sticky EventBus message, document files and isSafeBox() files go
 * through DownloadView, some videos go to Media3PlayerActivity, mp3/m4a/wav audio goes to an
 * in-app popup player, and the rest go to an external ACTION_VIEW intent. Downloads share the
 * static mProgressDialog and handler between gotoDownload's worker thread and the main-looper
 * handler. The audio player keeps its helper, focus manager, pop window and that window's
 * TextViews in static fields, and exitPlayerPopWindow releases them.
 */
package com.lenovo.smbedgeserver.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.OneDeviceApi;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.smbedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.smbedgeserver.model.eventbus.EventFileMsg;
import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.net.EliNetHelper;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.media.Media3PlayerActivity;
import com.lenovo.smbedgeserver.ui.media.PictureViewActivity;
import com.lenovo.smbedgeserver.utils.mediaplayer.AudioFocusManager;
import com.lenovo.smbedgeserver.utils.mediaplayer.MediaPlayerHelper;
import com.lenovo.smbedgeserver.utils.mediaplayer.PlaybackInfoListener;
import com.lenovo.smbedgeserver.utils.popwindow.MediaPopWindow;
import com.lenovo.smbedgeserver.widget.popupview.DownloadView;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class FileUtils {
    private final static String TAG = FileUtils.class.getSimpleName();
    /**
     * Message.what codes that the download thread posts to handler, telling the success branch
     * from the error branch in initHandler.
     */
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_ERROR = 2;
    /**
     * Pattern for download timestamps, which uses dashes in place of the space and colon of
     * DEFAULT_TIME_FMT.
     */
    private static final String DOWNLOAD_TIME_FMT = "yyyy-MM-dd-HH-mm";
    private static final String DEFAULT_TIME_FMT = "yyyy-MM-dd HH:mm";
    /**
     * Shared by gotoDownload, its worker thread, downLoad's progress updates and the handler, so a
     * second gotoDownload replaces the dialog that a running download still refers to.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Recreated by each gotoDownload call through initHandler and bound to the main looper.
     */
    private static Handler handler;
    public static MediaPlayerHelper mMediaPlayerHelper;
    public static MediaPopWindow mediaPopWindow;
    public static AudioFocusManager audioFocusManager;
    /**
     * Set on every openAudioPlayer call, so the long-lived listener callbacks show and report the
     * latest file even though the listener was built for an earlier one.
     */
    private static OneFile currentAudioFile;

    /**
     * Filled by initPlayerPopWindow from the pop window's content view and read by the playback
     * listener. exitPlayerPopWindow does not clear them; they keep the old views until the next
     * initPlayerPopWindow runs.
     */
    public static TextView cancel;
    public static TextView leftTime;
    public static TextView rightTime;
    public static TextView name;
    public static ProgressBar progressBar;

    /**
     * The stamp is in seconds and is multiplied by 1000. Before formatting, the JVM property and
     * the process-wide default TimeZone are set to Asia/Shanghai, and SimpleDateFormat picks up
     * that zone. The change lasts for all later formatting in the process, formatTime included.
     * Example: stamp 0 with DEFAULT_TIME_FMT gives "1970-01-01 08:00".
     */
    public static String fmtTimeByZone(long stamp, String fmt) {
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        long timeStamp = stamp * 1000;
        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat(fmt);
        return format.format(date);
    }

    /**
     * Takes milliseconds and formats them in the current default zone with DEFAULT_TIME_FMT.
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(
                DEFAULT_TIME_FMT);
        return format.format(new Date(time));
    }

    public static String getCurFormatTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * Decides only from the name, so the file need not exist; a null file throws
     * NullPointerException.
     */
    public static boolean isPictureOrVideo(File file) {
        String fileName = file.getName();
        return (isPictureFile(fileName) || isVideoFile(fileName));
    }

    /**
     * 打开本地文件(该文件可能是图片/音频/视频/其他)
     *
     * @param index
     * @param fileArrays
     */
    public static void openLocalFile(Context context, int index, ArrayList<LocalFile> fileArrays) {
        // Throws IndexOutOfBoundsException when index is outside fileArrays.
        File file = fileArrays.get(index).getFile();
        if (isPictureFile(file.getName())) {
            //若是图片，需要把目录下所有的图片文件传到下个界面
            ArrayList<File> list = new ArrayList<>();
            // Builds the picture-only list and remaps index to the chosen file's place in it,
            // matching by reference. Example: [a.txt, b.jpg, c.png] with index 2 becomes [b.jpg,
            // c.png] with index 1. If nothing matches, index keeps its original value.
            for (LocalFile f : fileArrays) {
                if (isPictureFile(f.getName())) {
                    list.add(f.getFile());
                    if (f.getFile() == file) {
                        index = list.size() - 1;
                    }
                }
            }
            FileUtils.openImage(context, index, list);
        } else {
            FileUtils.openLocalFile(file);
        }
    }

    public static String getCurFormatTime(String fmt) {
        return formatTime(System.currentTimeMillis(), fmt);
    }

    public static boolean isPictureOrVideo(String fileName) {
        return isPictureFile(fileName) || isVideoFile(fileName);
    }

    /**
     * Returns null for an empty pattern instead of falling back to DEFAULT_TIME_FMT, unlike
     * parseFmtTime.
     */
    public static String formatTime(long time, String fmt) {
        if (EmptyUtils.isEmpty(fmt)) return null;
        SimpleDateFormat format = new SimpleDateFormat(
                fmt);
        return format.format(new Date(time));
    }

    /**
     * Returns epoch milliseconds parsed in the default zone. It returns 0 for an empty input or a
     * parse failure, which callers cannot tell apart from the epoch itself. An empty pattern falls
     * back to DEFAULT_TIME_FMT.
     */
    public static long parseFmtTime(String time, String fmt) {
        if (EmptyUtils.isEmpty(time)) return 0;
        String pattern = EmptyUtils.isEmpty(fmt) ? DEFAULT_TIME_FMT : fmt;
        DateFormat format = new SimpleDateFormat(pattern);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Takes seconds, like the two-argument overload, and so also resets the default time zone.
     */
    public static String fmtTimeByZone(long stamp) {
        return fmtTimeByZone(stamp, DEFAULT_TIME_FMT);
    }

    public static String fmtDownloadTime(long stamp) {
        return fmtTimeByZone(stamp, DOWNLOAD_TIME_FMT);
    }

    public static String fmtFileSize(long fileS) {
        return Utils.formatSize(fileS);
    }

    /**
     * Lowercases and trims the name, then tests endsWith group by group; the first group that
     * matches sets the icon and unmatched names keep file_icon_unknown. Example: "Song.MP3 "
     * becomes "song.mp3" and gets file_icon_music. These extension lists are separate from
     * isAudioFile, isVideoFile and isPictureFile, so ".aac" gets a music icon here but is not
     * audio for isAudioFile.
     */
    public static int fmtFileIcon(String fileName) {
        int fileIcon = R.drawable.file_icon_unknown;
        if (EmptyUtils.isEmpty(fileName)) return fileIcon;
        String filenameArray = fileName.toLowerCase().trim();
        String extension = filenameArray;
        if (extension.endsWith(".mp3") || extension.endsWith(".wma")
                || extension.endsWith(".fla") || extension.endsWith(".wav")
                || extension.endsWith(".aac") || extension.endsWith(".ape")
                || extension.endsWith(".m4a") || extension.endsWith(".flac")
                || extension.endsWith(".ogg")) {
            fileIcon = R.drawable.file_icon_music;
        } else if (extension.endsWith(".mp4") || extension.endsWith(".avi")
                || extension.endsWith(".rmvb") || extension.endsWith(".3gp")
                || extension.endsWith(".rm") || extension.endsWith(".asf")
                || extension.endsWith(".wmv") || extension.endsWith(".flv")
                || extension.endsWith(".mov") || extension.endsWith(".mkv")
                || extension.endsWith(".webm") || extension.endsWith(".mpe")) {
            fileIcon = R.drawable.file_icon_video;
        } else if (extension.endsWith(".txt") || extension.endsWith(".log")) {
            fileIcon = R.drawable.file_icon_txt;
        } else if (extension.endsWith(".png") || extension.endsWith(".jpg")
                || extension.endsWith(".gif") || extension.endsWith(".jpeg")
                || extension.endsWith(".bmp") || extension.endsWith(".heic")
                || extension.endsWith(".tif")) {
            fileIcon = R.drawable.file_icon_pic;
        } else if (extension.endsWith(".zip") || extension.endsWith(".rar")
                || extension.endsWith(".tar") || extension.endsWith(".jar")
                || extension.endsWith(".tar.gz") || extension.endsWith(".7z")) {
            fileIcon = R.drawable.file_icon_zip;
        } else if (extension.endsWith(".xls") || extension.endsWith(".xlsx")
                || extension.endsWith(".et") || extension.endsWith(".ett")
                || extension.endsWith(".xlt")) {
            fileIcon = R.drawable.file_icon_exl;
        } else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")
                || extension.endsWith(".wpt") || extension.endsWith(".dps")
                || extension.endsWith(".dpt") || extension.endsWith(".pps")
                || extension.endsWith(".pot")) {
            fileIcon = R.drawable.file_icon_ppt;
        } else if (extension.endsWith(".doc") || extension.endsWith(".docx")
                || extension.endsWith("wps")) {
            fileIcon = R.drawable.file_icon_doc;
        } else if (extension.endsWith(".pdf")) {
            fileIcon = R.drawable.file_icon_pdf;
        } else if (extension.endsWith(".bin")) {
            fileIcon = R.drawable.file_icon_unknown;
        } else if (extension.endsWith(".exe")) {
            fileIcon = R.drawable.file_icon_unknown;
        }
        return fileIcon;
    }

    /**
     * 更多里面的电脑分享文件
     *
     * @param fileName
     * @return
     */
    public static int fmtPcShareFileIcon(String fileName) {
        int fileIcon = R.drawable.file_icon_unknown_share;
        if (EmptyUtils.isEmpty(fileName)) return fileIcon;
        String filenameArray = fileName.toLowerCase().trim();
        String extension = filenameArray;
        if (extension.endsWith(".mp3") || extension.endsWith(".wma")
                || extension.endsWith(".fla") || extension.endsWith(".wav")
                || extension.endsWith(".aac") || extension.endsWith(".ape")
                || extension.endsWith(".m4a") || extension.endsWith(".flac")
                || extension.endsWith(".ogg")) {
            fileIcon = R.drawable.file_icon_music_share;
        } else if (extension.endsWith(".mp4") || extension.endsWith(".avi")
                || extension.endsWith(".rmvb") || extension.endsWith(".3gp")
                || extension.endsWith(".rm") || extension.endsWith(".asf")
                || extension.endsWith(".wmv") || extension.endsWith(".flv")
                || extension.endsWith(".mov") || extension.endsWith(".mkv")
                || extension.endsWith(".webm") || extension.endsWith(".mpe")) {
            fileIcon = R.drawable.file_icon_video_share;
        } else if (extension.endsWith(".txt") || extension.endsWith(".log")) {
            fileIcon = R.drawable.file_icon_txt_share;
        } else if (extension.endsWith(".png") || extension.endsWith(".jpg")
                || extension.endsWith(".gif") || extension.endsWith(".jpeg")
                || extension.endsWith(".bmp") || extension.endsWith(".heic")
                || extension.endsWith(".tif")) {
            fileIcon = R.drawable.file_icon_pic_share;
        } else if (extension.endsWith(".zip") || extension.endsWith(".rar")
                || extension.endsWith(".tar") || extension.endsWith(".jar")
                || extension.endsWith(".tar.gz") || extension.endsWith(".7z")) {
            fileIcon = R.drawable.file_icon_zip_share;
        } else if (extension.endsWith(".xls") || extension.endsWith(".xlsx")
                || extension.endsWith(".et") || extension.endsWith(".ett")
                || extension.endsWith(".xlt")) {
            fileIcon = R.drawable.file_icon_exl_share;
        } else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")
                || extension.endsWith(".wpt") || extension.endsWith(".dps")
                || extension.endsWith(".dpt") || extension.endsWith(".pps")
                || extension.endsWith(".pot")) {
            fileIcon = R.drawable.file_icon_ppt_share;
        } else if (extension.endsWith(".doc") || extension.endsWith(".docx")
                || extension.endsWith("wps")) {
            fileIcon = R.drawable.file_icon_doc_share;
        } else if (extension.endsWith(".pdf")) {
            fileIcon = R.drawable.file_icon_pdf_share;
        } else if (extension.endsWith(".bin")) {
            fileIcon = R.drawable.file_icon_unknown_share;
        } else if (extension.endsWith(".exe")) {
            fileIcon = R.drawable.file_icon_unknown_share;
        }
        return fileIcon;
    }

    /**
     * path must not be null. A path starting with "public\" has that prefix replaced by the
     * localized public label, and then its #digits# markers are stripped. A path starting with "/"
     * gets the "all" label put before it, and its markers stay. Example: "public\a#3#\b" becomes
     * "<public label>\a\b".
     */
    public static String formatPath(String path) {
        LogUtils.p(EliLogLevel.DEBUG, TAG, "formatPath: dddd" + path);
        if (path.startsWith("public\\")) {
            // In regex form the pattern matches a literal "public\", and the replacement's escaped
            // backslash puts back a single backslash after the label.
            path = path.replaceFirst("public\\\\", MyApplication.getAppContext().getString(R.string.item_type_public) + "\\\\");
            path = getShowPath(path);
        } else if (path.startsWith("/")) {
            path = path.replaceFirst("/", MyApplication.getAppContext().getString(R.string.item_title_all) + "/");
        }
        return path;
    }

    /**
     * Reads up to blockSize bytes starting at offset with a single read call. Example: a 10-byte
     * file with offset 8 and blockSize 4 returns a 2-byte array. At or past the end of the file it
     * returns an empty array. On IOException, such as a missing file or a negative offset, it
     * returns null.
     */
    public static byte[] getBlock(long offset, File file, int blockSize) {
        byte[] result = new byte[blockSize];
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            accessFile.seek(offset);
            int readSize = accessFile.read(result);
            if (readSize == -1) {
                return new byte[]{};
            } else if (readSize == blockSize) {
                return result;
            } else {
                // A short read is copied into an array of exactly readSize bytes, so callers can
                // use the array length as the number of bytes read.
                byte[] tmpByte = new byte[readSize];
                System.arraycopy(result, 0, tmpByte, 0, readSize);
                return tmpByte;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * lastModified() is 0 for a missing file, so such a file formats as the epoch in the default
     * zone.
     */
    public static String getFileTime(File file) {
        long modifiedTime = file.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_FMT);
        return sdf.format(new Date(modifiedTime));
    }

    /**
     * Returns the EXIF TAG_DATETIME value as epoch seconds, parsed in the default zone. Files
     * larger than Constants.MB_30 return 0 without being opened.
     */
    public static long getPhotoDate(File file) {
        //文件过大都会崩溃，所以超过30M的直接返回0
        if (file.length() > Constants.MB_30) {
            return 0;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
            SimpleDateFormat sf = new SimpleDateFormat(
                    "yyyy:MM:dd HH:mm:ss");
            String s = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            try {
                // A missing tag gives a null string, and the parse then throws; the inner catch
                // turns that, and any bad value, into 0.
                long t = sf.parse(s).getTime() / 1000;
                return t;
            } catch (Exception e) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //如果读取不到时间，则返回0
        return 0;
    }

    /**
     * Returns the path part for null or file schemes. For content URIs it returns the first row's
     * MediaStore DATA column, or null if the cursor is null, empty or has no such column. Other
     * schemes return null.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;

    }

    /**
     * Removes every #digits# marker. Example: "a#12#b" becomes "ab". In "#1#2#" only "#1#" is
     * removed, because the next match would need the "#" that was already consumed.
     */
    public static String getShowPath(String path) {
        return path.replaceAll("#(\\d{1,})#", "");
    }

    /**
     * 获取视频的时间 按照yyyy-MM 来展示
     *
     * @param file
     * @return
     */
    public static String getVideoDate(File file) {
        long modifiedTime = file.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date(modifiedTime));
    }

    /**
     * 获取视频时长
     *
     * @param path
     * @return
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            try {
                mmr.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (EmptyUtils.isEmpty(durationStr)) return 0;
            return Long.parseLong(durationStr) / 1000;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called on the main thread, because it creates and shows the dialog. The handler is
     * built first so that the worker thread's result message has a receiver. The file is saved as
     * downloadPath + "/Files/" + fileName, and an existing file with that name is deleted before
     * the download.
     */
    public static void gotoDownload(LoginSession session, MyBaseActivity activity, String url,
                                    String fileName) {
        initHandler();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final String savePath = session.getDownloadPath() + "/Files/"
                + fileName;
        new Thread() {

            @Override
            public void run() {
                File delf = new File(savePath);
                if (delf.exists()) delf.delete();
                // Runs on the worker thread and updates mProgressDialog's progress as bytes
                // arrive.
                File file = downLoad(url, savePath, mProgressDialog);
                Message m = Message.obtain();
                if (file != null) {
                    m.obj = file;
                    m.what = DOWNLOAD_SUCCESS;

                } else {
                    m.what = DOWNLOAD_ERROR;
                }
                // The dialog is dismissed here after the message is posted, and again in the
                // handler's success branch.
                handler.sendMessage(m);
                mProgressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Only a 200 response is written to disk; other codes return null. The dialog's maximum and
     * progress are in KB (bytes / 1024). On an exception the stream is closed, null is returned,
     * and any partly written file stays at savePath.
     */
    public static File downLoad(String urladdress, String savePath, ProgressDialog pd) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urladdress);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            if (code == 200) {
                int length = conn.getContentLength();
                String size = fmtFileSize(length);// 总长度
                pd.setProgressNumberFormat("%1d kb/%2d kb");
                pd.setMax(length / 1024);
                is = conn.getInputStream();
                File dir = new File(savePath);
                File parentDir = dir.getParentFile();
                // Creates the missing parent directories so that opening the output stream does
                // not fail for a new download folder.
                if (!parentDir.exists()) parentDir.mkdirs();
                fos = new FileOutputStream(dir);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                int mProgress = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // 按百分比变化更新进度，用long计算避免大文件溢出
                    if ((total * 100L) / length > mProgress) {
                        mProgress = (int) ((total * 100L) / length);
                        pd.setProgress(total / 1024);
                    }

                }
                fos.flush();
                fos.close();
                is.close();
                return dir;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams may already be closed on the success path; closeQuietly closes them
            // again and only logs any IOException.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * Null-tolerant close that logs instead of throwing, used in finally blocks.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the resource to a Bitmap and writes it as a PNG to filePath + fileName, so filePath
     * must end with a separator. The quality argument is ignored for PNG. The File is returned
     * even when writing failed.
     */
    public static File drawableToFile(Context context, int id, String fileName, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        File f = new File(filePath);
        if (!f.exists()) f.mkdirs();
        String realFile = filePath + fileName;
        f = new File(realFile);
        FileOutputStream out = null;
        try {
            f.createNewFile();
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return f;
    }

    ///检查目录不存在则创建目录
    public static String checkDirPath(String dirPath) {
        // Returns "" for a null or empty input. Otherwise it returns the input unchanged, whether
        // or not mkdirs succeeded.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread.
     */
    private static void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        File file = (File) msg.obj;
                        try {
                            // Opens the downloaded file with an external viewer chosen by the MIME
                            // type of its name. FLAG_ACTIVITY_NEW_TASK is needed because the
                            // application context, not an activity, starts it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String mime = MIMETypeUtils.getMIMEType(file.getName());
                            intent.setDataAndType(Uri.fromFile(file), mime);
                            MyApplication.getAppContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
                        }

                        mProgressDialog.dismiss();
                        break;

                    case DOWNLOAD_ERROR:
                        ToastHelper
                                .showToast(R.string.tips_file_loading_failed);
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * Turns milliseconds into "mm:ss" without folding minutes into hours. Example: 125000 gives
     * 125 s, which is "02:05". 3725000 gives "62:05".
     */
    public static String convert(int url) {
        String newUrl = null;
        url = url / 1000;
        int shengyurl = url / 60;
        int shengyumiao = url % 60;
        if (shengyurl < 10) {
            newUrl = "0" + shengyurl;
        } else {
            newUrl = shengyurl + "";
        }
        if (shengyumiao < 10) {
            newUrl = newUrl + ":0" + shengyumiao;
        } else {
            newUrl = newUrl + ":" + shengyumiao;
        }
        return newUrl;
    }

    /**
     * Builds the window only while mediaPopWindow is null, so the first caller's activity is the
     * one captured by the dismiss listener until exitPlayerPopWindow clears the window.
     */
    public static void initPlayerPopWindow(final Activity activity) {
        if (mediaPopWindow == null) {
            mediaPopWindow = new MediaPopWindow(activity);
            leftTime = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_current_time);
            rightTime = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_time);
            name = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_name);
            cancel = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_close);
            // The close button runs the full teardown, not only dismiss, so the player and audio
            // focus are released too.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitPlayerPopWindow();
                }
            });
            progressBar = mediaPopWindow.getContentView().findViewById(R.id.pop_progressBar);
            // Undoes the 0.4 alpha dimming that showPopWindow applies to the activity window.
            mediaPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    activity.getWindow().setAttributes(lp);

                }
            });
        }
    }


    /**
     * Case-insensitive test on the untrimmed name; null gives false.
     */
    public static boolean isAudioFile(String fileName) {

        boolean isAudioFile = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".mp3") || fileName.endsWith(".m4a")
                    || fileName.endsWith(".flac") || fileName.endsWith(".ape")
                    || fileName.endsWith(".fla") || fileName.endsWith(".flc")
                    || fileName.endsWith(".acc") || fileName.endsWith(".wav")
                    || fileName.endsWith(".amr") || fileName.endsWith(".awm")
                    || fileName.endsWith(".wma") || fileName.endsWith(".ogg")
                    || fileName.endsWith(".xmf") || fileName.endsWith(".mid")
                    || fileName.endsWith(".3gpp"))
                isAudioFile = true;
        }
        return isAudioFile;
    }

    /**
     * Case-insensitive endsWith test with no trimming; null gives false.
     */
    public static boolean isVideoFile(String fileName) {
        boolean isVideoFile = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".m2ts") || fileName.endsWith(".divx")
                    || fileName.endsWith(".mpeg") || fileName.endsWith(".mpg")
                    || fileName.endsWith(".vob") || fileName.endsWith(".webm")
                    || fileName.endsWith(".m4v") || fileName.endsWith(".mts")
                    || fileName.endsWith(".ts") || fileName.endsWith(".tivo")
                    || fileName.endsWith(".f4v") || fileName.endsWith(".hevc")
                    || fileName.endsWith(".mp4") || fileName.endsWith(".avi")
                    || fileName.endsWith(".rmvb") || fileName.endsWith(".3gp")
                    || fileName.endsWith(".rm") || fileName.endsWith(".asf")
                    || fileName.endsWith(".wmv") || fileName.endsWith(".flv")
                    || fileName.endsWith(".mov") || fileName.endsWith(".mkv")
                    || fileName.endsWith(".mpe"))
                isVideoFile = true;
        }
        return isVideoFile;
    }

    public static boolean isGifFile(String fileName) {
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            return fileName.endsWith(".gif");
        }
        return false;
    }

    /**
     * Case-insensitive; includes ".tiff", which fmtFileIcon does not list.
     */
    public static boolean isPictureFile(String fileName) {
        boolean isPictureFile = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg")
                    || fileName.endsWith(".gif") || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".bmp") || fileName.endsWith(".heic")
                    || fileName.endsWith(".tif") || fileName.endsWith(".tiff"))
                isPictureFile = true;
        }
        return isPictureFile;
    }

    /**
     * Names that match here, including .pdf, .txt and .csv, are downloaded and opened through
     * DownloadView by openOneFile.
     */
    public static boolean isDoc(String fileName) {
        boolean isDocFile = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".doc") || fileName.endsWith(".xls")
                    || fileName.endsWith(".ppt") || fileName.endsWith(".wps")
                    || fileName.endsWith(".wpt") || fileName.endsWith(".dps")
                    || fileName.endsWith(".dpt") || fileName.endsWith(".pps")
                    || fileName.endsWith(".pot") || fileName.endsWith(".docx")
                    || fileName.endsWith(".xlsx") || fileName.endsWith(".pptx")
                    || fileName.endsWith(".pdf") || fileName.endsWith(".txt")
                    || fileName.endsWith(".csv"))
                isDocFile = true;
        }
        return isDocFile;
    }

    /**
     * Expects an already lowercased name; openOneFile lowercases it before calling.
     */
    private static boolean canOpenFile(String fileName) {
        if (fileName.endsWith(".log") || fileName.endsWith(".msix")
                || fileName.endsWith(".dll")) {
            return false;
        }
        return true;
    }

    /**
     * The event is posted as sticky before startActivity, so PictureViewActivity can receive it
     * after it registers. Here the flag is false and the file type is passed; openImage passes
     * true and no type.
     */
    public static void openOnePicture(Context context, int index,
                                      ArrayList<OneFile> list, OneFileType type) {
        Intent intent = new Intent(context, PictureViewActivity.class);
        EventBus.getDefault().postSticky(new EventFileMsg(index, false, list, type));
        context.startActivity(intent);
    }

    public static void openImage(Context context, int index, ArrayList<File> list) {
        Intent intent = new Intent(context, PictureViewActivity.class);
        EventBus.getDefault().postSticky(new EventFileMsg(index, true, list));
        context.startActivity(intent);
    }

    /**
     * Shows file_not_found when the file is missing or is a directory. It uses the application
     * context, so it works from non-activity callers.
     */
    public static void openLocalFile(File file) {
        if (file.exists() && file.isFile()) {
            try {
                Intent intent = new Intent();
                String mime = MIMETypeUtils.getMIMEType(file.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mime);
                MyApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
            }
        } else {
            ToastHelper.showToast(R.string.file_not_found);
        }
    }

    /**
     * A negative position returns silently, and a position past the list end throws. The network
     * checks run before any file lookup. isSafeBox() files are handled first, whatever their kind:
     * above Constants.MB_100 the big-file dialog appears, otherwise they are downloaded. The other
     * files are sent by isDoc, isPicture, isVideo, an "audio" type string, then the external
     * viewer, in that order.
     */
    public static void openOneFile(LoginSession session,
                                   final MyBaseActivity activity,
                                   int position, ArrayList<OneFile> list, OneFileType type) {
        if (position < 0) return;
        if (!NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext())) {
            ToastHelper.showToast(R.string.network_not_available);
            return;
        }
        if (!EliNetHelper.getInstance().isConnected()) {
            ToastHelper.showToast(R.string.m2m_not_available);
            return;
        }

        OneFile file = list.get(position);
        // Because this branch returns, every file reaching the later video branch has isSafeBox()
        // false.
        if (file.isSafeBox()) {
            if (file.getSize() > Constants.MB_100) {
                activity.showBigFileDownloadDialog();
            } else {
                OneFile oneFile = list.get(position);
                DownloadView downloadView = new DownloadView(activity, oneFile);
                // The middle dialog button only closes the view.
                downloadView.setOnItemClickListener(button -> {
                    if (button.getId() == R.id.btn_dialog_mid) {
                        downloadView.dismiss();
                    }
                });
                downloadView.doDownload();
            }
            return;
        }
        if (FileUtils.isDoc(file.getName())) {//文件进行下载打开操作
            DownloadView downloadView = new DownloadView(activity, list, position);
            downloadView.setOnItemClickListener(button -> {
                if (button.getId() == R.id.btn_dialog_mid) {
                    downloadView.dismiss();
                }
            });
            downloadView.doDownload();
        } else if (file.isPicture()) {
            //若是图片，需要把目录下所有的图片文件传到下个界面
            ArrayList<OneFile> oneFiles = new ArrayList<>();
            // Same index remapping as openLocalFile: the list keeps only pictures and position
            // follows the chosen file by reference.
            for (OneFile f : list) {
                if (f.isPicture()) {
                    oneFiles.add(f);
                    if (f == file) {
                        position = oneFiles.size() - 1;
                    }
                }
            }
            FileUtils.openOnePicture(activity, position, oneFiles, type);
        } else if (file.isVideo()) {
            if (file.isSafeBox()) {
                if (file.getSize() > Constants.MB_100) {
                    activity.showBigFileDownloadDialog();
                } else {
                    OneFile oneFile = list.get(position);
                    DownloadView downloadView = new DownloadView(activity, oneFile);
                    downloadView.setOnItemClickListener(button -> {
                        if (button.getId() == R.id.btn_dialog_mid) {
                            downloadView.dismiss();
                        }
                    });
                    downloadView.doDownload();
                }
            } else {
                //只有以下格式的视频可以直接在线播放，其他格式提示下载
                String fileName = file.getName();
                // These tests have no leading dot, so they match on the trailing letters only.
                // Other video formats get the download dialog instead of playback.
                if (fileName.toLowerCase().endsWith("mp4")
                        || fileName.toLowerCase().endsWith("mkv")
                        || fileName.toLowerCase().endsWith("mov")
                        || fileName.toLowerCase().endsWith("3gp")
                        || fileName.toLowerCase().endsWith("mpg")
                        || fileName.toLowerCase().endsWith("mpeg")
                        || fileName.toLowerCase().endsWith("avi")
                        || fileName.toLowerCase().endsWith("asf")
                        || fileName.toLowerCase().endsWith("divx")) {
                    Intent intent = new Intent(activity, Media3PlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The OneFile goes in as an extra, which the putExtra overloads accept only
                    // for Serializable or Parcelable types.
                    intent.putExtra("videoFile", file);
                    activity.startActivity(intent);
                } else {
                    activity.showFileDownloadDialog();
                }
            }
        } else if ("audio".equalsIgnoreCase(file.getType())) {
            String fileName = file.getName();
            if (fileName.toLowerCase().endsWith("mp3")
                    || fileName.toLowerCase().endsWith("m4a")
                    || fileName.toLowerCase().endsWith("wav")
            ) {
                openAudioPlayer(activity, file, session);
            } else {
                activity.showFileDownloadDialog();
            }
        } else {
            if (!canOpenFile(file.getName().toLowerCase())) {//这些文件不允许打开
                ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
            } else {
                // The external viewer gets a URL built by OneDeviceApi.genOpenUrl instead of a
                // local file.
                String path = OneDeviceApi.genOpenUrl(session, file);
                try {
                    Intent intent = new Intent();
                    String mime = MIMETypeUtils.getMIMEType(file.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(path), mime);
                    MyApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
                }
            }

        }
    }

    /**
     * The player helper and its listener are built once and reused until exitPlayerPopWindow
     * clears them. The listener keeps the activity from the call that built it, and reads the
     * file from the latest call.
     */
    private static void openAudioPlayer(final MyBaseActivity activity, final OneFile file, LoginSession session) {
        // Set before the null check so that an already built listener, which closes over an older
        // file parameter, still reads the new file through this field.
        currentAudioFile = file;
        if (mMediaPlayerHelper == null) {
            mMediaPlayerHelper = new MediaPlayerHelper();
            mMediaPlayerHelper.setmPlaybackInfoListener(new PlaybackInfoListener() {
                @Override
                public void onDurationChanged(int duration) {
                    // The updates are posted to the UI thread before they touch the pop window's
                    // views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The duration and position are in milliseconds, as convert expects.
                            progressBar.setMax(duration);
                            rightTime.setText(FileUtils.convert(duration));
                        }
                    });

                }

                @Override
                public void onPositionChanged(int position) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            name.requestFocus();
                            progressBar.setProgress(position);
                            leftTime.setText(FileUtils.convert(position));
                        }
                    });

                }

                @Override
                public void onStateChanged(int state) {
                    // Only the three codes below are acted on; any other state code is ignored.
                    switch (state) {
                        case 3: // 播放完成
                            onPlaybackCompleted();
                            break;
                        case 4: // 准备完成
                            preparedCompled();
                            break;
                        case -1: // 出错
                            // The loading dialog is hidden before teardown, because
                            // preparedCompled never runs on this path.
                            activity.dismissLoading();
                            exitPlayerPopWindow();
                            break;
                        default:
                            break;
                    }
                }

                /**媒体加载完成，开始播放
                 *
                 */
                @Override
                public void preparedCompled() {
                    if (audioFocusManager == null) {
                        audioFocusManager = new AudioFocusManager();
                        audioFocusManager.setmAudioFocusChangeListener(new AudioFocusManager.AudioListener() {
                            @Override
                            public void pause() {
                                if (mMediaPlayerHelper != null && mMediaPlayerHelper.isPlaying()) {
                                    mMediaPlayerHelper.pause();
                                }
                            }

                            @Override
                            public void start() {
                                if (mMediaPlayerHelper != null) {
                                    mMediaPlayerHelper.play();
                                }
                            }
                        });
                    }
                    //申请音频焦点
                    int code = audioFocusManager.requestTheAudioFocus();
                    // Playback starts only when focus is granted. The pop window, built by
                    // initPlayerPopWindow in openAudioPlayer, is shown with the latest file's name
                    // first.
                    if (code == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        activity.dismissLoading();
                        showPopWindow(activity, currentAudioFile.getName());
                        mMediaPlayerHelper.play();
                    } else {
                        LogUtils.p(EliLogLevel.ERROR, TAG, "拿不到音频焦点，播放失败！！");
                        exitPlayerPopWindow();
                    }
                }

                /**媒体播放完成
                 *
                 */
                @Override
                public void onPlaybackCompleted() {
                    // Finishing the track tears everything down, so the next audio open builds a
                    // fresh helper and listener.
                    exitPlayerPopWindow();
                }

                @Override
                public void getOnError(int what, int extra) {
                    // Shows a toast and then only logs the codes; this callback does not tear down
                    // the player.
                    ToastHelper.showToast(String.format(activity.getString(R.string.tips_audio_loading_failed), currentAudioFile.getName()));

                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_UNSUPPORTED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_TIMED_OUT");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_MALFORMED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_ERROR_IO");
                            break;
                    }
                    switch (extra) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        // BUFFERING_START falls through and is logged with the METADATA_UPDATE
                        // text.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_UNKNOWN:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_BUFFERING_END");
                            break;

                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            LogUtils.p(EliLogLevel.ERROR, TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                    }
                }
            });

        }
        if (mMediaPlayerHelper != null) {
            // Playback waits for the prepared state callback. The loading dialog is hidden there,
            // or on the error state.
            activity.showLoading(R.string.loading, true);
            String path = OneDeviceApi.genOpenUrl(session, file);
            mMediaPlayerHelper.loadMedia(path);
            // The pop window is made here, before the prepared callback calls showPopWindow, which
            // does nothing if no window exists.
            initPlayerPopWindow(activity);
        }
    }

    /**
     * Does nothing when no pop window exists. Otherwise it dims the activity window to 0.4 alpha,
     * which the dismiss listener sets back to 1.0, and centers the popup on the decor view.
     */
    public static void showPopWindow(Activity activity, String itemName) {
        if (mediaPopWindow != null) {
            name.setText(itemName);
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.4f;
            activity.getWindow().setAttributes(lp);
            mediaPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Each step checks for null first, so it can be called repeatedly or from several callbacks.
     * Clearing the fields makes the next openAudioPlayer build a new helper and listener for the
     * new activity.
     */
    public static void exitPlayerPopWindow() {
        if (mMediaPlayerHelper != null) {
            mMediaPlayerHelper.release();
            mMediaPlayerHelper = null;
        }
        if (audioFocusManager != null) {
            audioFocusManager.releaseTheAudioFocus();
            audioFocusManager = null;
        }
        if (mediaPopWindow != null) {
            // Dismissing fires the dismiss listener from initPlayerPopWindow, which restores the
            // activity window's alpha.
            mediaPopWindow.dismiss();
            mediaPopWindow = null;
        }
    }
}
