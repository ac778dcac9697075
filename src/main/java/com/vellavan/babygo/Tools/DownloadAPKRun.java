/*
 * Downloads a file with HTTP GET on whatever thread runs it, writes it to EM.apk in external
 * storage and reports to a Handler. Progress messages have what = 1 and a percentage in obj.
 * Completion has what = 2 and obj -1. A non-200 status or an I/O failure sends what = -1 with obj
 * 0. The caller supplies the handler, and the looper thread that owns it receives these messages.
 */
package com.vellavan.babygo.Tools;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 *  后台运行下载
 */
public class DownloadAPKRun implements Runnable {

    private String url;
    private Handler handler;

    public DownloadAPKRun(String url, Handler h) {
        this.url = url;
        this.handler = h;
    }

    public void run() {

        Loger.d("下载更新 开始:" + url);

        URL mUrl = null;
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream inStream = null;
        byte[] bytes = null;
        double count = 0.0;// 总进度
        int len = 0;
        try {
            mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();

            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setConnectTimeout(1000 * 120);// 设置链接超时120秒
            connection.setReadTimeout(1000 * 120); // 设置读取数据超时120秒
            connection.setRequestMethod("GET");// get请求
            // The length is kept as a double so the percentage division below is floating point
            // rather than integer division.
            double length = connection.getContentLength();// 获得文件长度
            int http_state_code = connection.getResponseCode();
            if (http_state_code != HttpURLConnection.HTTP_OK) {// 判断返回状态码
                Loger.e("TAG-下载更新 网络响应码不是200");
                sendMessage(-1, 0);
                return;
            }
            inStream = connection.getInputStream();// 获得输入流
            // A 100 KB buffer, so a large file is written in few reads and progress advances in
            // coarse steps.
            bytes = new byte[1024 * 100];
            File file = new File(Environment.getExternalStorageDirectory(),
                    "EM.apk");
            // FileOutputStream opens in overwrite mode, so an EM.apk left by an earlier run is
            // replaced.
            fos = new FileOutputStream(file);
            while ((len = inStream.read(bytes)) != -1) {

                fos.write(bytes, 0, len);// 写入SD卡
                count += len;
                // Progress is sent only when the truncated percentage is a multiple of 5. For
                // example, with length 2,048,000 and full 102,400-byte reads, each read adds
                // exactly 5%, so every read reports. Reads that end on 7% or 12% send nothing, and
                // several reads inside one step can each resend the same value.
                if (((int) (count / length * 100)) % 5 == 0) {

                    sendMessage(1,
                            ((int) (count / length * 100)));

                    Loger.i("EM", "已下载：" + ((int) (count / length * 100)));
                }
            }

            Loger.i("TAG", "count:" + count);
            // Completion is sent after the last write but before the streams are closed in
            // finally.
            sendMessage(2, -1);

        } catch (MalformedURLException e) {
            Loger.e("TAG", e);
            sendMessage(-1, 0);
        } catch (IOException e) {
            Loger.e("TAG", e);
            sendMessage(-1, 0);
        } catch (Exception e) {
            Loger.e("TAG", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                sendMessage(-1, 0);
            }
        }
    }

    /**
     * The type goes into what and jd is autoboxed into obj as an Integer, so a receiver must cast
     * obj to Integer.
     */
    public void sendMessage(int type, int jd) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = jd;
        handler.sendMessage(msg);
    }

}
