/*
 * Lets the user type trip content and post it to the server. The save button is enabled only while
 * the trimmed text is non-empty, and pressing it shows a confirm dialog whose right button sends
 * the request. On success the posted text goes back to the caller in the result intent and the
 * screen closes. On error the server message is shown, and a -2 code leads to the login screen.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.D3AlertDialog;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.StringUtils;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SetRouteAty extends BaseActivity {
    private ClearEditText et_route_content;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_set_route);
        et_route_content = (ClearEditText) findViewById(R.id.et_content);
        btn_save = (Button) findViewById(R.id.btn_save);
        // The watcher is registered before any typing, so the save button follows the field's
        // content from the first keystroke.
        et_route_content.addTextChangedListener(textWatcher);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new D3AlertDialog.Builder(SetRouteAty.this)
                        .setTitleText(getString(R.string.tip))
                        .setContentText(getString(R.string.set_route))
                        .setRightButtonText(getString(R.string.ok))
                        .setTopIcon(R.mipmap.ic_trip)
                        .setOnclickListener(new D3AlertDialog.DialogOnClickListener() {
                            // The left button has no action here; only the right button posts.
                            @Override
                            public void clickLeftButton(View view) {

                            }

                            @Override
                            public void clickRightButton(View view) {
                                setRoute();
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Reads the field when the user confirms, not when save was pressed. It posts the text with
     * the token, the stored tsn as userName and a fixed title.
     */
    private void setRoute() {
        String route_content = StringUtils.getETString(et_route_content);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        params.put("title", "SY");
        params.put("content", route_content);
        MyApp.post("CrateTrip", "CrateTrip", params, new MyResponseListener(this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                // Runs first for every response, including a null one, before the result code is
                // read.
                dismissDialog();
                if (obj != null) {
                    // retCode 0 means posted and -1 means failure with its text in retMsg. -2
                    // needs a new login, and any other code does nothing.
                    int result = obj.optInt("retCode");
                    switch (result) {
                        case 0://发布成功
                            ToastUtils.show(SetRouteAty.this, getString(R.string.release_success));
                            // route_content was captured before the request, so the caller
                            // receives exactly the text that was sent, under the extra key
                            // mRouteList.
                            setResult(RESULT_OK, new Intent().putExtra("mRouteList", route_content));
                            finish();
                            break;
                        case -1://发布失败
                            String msg_failed = obj.optString("retMsg");
                            ToastUtils.show(SetRouteAty.this, msg_failed);
                            break;
                        case -2:
                            // Cannot be cancelled; its single button dismisses it and opens
                            // LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
                            new NormalAlertDialog.Builder(SetRouteAty.this)
                                    .setTitleVisible(true)
                                    .setTitleText(getString(R.string.safe_tip))
                                    .setTitleTextColor(R.color.dia_title_color)
                                    .setContentText(getString(R.string.msg_invalid))
                                    .setContentTextColor(R.color.dia_content_color)
                                    .setSingleMode(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setSingleButtonTextColor(R.color.white)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                        @Override
                                        public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(SetRouteAty.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }).build().show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }));
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Reads the field itself rather than charSequence and trims it. Whitespace-only input,
            // such as three spaces, gives 0 and keeps save disabled.
            int len = et_route_content.getText().toString().trim().length();
            if (len > 0) {
                btn_save.setEnabled(true);
                // The background is swapped together with the enabled state, so the look always
                // matches whether save can be pressed.
                btn_save.setBackgroundResource(R.drawable.btn_enabled);
            } else {
                btn_save.setEnabled(false);
                btn_save.setBackgroundResource(R.drawable.btn_unabled);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
