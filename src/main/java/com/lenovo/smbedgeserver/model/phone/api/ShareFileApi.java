/*
 * Hands local files to other apps through a send intent. A single file gets its own MIME type.
 * Several files get a wildcard type and a list of file URIs under EXTRA_STREAM.
 */
package com.lenovo.smbedgeserver.model.phone.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.smbedgeserver.model.phone.LocalFile;
import com.lenovo.smbedgeserver.utils.MIMETypeUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareFileApi {
    /**
     * 分享
     */
    public boolean share(List<LocalFile> list, Context context) {
        // The list must hold at least one entry. With zero entries this is false, and list.get(0)
        // below is reached.
        boolean multiple = list.size() > 1;

        ArrayList imageUris = new ArrayList();

        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (!multiple) {
            intent.setType(MIMETypeUtils.getMIMEType(list.get(0).getName()));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(list.get(0).getFile()));
        } else {
            for (int i = 0; i < list.size(); i++) {
                imageUris.add(Uri.fromFile(list.get(i).getFile()));
            }
            // A wildcard type is used because the shared files may be of different kinds.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUris);
        }

        context.startActivity(intent);
        return true;
    }

}
