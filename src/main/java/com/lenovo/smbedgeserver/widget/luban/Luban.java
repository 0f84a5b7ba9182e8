package com.lenovo.smbedgeserver.widget.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses one image into a smaller JPEG: it is decoded at a power-of-two sample size that
 * brings its longer side down to about MAX_SIDE pixels, then written at JPEG_QUALITY into the
 * target folder. An image no larger than ignoreBy KB, or one the filter refuses, is handed back
 * as it is. launch() works on a background thread and reports to the listener from it.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private File mFile;
    private int mIgnoreSize = 100;
    private String mTargetDir;
    private CompressionPredicate mFilter;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mTargetDir = context.getCacheDir().getPath();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    /**
     * @param size in KB
     */
    public Luban ignoreBy(int size) {
        mIgnoreSize = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban filter(CompressionPredicate filter) {
        mFilter = filter;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        new Thread(() -> {
            if (mListener != null) {
                mListener.onStart();
            }
            try {
                File result = compress();
                if (mListener != null) {
                    mListener.onSuccess(result);
                }
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onError(e);
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        String path = mFile.getAbsolutePath();
        if (mFile.length() <= mIgnoreSize * 1024L || (mFilter != null && !mFilter.apply(path))) {
            return mFile;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        File dir = new File(mTargetDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + mTargetDir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + mFile.getName() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
