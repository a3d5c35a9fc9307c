/*
 * Turns a picked image Uri into a readable file path for the upload screen. A file Uri gives its
 * path directly; otherwise the MediaStore DATA column is tried, and if that yields nothing the
 * content is copied into a new cache file whose path is returned. A null result means the copy
 * failed.
 */
package plb.pailebao.activity.uploadshaidan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * file: 的 uri 直接取路径；content: 的 uri 取 MediaStore 的 DATA 列，取不到时把内容复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Needs the column to exist, a first row and a non-null value; if any is missing
                // it falls through to copying.
                if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            } finally {
                // Runs on the early return too, so the cursor is closed on every path.
                cursor.close();
            }
        }
        // The millisecond timestamp gives each copy its own name, so an earlier pick is not
        // overwritten.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
