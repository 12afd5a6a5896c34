package app.pelvivex.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.cash.R;
import app.pelvivex.http.Api;
import app.pelvivex.http.param.DeviceLoginParam;
import app.pelvivex.http.result.OauthMiniQRResult;
import app.pelvivex.utils.PubVariable;

//扫码注册设备
public class ScanRegDeviceActivity extends AppCompatActivity {
    public static boolean showIng = false;
    public static ScanRegDeviceActivity INSTANCE = null;
    private ImageView imgQr;
    private TextView txtMsg;

    //1 扫码注册成功，2 局域网自动注册成功
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 2:
                    System.out.println("---ScanRegDevice registered:" + msg.what);
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIng = true;
        INSTANCE = this;
        setContentView(R.layout.activity_scan_reg_device);
        if (PubVariable.bitmapScreenshot != null) {
            ((ImageView) findViewById(R.id.scanRegBackdrop)).setImageBitmap(PubVariable.bitmapScreenshot);
        }
        imgQr = (ImageView) findViewById(R.id.scanRegQr);
        txtMsg = (TextView) findViewById(R.id.scanRegMsg);

        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.SubScript, "/device/" + PubVariable.deviceMac));

        DeviceLoginParam deviceLoginParam = new DeviceLoginParam();
        deviceLoginParam.Mac = PubVariable.deviceMac;
        deviceLoginParam.IP = PubVariable.deviceIp;
        Api.INSTANCE.oauthMiniQR(new Api.OauthMiniQRListener() {
            @Override
            public void onResult(OauthMiniQRResult result) {
                if (result.QR != null && !result.QR.equals("")) {
                    System.out.println("---miniQR:" + result.QR);
                    imgQr.setImageBitmap(createQrBitmap(result.QR, 480));
                } else {
                    txtMsg.setText(result.msg);
                }
            }
        }, JSON.toJSONString(deviceLoginParam));
    }

    private Bitmap createQrBitmap(String text, int size) {
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showIng = false;
    }
}
