package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.cash.R;

//新版本提示
public class DownTipsActivity extends AppCompatActivity {
    public static boolean showIng = false;
    private String downUrl = "";
    private String md5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showIng = true;
        setContentView(R.layout.activity_down_tips);
        Intent intent = getIntent();
        downUrl = intent.getStringExtra("downUrl");
        md5 = intent.getStringExtra("md5");
        ((TextView) findViewById(R.id.downTipsCurVer)).setText("当前版本：" + intent.getIntExtra("curVer", 0));
        ((TextView) findViewById(R.id.downTipsNewVer)).setText("最新版本：" + intent.getIntExtra("newVer", 0));
        String note = intent.getStringExtra("note");
        ((TextView) findViewById(R.id.downTipsNote)).setText(note == null ? "" : note);

        findViewById(R.id.downTipsUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("down", "ok");
                data.putExtra("downUrl", downUrl);
                data.putExtra("md5", md5);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.downTipsCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void cancel() {
        Intent data = new Intent();
        data.putExtra("down", "cancel");
        setResult(RESULT_OK, data);
        finish();
    }

    //返回键 = 取消
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showIng = false;
    }
}
