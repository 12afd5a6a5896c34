package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.cash.R;
import app.pelvivex.http.Api;
import app.pelvivex.http.result.UpdateDeviceResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;

//选择设备类型
public class SelectDeviceTypeActivity extends AppCompatActivity {
    public static boolean showIng = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIng = true;
        setContentView(R.layout.activity_select_device_type);
        if (PubVariable.bitmapScreenshot != null) {
            ((ImageView) findViewById(R.id.selectDeviceTypeBackdrop)).setImageBitmap(PubVariable.bitmapScreenshot);
        }
        setTypeButton(R.id.selectDeviceTypeZKSY, MainActivity.Device_ZKSY);
        setTypeButton(R.id.selectDeviceTypeCPGL, MainActivity.Device_CPGL);
        setTypeButton(R.id.selectDeviceTypeDTDD, MainActivity.Device_DTDD);
        setTypeButton(R.id.selectDeviceTypeHZMF, MainActivity.Device_HZMF);
    }

    private void setTypeButton(int id, final String type) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDevice(type);
            }
        });
    }

    private void updateDevice(String type) {
        System.out.println("---updateDevice type:" + type);
        JSONObject body = new JSONObject();
        body.put("Mac", PubVariable.deviceMac);
        body.put("Type", type);
        Api.INSTANCE.updateDevice(new Api.UpdateDeviceListener() {
            @Override
            public void onResult(UpdateDeviceResult result) {
                if (result.err.equals("0")) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Tools.alertError(SelectDeviceTypeActivity.this, result.msg);
                }
            }
        }, body.toJSONString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showIng = false;
    }
}
