/*
 * Downloads an image over HTTP on a background thread and hands the decoded Bitmap to a listener
 * on the UI thread. The URL comes from the constructor, not from execute's arguments. getURLimage
 * does the blocking fetch and decode and returns null on any failure, so the listener must cope
 * with null.
 */
package com.fenrora.yiduiyuan.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public  class ImageTask extends AsyncTask<String,Void,Bitmap> {
    private String path;
    private ImageLoadListener loadListener;
    public interface ImageLoadListener{
        void onImageLoaded(Bitmap bitmap);
    }
    public ImageTask(String path,ImageLoadListener loadListener){
        this.path=path;
        this.loadListener=loadListener;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        return getURLimage(path);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the UI thread; the bitmap is null if the download or the decode failed.
        loadListener.onImageLoaded(bitmap);
    }
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            URL myurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);//设置超时时间为6秒
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            conn.connect();
            is = conn.getInputStream();//获得图片的数据流
            // decodeStream also returns null when the bytes are not a decodable image.
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bmp;

    }
}
