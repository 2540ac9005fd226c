/*
 * Shows and edits three emergency-contact slots, each a name field, a phone field and a clear
 * button, loaded from and saved to the server through MyApp.post. On create and on each
 * pull-to-refresh, initData sends two requests with the same token and user name, one for a
 * comma-separated phone list and one for a comma-separated name list, and spreads each list over
 * the three slots by position. The action-bar button toggles isEditing: entering edit mode unlocks
 * the fields and shows the clear buttons, and leaving it locks them again and starts the save
 * chain. The save chain sends the phones first and the names only from the phone response, so the
 * final toast comes from the name request. Every response handler calls dismissDialog first, and a
 * -2 code from a name request leads to the login screen.
 */
package com.fenvoro.tourist.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.base.BaseActivity;
import com.fenvoro.tourist.d3dialog.DialogInterface;
import com.fenvoro.tourist.d3dialog.NormalAlertDialog;
import com.fenvoro.tourist.ui.view.ClearEditText;
import com.fenvoro.tourist.ui.widget.MyActionBar;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 紧急联系人界面
 */
public class ContactAty extends BaseActivity {

    /**
     * Action bar whose right-hand action is the edit/done toggle; the click listener switches its
     * text between R.string.edit and R.string.done.
     */
    private MyActionBar myActionbar;

    /**
     * 当前界面是否正在编辑
     */
    private boolean isEditing;

    /**
     * Slot n is name field n, phone field n and close button n together; position n matches item n
     * of the comma-separated lists the server returns and receives.
     */
    private ClearEditText txt_name1, txt_name2, txt_name3;
    private ClearEditText txt_phone1, txt_phone2, txt_phone3;

    /**
     * Clear buttons, shown only while editing; each one empties the name and phone of its own
     * slot.
     */
    private AppCompatImageView ivClose1, ivClose2, ivClose3;

    private SwipeRefreshLayout mSwipeRefresh;// 下拉刷新控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.aty_contact);

