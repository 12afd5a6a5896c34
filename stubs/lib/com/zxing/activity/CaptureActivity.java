// Stand-in for the camera QR scanner module (com.zxing.activity.CaptureActivity), which no registry serves:
// no camera; what the camera would read is typed into a text field, and OK returns it as extra "result".
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public EditText text;
    public Button ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(this);
        ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
                finish();
            }
        });
        layout.addView(text);
        layout.addView(ok);
        setContentView(layout);
    }
}
