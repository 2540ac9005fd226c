/*
 * Lets the user view and edit up to three guardian contacts, each a name and a phone number, for
 * the device whose code MyApp holds. initData loads the numbers and the names with two separate
 * calls and spreads each comma-separated reply over the three rows. The action-bar button switches
 * to edit mode, which enables the fields and shows the clear and save buttons. Save leaves edit
 * mode and sends the numbers and the names as two separate requests. The isEditing field is shared
 * by the toggle, the save button and the clear buttons.
 */
package com.fenvoro.tourist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;
import com.fenvoro.tourist.widget.MyActionBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 监护人联系方式
 */
public class GuardianActivity extends BaseActivity {

    private MyActionBar myActionbar;
    private EditText txt_name1, txt_name2, txt_name3, txt_phone1, txt_phone2, txt_phone3;
    private ImageButton btn_close1, btn_close2, btn_close3;

    private Button btn_save;

    /**
     * True while the fields are editable; the clear buttons only act while it is true.
     */
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian);
        initViews();
        // The loading dialog is closed by whichever of the two load replies arrives first.
        loadingDialog();
        initData();
    }

    private void initViews() {
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        // The action button is hidden while editing, so in practice this toggle only turns edit
        // mode on; focus and the cursor then go to the end of the first name.
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = !isEditing;
                setViewsVisibility(isEditing);
                txt_name1.requestFocus();//获取焦点
                txt_name1.setSelection(txt_name1.getText().toString().trim().length());//将光标移至尾部
            }
        });
        isEditing = false;

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode ends before the requests are sent, so the fields lock whatever the
                // outcome; numbers and names go out as independent requests.
                isEditing = false;
                setViewsVisibility(isEditing);
                saveGuardians();
                saveGuardianNames();
            }
        });

        txt_name1 = (EditText) findViewById(R.id.txt_name1);
        txt_name2 = (EditText) findViewById(R.id.txt_name2);
        txt_name3 = (EditText) findViewById(R.id.txt_name3);
        txt_phone1 = (EditText) findViewById(R.id.txt_phone1);
        txt_phone2 = (EditText) findViewById(R.id.txt_phone2);
        txt_phone3 = (EditText) findViewById(R.id.txt_phone3);

        btn_close1 = (ImageButton) findViewById(R.id.btn_close1);
        btn_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name1.setText("");
                    txt_phone1.setText("");
                }
            }
        });

        btn_close2 = (ImageButton) findViewById(R.id.btn_close2);
        btn_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name2.setText("");
                    txt_phone2.setText("");
                }
            }
        });

        btn_close3 = (ImageButton) findViewById(R.id.btn_close3);
        btn_close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name3.setText("");
                    txt_phone3.setText("");
                }
            }
        });

        // Called last because it touches every field and button found above; the screen starts
        // locked, matching isEditing being false.
        setViewsVisibility(false);
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Both load calls share this map, which holds only the device code under "tsn".
        params.put("tsn", MyApp.getInstance().getTsn());

        MyApp.post("GetSosByTSN", "getguardian",
                params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");
                            // The literal text "null" is treated as no numbers.
                            if (result != null && !result.equals("null")) {
                                // String.split drops trailing empty parts, so "a,," fills only the
                                // first row. Rows past the reply's parts keep their current text,
                                // and parts after the third are ignored. Example: "a,b" sets
                                // phones 1 and 2 and leaves phone 3 unchanged.
                                String[] nums = result.split(",");
                                for (int i = 0; i < nums.length; i++) {
                                    if (i == 0) {
                                        txt_phone1.setText(nums[0]);
                                    } else if (i == 1) {
                                        txt_phone2.setText(nums[1]);
                                    } else if (i == 2) {
                                        txt_phone3.setText(nums[2]);
                                    }
                                }
                            }
                        }
                    }
                }));
        MyApp.post("GetSosName", "getguardianame",
                params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");
                            // Names follow the same rules as numbers, including the "null" check
                            // and the three-row limit.
                            if (result != null && !result.equals("null")) {
                                String[] names = result.split(",");
                                for (int i = 0; i < names.length; i++) {
                                    if (i == 0) {
                                        txt_name1.setText(names[0]);
                                    } else if (i == 1) {
                                        txt_name2.setText(names[1]);
                                    } else if (i == 2) {
                                        txt_name3.setText(names[2]);
                                    }
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Uses its parameter rather than the field; callers pass the field's current value. Editing
     * enables all six fields and makes them focusable in touch mode, shows the three clear buttons
     * and save, and hides the action button. The other branch reverses each of these.
     */
    private void setViewsVisibility(boolean isEditing) {
        if (isEditing) {
            myActionbar.setActionVisibility(View.GONE);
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
            btn_close1.setVisibility(View.VISIBLE);
            btn_close2.setVisibility(View.VISIBLE);
            btn_close3.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
        } else {
            myActionbar.setActionVisibility(View.VISIBLE);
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
            btn_close1.setVisibility(View.GONE);
            btn_close2.setVisibility(View.GONE);
            btn_close3.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the three trimmed numbers as sos1 to sos3, empty ones included. This request shows no
     * toast; the names request reports the outcome.
     */
    private void saveGuardians() {
        String sos1 = txt_phone1.getText().toString().trim();
        String sos2 = txt_phone2.getText().toString().trim();
        String sos3 = txt_phone3.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tsn", MyApp.getInstance().getTsn());
        params.put("sos1", sos1);
        params.put("sos2", sos2);
        params.put("sos3", sos3);

        MyApp.post("NewsSOSPhone", "saveguardian",
                params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            obj.optString("d");
                        }
                    }
                }));
    }

    /**
     * Joins the three trimmed names with commas and keeps empty ones, so each name keeps its row's
     * position: "A", "" and "C" give "A,,C".
     */
    private void saveGuardianNames() {
        String[] names = {txt_name1.getText().toString().trim(),
                txt_name2.getText().toString().trim(),
                txt_name3.getText().toString().trim()};

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            sb.append(names[i]).append(",");
        }
        // The loop always appends three names, so the builder is never empty here and this removes
        // only the final comma.
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tsn", MyApp.getInstance().getTsn());
        params.put("strSosName", sb.toString());

        MyApp.post("SetSosName", "saveguardianames",
                params, new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        dismissDialog();
                        if (obj != null) {
                            String result = obj.optString("d");
                            if (!result.isEmpty()) { // an empty or missing reply is a failure
                                String msg = getString(R.string.edit_success);
                                ToastUtils.show(GuardianActivity.this, msg);
                            } else {
                                String msg = getString(R.string.generic_error);
                                ToastUtils.show(GuardianActivity.this, msg);
                            }
                        }
                    }
                }));
    }

}
