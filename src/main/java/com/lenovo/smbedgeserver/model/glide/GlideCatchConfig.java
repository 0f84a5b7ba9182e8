/*
 * Disk cache size in bytes, read by EliGlideModule, plus a directory name.
 */
package com.lenovo.smbedgeserver.model.glide;

public class GlideCatchConfig {
    public static final int GLIDE_CATCH_SIZE = 1215752192;
    public static final String GLIDE_CARCH_DIR = "glide";
}
