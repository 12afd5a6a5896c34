package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.pelvivex.cash.R;

//下载新版本
public class DownProgressActivity extends AppCompatActivity {
    public static boolean showIng = false;
    private ProgressBar progressBar;
    private TextView txtProgress;
    private String md5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIng = true;
        setContentView(R.layout.activity_down_progress);
        progressBar = (ProgressBar) findViewById(R.id.downProgressBar);
        txtProgress = (TextView) findViewById(R.id.downProgressText);
        txtProgress.setText("0%");
        final String downUrl = getIntent().getStringExtra("downUrl");
        md5 = getIntent().getStringExtra("md5");
        final File apkFile = new File(getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(downUrl, apkFile);
            }
        }).start();
    }

    //后台线程
    private void download(String downUrl, final File apkFile) {
        System.out.println("---download:" + downUrl);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(downUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apkFile);
            byte[] buf = new byte[8192];
            long done = 0;
            int prePercent = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    final int percent = (int) (done * 100 / total);
                    if (percent != prePercent) {
                        prePercent = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(percent);
                                txtProgress.setText(percent + "%");
                            }
                        });
                    }
                }
            }
            out.close();
            in.close();
            System.out.println("---download finish:" + apkFile.getAbsolutePath());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("down", "finish");
                    data.putExtra("path", apkFile.getAbsolutePath());
                    data.putExtra("md5", md5);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } catch (final Exception e) {
            System.out.println("---download fail:" + e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("down", "fail");
                    data.putExtra("msg", e.toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showIng = false;
    }
}
