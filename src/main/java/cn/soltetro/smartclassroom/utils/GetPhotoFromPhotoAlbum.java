/*
 * Resolves an image Uri to a file path string, or returns null when no path can be found.
 */
package cn.soltetro.smartclassroom.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetPhotoFromPhotoAlbum {

    // 图片 Uri 转文件路径：file Uri 直接取路径，content Uri 从媒体库查询
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any scheme other than "file" is looked up in the media store's DATA column; a null
        // cursor or an empty result leaves path null for the caller.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
