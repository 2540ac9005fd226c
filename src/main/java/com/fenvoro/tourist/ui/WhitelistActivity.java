/*
 * Loads, shows and edits ten name and phone-number pairs for the current team, which a server
 * stores as two separate comma-joined strings. onCreate binds every view and locks the fields,
 * then initData sends two posts whose replies are split on commas into the rows numbered 4 to 13,
 * so list position 0 belongs to row 4 and position 9 to row 13. The action bar action switches
 * into editing, and setViewsVisibility then enables the fields and shows the per-row clear buttons
 * and the save button. Save locks the fields again and posts the numbers and the names as two
 * independent requests. Only the names reply gives the user feedback.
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
 * Screen that holds the ten editable rows and the isEditing flag, which the toggle, save and clear
 * handlers all read or write.
 */
public class WhitelistActivity extends BaseActivity {

    private MyActionBar myActionbar;
    /**
     * Name fields; the numeric suffix minus four is the field's position in the comma-joined names
     * string, so txt_name4 is position 0.
     */
    private EditText txt_name4, txt_name5, txt_name6, txt_name7, txt_name8, txt_name9, txt_name10, txt_name11, txt_name12, txt_name13;
    /**
     * Phone fields, indexed the same way as the name fields, so row 7 is position 3 in both the
     * numbers string and the names string.
     */
    private EditText txt_phone4, txt_phone5, txt_phone6, txt_phone7, txt_phone8, txt_phone9, txt_phone10, txt_phone11, txt_phone12, txt_phone13;
    /**
     * Per-row clear buttons; each empties its own name and phone field, and only while editing.
     */
    private ImageButton btn_close4, btn_close5, btn_close6, btn_close7, btn_close8, btn_close9, btn_close10, btn_close11, btn_close12, btn_close13;
    private Button btn_save;
    /**
     * Edit-mode flag that the action toggle, the save handler and every clear handler share;
     * setViewsVisibility receives it as an argument rather than reading it.
     */
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        // Views must be bound before initData runs, because its response callbacks write straight
        // into the EditText fields.
        initViews();
        initData();
    }

    private void initViews() {
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, but entering edit mode hides this action, so in practice it only
                // moves from locked to editing; the save button is the way back out.
                isEditing = !isEditing;
                setViewsVisibility(isEditing);
                // Focuses the first name field and places the cursor at its trimmed text length,
                // which never exceeds the full length, so setSelection stays within bounds.
                txt_name4.requestFocus();
                txt_name4.setSelection(txt_name4.getText().toString().trim().length());
            }
        });
        // Starts in the locked state, matching the setViewsVisibility(false) call at the end of
        // this method.
        isEditing = false;
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI is locked before the posts are sent; neither request waits for the other,
                // so their replies can arrive in any order.
                isEditing = false;
                setViewsVisibility(isEditing);
                saveWhiteList();
                saveWhiteListNames();
            }
        });

        txt_name4 = (EditText) findViewById(R.id.txt_name4);
        txt_name5 = (EditText) findViewById(R.id.txt_name5);
        txt_name6 = (EditText) findViewById(R.id.txt_name6);
        txt_name7 = (EditText) findViewById(R.id.txt_name7);
        txt_name8 = (EditText) findViewById(R.id.txt_name8);
        txt_name9 = (EditText) findViewById(R.id.txt_name9);
        txt_name10 = (EditText) findViewById(R.id.txt_name10);
        txt_name11 = (EditText) findViewById(R.id.txt_name11);
        txt_name12 = (EditText) findViewById(R.id.txt_name12);
        txt_name13 = (EditText) findViewById(R.id.txt_name13);

        txt_phone4 = (EditText) findViewById(R.id.txt_phone4);
        txt_phone5 = (EditText) findViewById(R.id.txt_phone5);
        txt_phone6 = (EditText) findViewById(R.id.txt_phone6);
        txt_phone7 = (EditText) findViewById(R.id.txt_phone7);
        txt_phone8 = (EditText) findViewById(R.id.txt_phone8);
        txt_phone9 = (EditText) findViewById(R.id.txt_phone9);
        txt_phone10 = (EditText) findViewById(R.id.txt_phone10);
        txt_phone11 = (EditText) findViewById(R.id.txt_phone11);
        txt_phone12 = (EditText) findViewById(R.id.txt_phone12);
        txt_phone13 = (EditText) findViewById(R.id.txt_phone13);

        btn_close4 = (ImageButton) findViewById(R.id.btn_close4);
        btn_close4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear buttons are hidden when not editing, and this check also ignores any
                // click that reaches the handler in locked mode.
                if (isEditing) {
                    txt_name4.setText("");
                    txt_phone4.setText("");
                }
            }
        });
        btn_close5 = (ImageButton) findViewById(R.id.btn_close5);
        btn_close5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name5.setText("");
                    txt_phone5.setText("");
                }
            }
        });
        btn_close6 = (ImageButton) findViewById(R.id.btn_close6);
        btn_close6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name6.setText("");
                    txt_phone6.setText("");
                }
            }
        });
        btn_close7 = (ImageButton) findViewById(R.id.btn_close7);
        btn_close7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name7.setText("");
                    txt_phone7.setText("");
                }
            }
        });
        btn_close8 = (ImageButton) findViewById(R.id.btn_close8);
        btn_close8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name8.setText("");
                    txt_phone8.setText("");
                }
            }
        });
        btn_close9 = (ImageButton) findViewById(R.id.btn_close9);
        btn_close9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name9.setText("");
                    txt_phone9.setText("");
                }
            }
        });
        btn_close10 = (ImageButton) findViewById(R.id.btn_close10);
        btn_close10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name10.setText("");
                    txt_phone10.setText("");
                }
            }
        });
        btn_close11 = (ImageButton) findViewById(R.id.btn_close11);
        btn_close11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name11.setText("");
                    txt_phone11.setText("");
                }
            }
        });
        btn_close12 = (ImageButton) findViewById(R.id.btn_close12);
        btn_close12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name12.setText("");
                    txt_phone12.setText("");
                }
            }
        });
        btn_close13 = (ImageButton) findViewById(R.id.btn_close13);
        btn_close13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name13.setText("");
                    txt_phone13.setText("");
                }
            }
        });

        // Opens with every field disabled and the clear and save buttons hidden until the user
        // enables editing.
        setViewsVisibility(false);
    }

    /**
     * Fills the rows from two server calls that share one params map holding only the team id from
     * MyApp.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        // The reply's "d" is a comma-separated list of numbers, and entry i goes to
        // txt_phone(i+4). Entries past the tenth are ignored, and rows with no entry keep their
        // layout text.
        MyApp.post("GetWhiteList", "getwhitelist", params, new MyResponseListener(this, new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    String result = obj.optString("d");
                    // optString gives "" rather than null for a missing key, and the literal text
                    // "null" is skipped entirely. An empty string still splits into one empty
                    // entry, so "" clears phone row 4 only.
                    if (result != null && (!result.equals("null"))) {
                        // String.split drops trailing empty entries. For example,
                        // "111,222,,,,,,,," yields length 2, so only rows 4 and 5 are set and rows
                        // 6 to 13 keep whatever text they had.
                        String[] nums = result.split(",");
                        for (int i = 0; i < nums.length; i++) {
                            if (i == 0) {
                                txt_phone4.setText(nums[0]);
                            } else if (i == 1) {
                                txt_phone5.setText(nums[1]);
                            } else if (i == 2) {
                                txt_phone6.setText(nums[2]);
                            } else if (i == 3) {
                                txt_phone7.setText(nums[3]);
                            } else if (i == 4) {
                                txt_phone8.setText(nums[4]);
                            } else if (i == 5) {
                                txt_phone9.setText(nums[5]);
                            } else if (i == 6) {
                                txt_phone10.setText(nums[6]);
                            } else if (i == 7) {
                                txt_phone11.setText(nums[7]);
                            } else if (i == 8) {
                                txt_phone12.setText(nums[8]);
                            } else if (i == 9) {
                                txt_phone13.setText(nums[9]);
                            }
                        }
                    }
                }
            }

        }));

        // Same parsing for names, written into txt_name4 to txt_name13. A name stored with a comma
        // in it splits into two entries, shifting every later name down one row.
        MyApp.post("GetWhiteListName", "getwhitelistnames", params, new MyResponseListener(this, new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    String result = obj.optString("d");
                    if (result != null && (!result.equals("null"))) {
                        String[] names = result.split(",");
                        for (int i = 0; i < names.length; i++) {
                            if (i == 0) {
                                txt_name4.setText(names[0]);
                            } else if (i == 1) {
                                txt_name5.setText(names[1]);
                            } else if (i == 2) {
                                txt_name6.setText(names[2]);
                            } else if (i == 3) {
                                txt_name7.setText(names[3]);
                            } else if (i == 4) {
                                txt_name8.setText(names[4]);
                            } else if (i == 5) {
                                txt_name9.setText(names[5]);
                            } else if (i == 6) {
                                txt_name10.setText(names[6]);
                            } else if (i == 7) {
                                txt_name11.setText(names[7]);
                            } else if (i == 8) {
                                txt_name12.setText(names[8]);
                            } else if (i == 9) {
                                txt_name13.setText(names[9]);
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * The parameter shadows the field, so the state shown depends only on the argument. Editing
     * hides the action bar action, enables all twenty fields and makes them touch-focusable, and
     * shows the ten clear buttons and the save button. Locked mode reverses every one of these.
     */
    private void setViewsVisibility(boolean isEditing) {
        if (isEditing) {
            // With the action hidden, the toggle cannot fire during editing, so leaving edit mode
            // always goes through save.
            myActionbar.setActionVisibility(View.GONE);
            txt_name4.setEnabled(true);
            txt_name4.setFocusableInTouchMode(true);
            txt_name5.setEnabled(true);
            txt_name5.setFocusableInTouchMode(true);
            txt_name6.setEnabled(true);
            txt_name6.setFocusableInTouchMode(true);
            txt_name7.setEnabled(true);
            txt_name7.setFocusableInTouchMode(true);
            txt_name8.setEnabled(true);
            txt_name8.setFocusableInTouchMode(true);
            txt_name9.setEnabled(true);
            txt_name9.setFocusableInTouchMode(true);
            txt_name10.setEnabled(true);
            txt_name10.setFocusableInTouchMode(true);
            txt_name11.setEnabled(true);
            txt_name11.setFocusableInTouchMode(true);
            txt_name12.setEnabled(true);
            txt_name12.setFocusableInTouchMode(true);
            txt_name13.setEnabled(true);
            txt_name13.setFocusableInTouchMode(true);

            txt_phone4.setEnabled(true);
            txt_phone4.setFocusableInTouchMode(true);
            txt_phone5.setEnabled(true);
            txt_phone5.setFocusableInTouchMode(true);
            txt_phone6.setEnabled(true);
            txt_phone6.setFocusableInTouchMode(true);
            txt_phone7.setEnabled(true);
            txt_phone7.setFocusableInTouchMode(true);
            txt_phone8.setEnabled(true);
            txt_phone8.setFocusableInTouchMode(true);
            txt_phone9.setEnabled(true);
            txt_phone9.setFocusableInTouchMode(true);
            txt_phone10.setEnabled(true);
            txt_phone10.setFocusableInTouchMode(true);
            txt_phone11.setEnabled(true);
            txt_phone11.setFocusableInTouchMode(true);
            txt_phone12.setEnabled(true);
            txt_phone12.setFocusableInTouchMode(true);
            txt_phone13.setEnabled(true);
            txt_phone13.setFocusableInTouchMode(true);

            btn_close4.setVisibility(View.VISIBLE);
            btn_close5.setVisibility(View.VISIBLE);
            btn_close6.setVisibility(View.VISIBLE);
            btn_close7.setVisibility(View.VISIBLE);
            btn_close8.setVisibility(View.VISIBLE);
            btn_close9.setVisibility(View.VISIBLE);
            btn_close10.setVisibility(View.VISIBLE);
            btn_close11.setVisibility(View.VISIBLE);
            btn_close12.setVisibility(View.VISIBLE);
            btn_close13.setVisibility(View.VISIBLE);

            // Save is visible only while editing, which is the only state where its handler can
            // run.
            btn_save.setVisibility(View.VISIBLE);
        } else {
            // Disabling focusable-in-touch-mode as well as enabled keeps taps from placing a
            // cursor in the locked fields.
            myActionbar.setActionVisibility(View.VISIBLE);
            txt_name4.setEnabled(false);
            txt_name4.setFocusableInTouchMode(false);
            txt_name5.setEnabled(false);
            txt_name5.setFocusableInTouchMode(false);
            txt_name6.setEnabled(false);
            txt_name6.setFocusableInTouchMode(false);
            txt_name7.setEnabled(false);
            txt_name7.setFocusableInTouchMode(false);
            txt_name8.setEnabled(false);
            txt_name8.setFocusableInTouchMode(false);
            txt_name9.setEnabled(false);
            txt_name9.setFocusableInTouchMode(false);
            txt_name10.setEnabled(false);
            txt_name10.setFocusableInTouchMode(false);
            txt_name11.setEnabled(false);
            txt_name11.setFocusableInTouchMode(false);
            txt_name12.setEnabled(false);
            txt_name12.setFocusableInTouchMode(false);
            txt_name13.setEnabled(false);
            txt_name13.setFocusableInTouchMode(false);

            txt_phone4.setEnabled(false);
            txt_phone4.setFocusableInTouchMode(false);
            txt_phone5.setEnabled(false);
            txt_phone5.setFocusableInTouchMode(false);
            txt_phone6.setEnabled(false);
            txt_phone6.setFocusableInTouchMode(false);
            txt_phone7.setEnabled(false);
            txt_phone7.setFocusableInTouchMode(false);
            txt_phone8.setEnabled(false);
            txt_phone8.setFocusableInTouchMode(false);
            txt_phone9.setEnabled(false);
            txt_phone9.setFocusableInTouchMode(false);
            txt_phone10.setEnabled(false);
            txt_phone10.setFocusableInTouchMode(false);
            txt_phone11.setEnabled(false);
            txt_phone11.setFocusableInTouchMode(false);
            txt_phone12.setEnabled(false);
            txt_phone12.setFocusableInTouchMode(false);
            txt_phone13.setEnabled(false);
            txt_phone13.setFocusableInTouchMode(false);

            btn_close4.setVisibility(View.GONE);
            btn_close5.setVisibility(View.GONE);
            btn_close6.setVisibility(View.GONE);
            btn_close7.setVisibility(View.GONE);
            btn_close8.setVisibility(View.GONE);
            btn_close9.setVisibility(View.GONE);
            btn_close10.setVisibility(View.GONE);
            btn_close11.setVisibility(View.GONE);
            btn_close12.setVisibility(View.GONE);
            btn_close13.setVisibility(View.GONE);

            btn_save.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the numbers string from the ten trimmed phone fields in row order and posts it with
     * the team id.
     */
    private void saveWhiteList() {
        String p4 = (txt_phone4.getText().toString().trim());
        String p5 = (txt_phone5.getText().toString().trim());
        String p6 = (txt_phone6.getText().toString().trim());
        String p7 = (txt_phone7.getText().toString().trim());
        String p8 = (txt_phone8.getText().toString().trim());
        String p9 = (txt_phone9.getText().toString().trim());
        String p10 = (txt_phone10.getText().toString().trim());
        String p11 = (txt_phone11.getText().toString().trim());
        String p12 = (txt_phone12.getText().toString().trim());
        String p13 = (txt_phone13.getText().toString().trim());

        // Empty fields stay in the array as empty strings, so each number keeps its position. For
        // example, with only row 4 filled as "123" the result is "123" followed by nine commas.
        String[] sos = {p4, p5, p6, p7, p8, p9, p10, p11, p12, p13};
        StringBuilder sb = new StringBuilder();
        // The loop always appends exactly ten values and ten commas, so the builder is never empty
        // when the last character is removed.
        for (int index = 0; index < 10; index++) {
            sb.append(sos[index]);
            sb.append(",");
        }
        // Drops the trailing comma, leaving nine separators between the ten values.
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        // The joined numbers go under the "strSos" key.
        params.put("strSos", sb.toString());

        // Sent independently of the names request, with no check on how the other request turns
        // out.
        MyApp.post("SetWhiteList", "setwhitelist", params, new MyResponseListener(this, new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    // The value is read but nothing reaches the user; the only toast after saving
                    // comes from the names request.
                    obj.optString("d");
                }
            }
        }));
    }

    /**
     * Mirrors saveWhiteList for the ten trimmed name fields, keeping blank rows as empty positions
     * so the names stay aligned with the numbers by index.
     */
    private void saveWhiteListNames() {
        String n4 = (txt_name4.getText().toString().trim());
        String n5 = (txt_name5.getText().toString().trim());
        String n6 = (txt_name6.getText().toString().trim());
        String n7 = (txt_name7.getText().toString().trim());
        String n8 = (txt_name8.getText().toString().trim());
        String n9 = (txt_name9.getText().toString().trim());
        String n10 = (txt_name10.getText().toString().trim());
        String n11 = (txt_name11.getText().toString().trim());
        String n12 = (txt_name12.getText().toString().trim());
        String n13 = (txt_name13.getText().toString().trim());
        String[] names = {n4, n5, n6, n7, n8, n9, n10, n11, n12, n13};

        StringBuilder sb = new StringBuilder();
        // Always ten values and nine separators once the final comma is removed; on reload,
        // trailing blanks vanish in split and those rows are left untouched.
        for (int index = 0; index < 10; index++) {
            sb.append(names[index]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("teamID", MyApp.getInstance().getTsn());
        // The joined names go under the "SosWhiteName" key, which is a different key from the one
        // the numbers use.
        params.put("SosWhiteName", sb.toString());

        // This reply decides the single success or error toast shown after saving, whatever
        // happened to the numbers request.
        MyApp.post("SetWhiteListName", "setwhitelistnames", params, new MyResponseListener(this, new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    String result = obj.optString("d");
                    // Any non-empty "d" value, even "null", counts as success; an empty or missing
                    // one is a failure. Nothing is shown when obj itself is null.
                    if (!result.isEmpty()) {
                        String msg = getString(R.string.edit_success);
                        // WhitelistActivity.this is needed because inside the anonymous callback a
                        // bare this would refer to the VolleyCallback.
                        ToastUtils.show(WhitelistActivity.this, msg);
                    } else {
                        String msg = getString(R.string.generic_error);
                        ToastUtils.show(WhitelistActivity.this, msg);
                    }
                }
            }
        }));
    }
}