        // Views are looked up before initData sends its requests, because the response handlers
        // write straight into the fields.
        initViews();
        initData();
        // The loading window is opened after the requests are sent; each response handler closes
        // it again through dismissDialog.
        loadingDialog(); /* 显示加载窗 */
    }

    private void initViews() {
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);

        // The screen starts read-only, matching the setViewsVisibility(false) call at the end of
        // this method.
        isEditing = false;
        //设置右侧按钮的点击事件
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the branch below runs on the new mode: true means
                // the user has just entered editing.
                isEditing = !isEditing;
                setViewsVisibility(isEditing);

                /* 设置右上角ActionBar的名称 */
                if (isEditing) {
                    myActionbar.setAction(MyActionBar.ActionBarType.TEXT, R.string.done);
                } else {
                    myActionbar.setAction(MyActionBar.ActionBarType.TEXT, R.string.edit);
                    // Leaving edit mode saves both lists, with whatever the fields hold: the
                    // phones first, and the names once the phones are saved. There is no check for
                    // an empty or changed value.
                    saveGuardians();

                    // All six fields drop focus after the save starts, so none of the fields that
                    // are being locked stays focused.
                    txt_name1.clearFocus();
                    txt_name2.clearFocus();
                    txt_name3.clearFocus();
                    txt_phone1.clearFocus();
                    txt_phone2.clearFocus();
                    txt_phone3.clearFocus();
                }
            }
        });

        /* 所有的择行编辑框 */
        txt_name1 = (ClearEditText) findViewById(R.id.txt_name1);
        txt_name2 = (ClearEditText) findViewById(R.id.txt_name2);
        txt_name3 = (ClearEditText) findViewById(R.id.txt_name3);

        txt_phone1 = (ClearEditText) findViewById(R.id.txt_phone1);
        txt_phone2 = (ClearEditText) findViewById(R.id.txt_phone2);
        txt_phone3 = (ClearEditText) findViewById(R.id.txt_phone3);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        /* 设置SwipeRefreshLayout的监听器 */
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the same two requests as onCreate, and its replies overwrite
                // whatever the fields hold, including edits not yet saved; only the name handler
                // turns the spinner off.
                initData();
            }
        });

        ivClose1 = (AppCompatImageView) findViewById(R.id.iv_close1);
        ivClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are GONE outside edit mode, and this check also keeps a click from
                // clearing a locked slot.
                if (isEditing) {
                    txt_name1.setText("");
                    txt_phone1.setText("");
                }
            }
        });
        ivClose2 = (AppCompatImageView) findViewById(R.id.iv_close2);
        ivClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    txt_name2.setText("");
                    txt_phone2.setText("");
                }
            }
        });
        ivClose3 = (AppCompatImageView) findViewById(R.id.iv_close3);
        ivClose3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    txt_name3.setText("");
                    txt_phone3.setText("");
                }
            }
        });

        // Must come after all the findViewById calls above, because it touches every field and
        // close button.
        setViewsVisibility(false);
    }

    private void initData() {
        // Both requests below are given this same map of token and user name.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MyApp.getInstance().getToken());
        map.put("userName", MyApp.getInstance().getTsn());

        /* 获取紧急联系人所有电话*/
        MyApp.post("GetSosTourByTSN", "GetSosPhone", map,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        // dismissDialog runs before the null check, so the loading window closes
                        // even when the handler is given null.
                        if (null == obj) return;
                        // Only retCode 0 is handled here; any other code leaves the phone fields
                        // unchanged.
                        switch (obj.optInt("retCode")) {
                            // 获得紧急联系人电话列表成功
                            case 0:
                                JSONObject object = obj.optJSONObject("retObj");
                                String resObj = object.optString("sos");
                                // An empty or missing sos value leaves the fields as they are
                                // rather than clearing them, since optString gives an empty string
                                // for a missing key.
                                if (!TextUtils.isEmpty(resObj)) {
                                    // split drops trailing empty strings, so "a,," gives one item
                                    // and ",," gives none, which is the only way case 0 is
                                    // reached; "a,,c" gives three items with an empty middle one.
                                    String[] nums = resObj.split(",");
                                    switch (nums.length) {
                                        case 0:
                                            txt_phone1.setText(R.string.empty);
                                            txt_phone2.setText(R.string.empty);
                                            txt_phone3.setText(R.string.empty);
                                            break;
                                        case 1:
                                            txt_phone1.setText(nums[0]);
                                            txt_phone2.setText(R.string.empty);
                                            txt_phone3.setText(R.string.empty);
                                            break;
                                        case 2:
                                            txt_phone1.setText(nums[0]);
                                            txt_phone2.setText(nums[1]);
                                            txt_phone3.setText(R.string.empty);
                                            break;
                                        // Three or more items: the first three fill the slots and
                                        // any further items are ignored.
                                        default://3
                                            txt_phone1.setText(nums[0]);
                                            txt_phone2.setText(nums[1]);
                                            txt_phone3.setText(nums[2]);
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                }));

        /* 获取紧急联系人所有姓名 */
        MyApp.post("GetSosTourName", "GetSosName", map,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (null == obj) return;
                        // Any answer to the name request stops the refresh spinner.
                        mSwipeRefresh.setRefreshing(false);
                        switch (obj.optInt("retCode")) {
                            // 获得紧急联系人姓名成功
                            case 0:
                                // Names are spread over the slots by the same position rules as
                                // the phones above; an empty strSosName leaves the name fields
                                // untouched.
                                JSONObject object = obj.optJSONObject("retObj");
                                String resObj = object.optString("strSosName");
                                if (!TextUtils.isEmpty(resObj)) {
                                    String[] names = resObj.split(",");
                                    switch (names.length) {
                                        case 0:
                                            txt_name1.setText(R.string.empty);
                                            txt_name2.setText(R.string.empty);
                                            txt_name3.setText(R.string.empty);
                                            break;
                                        case 1:
                                            txt_name1.setText(names[0]);
                                            txt_name2.setText(R.string.empty);
                                            txt_name3.setText(R.string.empty);
                                            break;
                                        case 2:
                                            txt_name1.setText(names[0]);
                                            txt_name2.setText(names[1]);
                                            txt_name3.setText(R.string.empty);
                                            break;
                                        default://3
                                            txt_name1.setText(names[0]);
                                            txt_name2.setText(names[1]);
                                            txt_name3.setText(names[2]);
                                            break;
                                    }
                                }

                                break;
                            // 请先登录
                            case -2:
                                // The dialog cannot be cancelled, so its button is the only way
                                // out; it opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which
                                // closes this activity only if a LoginActivity instance already
                                // sits below it in the task, since nothing here calls finish.
                                new NormalAlertDialog.Builder(ContactAty.this)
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
                                                Intent intent = new Intent(ContactAty.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .build().show();
                                break;
                            // 异常返回
                            case -1:
                                // Shows the server's own retMsg text rather than a local string.
                                String msg_failed = obj.optString("retMsg");
                                ToastUtils.show(ContactAty.this, msg_failed);
                                break;
                        }
                    }
                }));
    }

    /**
     * The parameter shadows the isEditing field: callers pass the mode to apply, and the field
     * itself is not changed here.
     */
    private void setViewsVisibility(boolean isEditing) {
        if (isEditing) {
            txt_name1.setEnabled(true);
            txt_name1.setFocusableInTouchMode(true);
            txt_name2.setEnabled(true);
            txt_name2.setFocusableInTouchMode(true);
            txt_name3.setEnabled(true);
            txt_name3.setFocusableInTouchMode(true);

            txt_phone1.setEnabled(true);
            txt_phone1.setFocusableInTouchMode(true);
            txt_phone2.setEnabled(true);
            txt_phone2.setFocusableInTouchMode(true);
            txt_phone3.setEnabled(true);
            txt_phone3.setFocusableInTouchMode(true);

            ivClose1.setVisibility(View.VISIBLE);
            ivClose2.setVisibility(View.VISIBLE);
            ivClose3.setVisibility(View.VISIBLE);

        } else {
            txt_name1.setEnabled(false);
            txt_name1.setFocusableInTouchMode(false);
            txt_name2.setEnabled(false);
            txt_name2.setFocusableInTouchMode(false);
            txt_name3.setEnabled(false);
            txt_name3.setFocusableInTouchMode(false);

            txt_phone1.setEnabled(false);
            txt_phone1.setFocusableInTouchMode(false);
            txt_phone2.setEnabled(false);
            txt_phone2.setFocusableInTouchMode(false);
            txt_phone3.setEnabled(false);
            txt_phone3.setFocusableInTouchMode(false);

            // GONE rather than INVISIBLE, so the buttons give up their layout space while the
            // screen is read-only.
            ivClose1.setVisibility(View.GONE);
            ivClose2.setVisibility(View.GONE);
            ivClose3.setVisibility(View.GONE);
        }
    }

    /**
     * 保存紧急联系人Phone
     */
    private void saveGuardians() {
        // Values are trimmed, so a field holding only spaces is sent with nothing in it.
        String sos1 = txt_phone1.getText().toString().trim();
        String sos2 = txt_phone2.getText().toString().trim();
        String sos3 = txt_phone3.getText().toString().trim();

        HashMap<String, String> map = new HashMap<>();
        map.put("token", MyApp.getInstance().getToken());
        map.put("userName", MyApp.getInstance().getTsn());
        // Phones go as three separate parameters, unlike the names, which saveGuardianNames joins
        // into one comma-separated value.
        map.put("sos1", sos1);
        map.put("sos2", sos2);
        map.put("sos3", sos3);

        MyApp.post("NewsTripSOSPhone", "SetSOSPhone", map,
                new MyResponseListener(ContactAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (null == obj) return;
                        // Saved phones go on to the name save, whose toast then reports both; a
                        // refused phone save shows the failure. On -2 the name save, refused too,
                        // asks for the login.
                        switch (obj.optInt("retCode")) {
                            // Any code other than 0, -2 or -1 ends the chain here, with no toast
                            // and no name save.
                            case 0:
                            case -2:
                                saveGuardianNames();
                                break;
                            case -1:
                                ToastUtils.show(ContactAty.this, getString(R.string.update_failed));
                                break;
                        }
                    }
                }));
    }

    /**
     * 保存紧急联系人name
     */
    private void saveGuardianNames() {
        // Empty slots are kept so that positions line up with the phones: names "A", "" and "C"
        // are sent as "A,,C".
        String sos1 = txt_name1.getText().toString().trim();
        String sos2 = txt_name2.getText().toString().trim();
        String sos3 = txt_name3.getText().toString().trim();

        String[] sos = {sos1, sos2, sos3};
        StringBuilder sb = new StringBuilder();
        // Each of the three names gets a trailing comma, so the builder always holds at least
        // three characters and the deleteCharAt below has a character to remove.
        for (int i = 0; i < 3; i++) {
            sb.append(sos[i]).append(",");
        }
        // With all three names empty the value sent is ",,", which initData later splits into zero
        // items and shows as three empty slots. A comma typed inside a name is sent as it is and
        // counts as an extra separator when the list is read back.
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String, String> map = new HashMap<>();
        map.put("token", MyApp.getInstance().getToken());
        map.put("userName", MyApp.getInstance().getTsn());
        map.put("strSosName", sb.toString());

        MyApp.post("SetTripSosName", "SetSosName", map,
                new MyResponseListener(ContactAty.this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (null == obj) return;
                        switch (obj.optInt("retCode")) {
                            // 保存紧急联系人姓名成功
                            case 0:
                                // The phones were saved before the names were sent, so this
                                // toast reports both.
                                String msg = getString(R.string.update_success);
                                ToastUtils.show(ContactAty.this, msg);
                                break;
                            // 保存紧急联系人姓名失败
                            case -1:
                                ToastUtils.show(ContactAty.this, getString(R.string.update_failed));
                                break;
                            case -2:
                                // Same login dialog as in initData; reached whether the phone save
                                // before it returned 0 or -2.
                                new NormalAlertDialog.Builder(ContactAty.this)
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
                                                Intent intent = new Intent(ContactAty.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .build().show();
                                break;
                        }
                    }
                }));
    }
}
