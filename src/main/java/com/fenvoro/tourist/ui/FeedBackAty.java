/*
 * Feedback screen: the send button reads the trimmed text, shows a hint toast when it is empty,
 * and otherwise passes the text to an app picker for ACTION_SEND.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.ToastUtils;

/**
 * 意见反馈: 输入的意见通过手机上的应用 (ACTION_SEND) 发出
 */
public class FeedBackAty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText et_feedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " becomes "" and
                // gets the hint.
                String text = et_feedback.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(FeedBackAty.this, getString(R.string.feedback_hint));
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // The chooser lists the apps each time rather than going straight to a default
                    // app.
                    startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
                }
            }
        });
    }
}
