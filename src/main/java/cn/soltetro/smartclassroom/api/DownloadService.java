/*
 * Fetches one picture into the app's external cache folder and shows it in an ImageView or
 * PhotoView. AsyncImageTask runs getImageURI off the main thread with a file name and a URL.
 * getImageURI reuses the cached file if that name already exists and downloads it otherwise.
 * onPostExecute then sets the picture on the view. Each DownloadService makes at most one task,
 * and an AsyncTask can be executed only once.
 */
package cn.soltetro.smartclassroom.api;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.soltetro.smartclassroom.utils.GetPhotoFromPhotoAlbum;
import cn.soltetro.smartclassroom.utils.Util;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService {

    private AsyncImageTask task;
    private ImageView imageView;
    private PhotoView photoView;
    private Context mContext;

    /**
     * Targets imageView when it is given, else photoView. With both null, no task is made and
     * getTask returns null.
     */
    public DownloadService(ImageView imageView, PhotoView photoView, Context mContext) {
        this.imageView = imageView;
        this.photoView = photoView;
        this.mContext = mContext;
        if (imageView != null) {
            task = new AsyncImageTask(imageView);
        } else if (photoView != null) {
            task = new AsyncImageTask(photoView);
        }
    }

    public AsyncImageTask getTask() {
        return task;

    }

    //后台下载图片并显示到ImageView或PhotoView
    public class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
        /**
         * This field shadows the outer imageView. A task built from a PhotoView stores that
         * PhotoView here, so onPostExecute's first branch sets the picture on it.
         */
        private ImageView imageView;

        public AsyncImageTask(ImageView imageView) {
            this.imageView = imageView;

        }

        @Override
        protected Uri doInBackground(String... params) {
            Uri imageUri = null;
            try {
                // params[0] is the cache file name and params[1] the URL. Any failure is printed
                // and yields null, so nothing is shown.
                imageUri = getImageURI(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageUri;
        }

        //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用， 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.
        //uri ------> doInBackground的返回值
        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (uri != null) {
                // On Android Q the file URI is set directly. Older versions resolve it to a path
                // with getRealPathFromUri and decode a bitmap from that path.
                if (Util.isAndroidQ()) {
                    if (imageView != null) {
                        imageView.setImageURI(uri);
                    } else if (photoView != null) {
                        photoView.setImageURI(uri);
                    }
                } else {
                    if (imageView != null) {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, uri)));
                    } else if (photoView != null) {
                        photoView.setImageBitmap(BitmapFactory.decodeFile(GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, uri)));
                    }
                }
            }
        }
    }

    //返回图片文件的URI路径
    public Uri getImageURI(String path, String filePath) throws Exception {
        File dir = new File(mContext.getExternalFilesDir(null), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, path);
        // A file with that name is reused as it is, with no size or age check.
        if (file.exists()) {
            System.out.println(path + "文件存在");
            return Uri.fromFile(file);
        } else {
            System.out.println(path + "文件不存在，下载");
            URL url = new URL(filePath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 5 × 1000 ms gives 5 s to connect. No read timeout is set.
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Only status 200 saves a file. Any other status falls through to return null.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    // A partly written copy would be taken for the whole picture next time.
                    file.delete();
                    throw e;
                } finally {
                    // The streams and the connection are closed whether the copy succeeds or
                    // fails.
                    inputStream.close();
                    fileOutputStream.close();
                    conn.disconnect();
                }
                return Uri.fromFile(file);
            }
        }
        return null;
    }
}
