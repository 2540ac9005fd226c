/*
 * Shows a list of ten phone numbers with a contact name for each, stored on the server for the
 * signed-in user, and lets the user edit it. On start and on each pull-to-refresh, initData sends
 * two requests, one for the comma-joined numbers and one for the comma-joined names, and spreads
 * each answer over the ten number or name fields in row order. The action bar flips the shared
 * isEditing flag: turning it on unlocks the fields and shows the per-row clear buttons, and
 * turning it off locks them and calls saveWhiteList, which posts the numbers and then chains into
 * saveWhiteListNames on retCode 0 or -2. A retCode of -2 from the name fetch or the name save
 * opens a dialog whose button leads to LoginActivity.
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
 * Rows are numbered 4 to 13, so row k's number field, name field and clear button all pair with
 * index k minus 4 in the comma-separated lists read from and sent to the server.
 */
public class WhiteListAty extends BaseActivity {

    /**
     * Ten number/name field pairs, one pair per row. Each is assigned in initViews, and every
     * other method reads them, so nothing may touch them before initViews has run.
     */
    private ClearEditText txt_phone4, txt_name4;
    private ClearEditText txt_phone5, txt_name5;
    private ClearEditText txt_phone6, txt_name6;
    private ClearEditText txt_phone7, txt_name7;
    private ClearEditText txt_phone8, txt_name8;
    private ClearEditText txt_phone9, txt_name9;
    private ClearEditText txt_phone10, txt_name10;
    private ClearEditText txt_phone11, txt_name11;
    private ClearEditText txt_phone12, txt_name12;
    private ClearEditText txt_phone13, txt_name13;
    /**
     * One clear button per row; each empties only its own row's name and number, and only while
     * isEditing is true. setViewsVisibility hides all ten with GONE outside edit mode.
     */
    private AppCompatImageView btn_close4, btn_close5, btn_close6, btn_close7, btn_close8,
    btn_close9, btn_close10, btn_close11, btn_close12, btn_close13;

    /**
     * Its action item is the edit/done toggle; the click listener is attached in initViews.
     */
    private MyActionBar myActionbar;
    /**
     * Pull-to-refresh container; pulling reruns initData, and only the name-fetch callback turns
     * the spinner off.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * True while the fields are editable. Set false in initViews, flipped on each action-bar tap,
     * read by the clear buttons; the save runs on the tap that turns it back to false.
     */
    private boolean isEditing;

    /**
     * initData's callbacks write straight into the fields found by initViews, so the layout must
     * be set and the views bound before the first request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aty_whitelist must contain every id looked up in initViews, or the casts and later calls
        // on those fields fail.
        setContentView(R.layout.aty_whitelist);
        initViews();
        initData();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The listener registered below refers to fields assigned further down; that works because
        // it only runs on a later tap, after initViews has returned.
        myActionbar = (MyActionBar) findViewById(R.id.myActionbar);
        // Matches the locked state applied by setViewsVisibility(false) at the end of this method,
        // so the first tap always enters edit mode.
        isEditing = false;
        // Each tap toggles edit mode: entering only unlocks the fields, while leaving locks them,
        // saves both lists and takes focus off every field.
        myActionbar.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped first so setViewsVisibility and the branch below both see the new mode.
                isEditing = !isEditing;
                // Applied before the save, so on leaving edit mode the fields are already disabled
                // when saveWhiteList reads them; getText still returns what the user typed.
                setViewsVisibility(isEditing);
                if (isEditing) {
                    // In edit mode the action reads done, so the next tap is the one that saves.
                    myActionbar.setAction(MyActionBar.ActionBarType.TEXT, R.string.done);
                } else {
                    // Leaving edit mode: the label goes back to edit before the requests are sent.
                    myActionbar.setAction(MyActionBar.ActionBarType.TEXT, R.string.edit);
                    // The numbers are sent first; the names are sent once the numbers are saved.
                    // Neither is rolled back if the other fails.
                    saveWhiteList();
                    // Runs right after saveWhiteList returns and does not wait for any response;
                    // it takes focus off each of the twenty now-disabled fields so none keeps it
                    // after editing ends.
                    txt_name4.clearFocus();
                    txt_name5.clearFocus();
                    txt_name6.clearFocus();
                    txt_name7.clearFocus();
                    txt_name8.clearFocus();
                    txt_name9.clearFocus();
                    txt_name10.clearFocus();
                    txt_name11.clearFocus();
                    txt_name12.clearFocus();
                    txt_name13.clearFocus();
                    // Number fields get the same treatment as the name fields above.
                    txt_phone4.clearFocus();
                    txt_phone5.clearFocus();
                    txt_phone6.clearFocus();
                    txt_phone7.clearFocus();
                    txt_phone8.clearFocus();
                    txt_phone9.clearFocus();
                    txt_phone10.clearFocus();
                    txt_phone11.clearFocus();
                    txt_phone12.clearFocus();
                    txt_phone13.clearFocus();
                }
            }
        });
        // Name fields for rows 4 to 13, in the order the name list is read in initData and joined
        // in saveWhiteListNames.
        txt_name4 = (ClearEditText) findViewById(R.id.txt_name4);
        txt_name5 = (ClearEditText) findViewById(R.id.txt_name5);
        txt_name6 = (ClearEditText) findViewById(R.id.txt_name6);
        txt_name7 = (ClearEditText) findViewById(R.id.txt_name7);
        txt_name8 = (ClearEditText) findViewById(R.id.txt_name8);
        txt_name9 = (ClearEditText) findViewById(R.id.txt_name9);
        txt_name10 = (ClearEditText) findViewById(R.id.txt_name10);
        txt_name11 = (ClearEditText) findViewById(R.id.txt_name11);
        txt_name12 = (ClearEditText) findViewById(R.id.txt_name12);
        txt_name13 = (ClearEditText) findViewById(R.id.txt_name13);

        // Number fields for rows 4 to 13; this order fixes which slot each number takes in the
        // strSos string built by saveWhiteList.
        txt_phone4 = (ClearEditText) findViewById(R.id.txt_phone4);
        txt_phone5 = (ClearEditText) findViewById(R.id.txt_phone5);
        txt_phone6 = (ClearEditText) findViewById(R.id.txt_phone6);
        txt_phone7 = (ClearEditText) findViewById(R.id.txt_phone7);
        txt_phone8 = (ClearEditText) findViewById(R.id.txt_phone8);
        txt_phone9 = (ClearEditText) findViewById(R.id.txt_phone9);
        txt_phone10 = (ClearEditText) findViewById(R.id.txt_phone10);
        txt_phone11 = (ClearEditText) findViewById(R.id.txt_phone11);
        txt_phone12 = (ClearEditText) findViewById(R.id.txt_phone12);
        txt_phone13 = (ClearEditText) findViewById(R.id.txt_phone13);

        // Refreshing reloads both lists and does not change isEditing, so during editing any
        // non-empty fetched list replaces the typed but unsaved values in its fields.
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // Registered before setViewsVisibility(false) runs; nothing here blocks a refresh while
        // editing.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The same two requests as on start; the spinner stays on until the name-fetch
                // callback gets a non-null response.
                initData();
            }
        });

        // Clearing changes only the screen; the emptied row goes to the server on the next save as
        // an empty slot between commas, keeping the other rows in their positions.
        btn_close4 = (AppCompatImageView) findViewById(R.id.btn_close4);
        btn_close4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isEditing check keeps a tap from changing locked fields, on top of the
                // button being GONE outside edit mode.
                if (isEditing) {
                    txt_name4.setText("");
                    txt_phone4.setText("");
                }
            }
        });

        // Rows 5 to 13 repeat the row-4 pattern, each button clearing only its own row's two
        // fields.
        btn_close5 = (AppCompatImageView) findViewById(R.id.btn_close5);
        btn_close5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name5.setText("");
                    txt_phone5.setText("");
                }
            }
        });

        btn_close6 = (AppCompatImageView) findViewById(R.id.btn_close6);
        btn_close6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name6.setText("");
                    txt_phone6.setText("");
                }
            }
        });

        btn_close7 = (AppCompatImageView) findViewById(R.id.btn_close7);
        btn_close7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name7.setText("");
                    txt_phone7.setText("");
                }
            }
        });

        btn_close8 = (AppCompatImageView) findViewById(R.id.btn_close8);
        btn_close8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name8.setText("");
                    txt_phone8.setText("");
                }
            }
        });

        btn_close9 = (AppCompatImageView) findViewById(R.id.btn_close9);
        btn_close9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name9.setText("");
                    txt_phone9.setText("");
                }
            }
        });

        btn_close10 = (AppCompatImageView) findViewById(R.id.btn_close10);
        btn_close10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name10.setText("");
                    txt_phone10.setText("");
                }
            }
        });

        btn_close11 = (AppCompatImageView) findViewById(R.id.btn_close11);
        btn_close11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name11.setText("");
                    txt_phone11.setText("");
                }
            }
        });

        btn_close12 = (AppCompatImageView) findViewById(R.id.btn_close12);
        btn_close12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name12.setText("");
                    txt_phone12.setText("");
                }
            }
        });

        btn_close13 = (AppCompatImageView) findViewById(R.id.btn_close13);
        btn_close13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    txt_name13.setText("");
                    txt_phone13.setText("");
                }
            }
        });

        // Start locked, matching isEditing false. This has to come after every findViewById above,
        // since it touches all thirty views.
        setViewsVisibility(false);
    }

    /**
     * 初始化数据
     * 获取电话本和电话本联系人的名字
     */
    private void initData() {
        // A fresh map holding the session token and user name from MyApp; the same map is passed
        // to both fetch requests and is not changed after either is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        // First request, for the numbers. Its callback fills fields only on retCode 0; a null
        // response and every other code leave the fields and the spinner as they are.
        MyApp.post("GetWhiteList", "getwhitelist", params,
                new MyResponseListener(this, new VolleyCallback() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        // A null response ends the callback without touching any field.
                        if (obj == null) {
                            return;
                        }
                        // optInt yields 0 when retCode is absent or not a number, so such a
                        // response takes the success branch.
                        int result = obj.optInt("retCode");
                        // Only case 0 exists here; -1 and -2 for the number fetch have no
                        // handling, unlike the name fetch below.
                        switch (result) {
                            case 0:
                                // The numbers arrive as one comma-separated string under
                                // retObj.whiteList.
                                String resObj = obj.optJSONObject("retObj").optString("whiteList");
                                // An empty or missing list leaves all ten number fields as they
                                // were instead of clearing them.
                                if (!TextUtils.isEmpty(resObj)) {
                                    // String.split drops trailing empty pieces but keeps inner
                                    // ones: the saved list 123,,456 followed by seven commas
                                    // splits into three pieces, 123, an empty piece and 456, so
                                    // row 4 shows 123, row 5 is blank, row 6 shows 456 and rows 7
                                    // to 13 are set to R.string.empty.
                                    String[] nums = resObj.split(",");
                                    // len decides how many leading rows take server values; rows
                                    // past len are set to R.string.empty so values from an
                                    // earlier, longer list do not linger.
                                    int len = nums.length;
                                    // Reached when the string holds only commas, such as the nine
                                    // commas saved when all ten rows were empty: split returns no
                                    // pieces, so every row is reset.
                                    if (len == 0) {
                                        txt_phone4.setText(R.string.empty);
                                        txt_phone5.setText(R.string.empty);
                                        txt_phone6.setText(R.string.empty);
                                        txt_phone7.setText(R.string.empty);
                                        txt_phone8.setText(R.string.empty);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 1) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(R.string.empty);
                                        txt_phone6.setText(R.string.empty);
                                        txt_phone7.setText(R.string.empty);
                                        txt_phone8.setText(R.string.empty);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 2) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(R.string.empty);
                                        txt_phone7.setText(R.string.empty);
                                        txt_phone8.setText(R.string.empty);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 3) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(R.string.empty);
                                        txt_phone8.setText(R.string.empty);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 4) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(R.string.empty);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 5) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(R.string.empty);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 6) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(nums[5]);
                                        txt_phone10.setText(R.string.empty);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 7) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(nums[5]);
                                        txt_phone10.setText(nums[6]);
                                        txt_phone11.setText(R.string.empty);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 8) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(nums[5]);
                                        txt_phone10.setText(nums[6]);
                                        txt_phone11.setText(nums[7]);
                                        txt_phone12.setText(R.string.empty);
                                        txt_phone13.setText(R.string.empty);
                                    } else if (len == 9) {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(nums[5]);
                                        txt_phone10.setText(nums[6]);
                                        txt_phone11.setText(nums[7]);
                                        txt_phone12.setText(nums[8]);
                                        txt_phone13.setText(R.string.empty);
                                    } else {
                                        txt_phone4.setText(nums[0]);
                                        txt_phone5.setText(nums[1]);
                                        txt_phone6.setText(nums[2]);
                                        txt_phone7.setText(nums[3]);
                                        txt_phone8.setText(nums[4]);
                                        txt_phone9.setText(nums[5]);
                                        txt_phone10.setText(nums[6]);
                                        txt_phone11.setText(nums[7]);
                                        txt_phone12.setText(nums[8]);
                                        txt_phone13.setText(nums[9]);
                                    }
                                }
                                break;
                        }
                    }
                }));

        // Second request, sent as soon as the first post call returns, with the same params. The
        // two callbacks write disjoint fields, so the order their answers arrive in does not
        // change the result on screen.
        MyApp.post("GetWhiteListName", "getwhitelistnames", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // A null response returns before setRefreshing(false), so in that case the
                        // refresh indicator stays on.
                        if (obj == null) {
                            return;
                        }

                        // Same optInt rule as the number fetch: an absent retCode counts as 0.
                        int result = obj.optInt("retCode");
                        // Any answer to the name request stops the refresh spinner.
                        mSwipeRefresh.setRefreshing(false);
                        // Codes other than 0, -1 and -2 do nothing beyond stopping the spinner.
                        switch (result) {

                            case 0:
                                // Names come under retObj.whiteListName and are split the same way
                                // as the numbers, so name piece i lands in the same row as number
                                // piece i.
                                String resObj = obj.optJSONObject("retObj").optString("whiteListName");
                                // As with the numbers, an empty or missing string leaves the name
                                // fields untouched.
                                if (!TextUtils.isEmpty(resObj)) {
                                    String[] names = resObj.split(",");
                                    // Counted apart from the numbers: a name list with fewer
                                    // pieces than the number list resets the trailing name fields
                                    // even in rows that still show a number.
                                    int nLen = names.length;
                                    // An all-comma string splits into zero pieces and resets every
                                    // name field.
                                    if (nLen == 0) {
                                        txt_name4.setText(R.string.empty);
                                        txt_name5.setText(R.string.empty);
                                        txt_name6.setText(R.string.empty);
                                        txt_name7.setText(R.string.empty);
                                        txt_name8.setText(R.string.empty);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 1) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(R.string.empty);
                                        txt_name6.setText(R.string.empty);
                                        txt_name7.setText(R.string.empty);
                                        txt_name8.setText(R.string.empty);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 2) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(R.string.empty);
                                        txt_name7.setText(R.string.empty);
                                        txt_name8.setText(R.string.empty);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 3) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(R.string.empty);
                                        txt_name8.setText(R.string.empty);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 4) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(R.string.empty);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 5) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(R.string.empty);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 6) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(names[5]);
                                        txt_name10.setText(R.string.empty);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 7) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(names[5]);
                                        txt_name10.setText(names[6]);
                                        txt_name11.setText(R.string.empty);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 8) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(names[5]);
                                        txt_name10.setText(names[6]);
                                        txt_name11.setText(names[7]);
                                        txt_name12.setText(R.string.empty);
                                        txt_name13.setText(R.string.empty);
                                    } else if (nLen == 9) {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(names[5]);
                                        txt_name10.setText(names[6]);
                                        txt_name11.setText(names[7]);
                                        txt_name12.setText(names[8]);
                                        txt_name13.setText(R.string.empty);
                                    } else {
                                        txt_name4.setText(names[0]);
                                        txt_name5.setText(names[1]);
                                        txt_name6.setText(names[2]);
                                        txt_name7.setText(names[3]);
                                        txt_name8.setText(names[4]);
                                        txt_name9.setText(names[5]);
                                        txt_name10.setText(names[6]);
                                        txt_name11.setText(names[7]);
                                        txt_name12.setText(names[8]);
                                        txt_name13.setText(names[9]);
                                    }
                                }
                                break;

                            // The server's retMsg is shown as is; optString gives an empty string
                            // when it is missing. The fields keep their previous contents.
                            case -1:
                                String msg_failed = obj.optString("retMsg");
                                ToastUtils.show(WhiteListAty.this, msg_failed);
                                break;

                            // -2 opens a dialog with both cancel settings passed false; the single
                            // button's listener is the only code here that dismisses it, and it
                            // then opens LoginActivity.
                            case -2:
                                new NormalAlertDialog.Builder(WhiteListAty.this)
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
                                                // The dialog is closed before LoginActivity is
                                                // started.
                                                dialog.dismiss();
                                                Intent intent = new Intent(WhiteListAty.this, LoginActivity.class);
                                                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is
                                                // already in the task, every activity above it, this
                                                // one included, is closed; otherwise LoginActivity
                                                // starts on top and this activity stays below it.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .build()
                                        .show();
                                break;
                        }
                    }
                }));
    }

    /**
     * 初始化将白名单联系电话本的控件的可见性
     * @param isEdting true则可编辑，false则不可编辑
     */
    private void setViewsVisibility(boolean isEdting) {
        // One flag drives all thirty views: true enables the twenty fields, makes them focusable
        // in touch mode and shows the ten clear buttons; false undoes each of these and hides the
        // buttons.
        if (isEdting) {
            txt_name4.setEnabled(true);
            // setEnabled and setFocusableInTouchMode are always set together for each field, so in
            // either mode the two never disagree.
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
            // Buttons appear only in edit mode, where their isEditing check also passes.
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
        } else {
            // In the action-bar listener this locking runs before saveWhiteList reads the fields;
            // disabled fields still return their text.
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
            // GONE rather than INVISIBLE removes the buttons from the layout as well as from view.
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
        }
    }

    /**
     * 获取手机号码，并发送请求保存至白名单
     */
    private void saveWhiteList() {
        // Each number is trimmed, so surrounding spaces never reach the server, and an empty row
        // gives an empty string that keeps its slot. A comma typed inside a field would, once the
        // list is split on reading, show up as an extra slot.
        String[] sos = new String[]{
                txt_phone4.getText().toString().trim(),
                txt_phone5.getText().toString().trim(),
                txt_phone6.getText().toString().trim(),
                txt_phone7.getText().toString().trim(),
                txt_phone8.getText().toString().trim(),
                txt_phone9.getText().toString().trim(),
                txt_phone10.getText().toString().trim(),
                txt_phone11.getText().toString().trim(),
                txt_phone12.getText().toString().trim(),
                txt_phone13.getText().toString().trim()
        };
        StringBuilder sb = new StringBuilder();
        // Appends all ten values, each followed by a comma, so the builder always ends in a comma
        // and holds at least ten characters.
        for (int i = 0; i < 10; i++) {
            sb.append(sos[i]);
            sb.append(",");
        }
        // Drops the trailing comma, leaving ten slots and nine commas; with only rows 4 and 6
        // filled with 111 and 222 the result is 111,,222 followed by seven commas. The index is
        // always valid because the loop wrote ten commas.
        sb.deleteCharAt(sb.length() - 1);

        // Same token and user name as the fetches, plus the joined numbers under strSos.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        params.put("strSos", sb.toString());
        // Saved numbers go on to the name save, whose toast then reports both; refused numbers
        // show the failure. On -2 the name save, refused too, asks for the login.
        MyApp.post("SetWhiteList", "setwhitelist", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // A null response ends here: the name save is not started and no toast is
                        // shown.
                        if (obj == null) {
                            return;
                        }
                        // An absent retCode reads as 0 and so also leads on to the name save.
                        int result = obj.optInt("retCode");
                        // Codes other than 0, -1 and -2 do nothing: no toast and no name save.
                        switch (result) {
                            // Both 0 and -2 call saveWhiteListNames, which reads the name fields
                            // at that moment rather than when the user tapped done, so anything
                            // typed in between is sent too.
                            case 0:
                            case -2:
                                saveWhiteListNames();
                                break;
                            // On -1 the names are not sent, and the fields keep the user's edits
                            // on screen because nothing reloads them.
                            case -1:
                                ToastUtils.show(WhiteListAty.this, getString(R.string.update_failed));
                                break;
                        }
                    }
                }));
    }

    /**
     * 获取联系人姓名，并发送请求保存至白名单
     */
    private void saveWhiteListNames() {
        // Names are trimmed and kept in row order, slot for slot with strSos, so name i and number
        // i belong to the same row.
        String[] names = new String[]{
                txt_name4.getText().toString().trim(),
                txt_name5.getText().toString().trim(),
                txt_name6.getText().toString().trim(),
                txt_name7.getText().toString().trim(),
                txt_name8.getText().toString().trim(),
                txt_name9.getText().toString().trim(),
                txt_name10.getText().toString().trim(),
                txt_name11.getText().toString().trim(),
                txt_name12.getText().toString().trim(),
                txt_name13.getText().toString().trim()
        };

        // Joined exactly like the numbers: ten slots and nine commas after the last comma is
        // removed. Ten empty names give nine commas, which a later fetch splits into zero pieces
        // and shows as R.string.empty in every name field.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(names[i]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApp.getInstance().getToken());
        params.put("userName", MyApp.getInstance().getTsn());
        // SosWhiteName carries the joined names; token and userName are the same as for the number
        // save.
        params.put("SosWhiteName", sb.toString());

        MyApp.post("SetWhiteListName", "setwhitelistnames", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // A null response ends the chain without any toast.
                        if (obj == null) {
                            return;
                        }
                        int result = obj.optInt("retCode");
                        // msg is set only in the 0 and -1 branches; any other code leaves it null
                        // and shows nothing.
                        String msg = null;
                        switch (result) {
                            // The numbers were saved before the names were sent, so a toast
                            // saying "success" here reports both.
                            case 0:
                                msg = getString(R.string.update_success);
                                ToastUtils.show(WhiteListAty.this, msg);
                                break;
                            // -1 shows the fixed update_failed text instead of any message from
                            // the server.
                            case -1:
                                msg = getString(R.string.update_failed);
                                ToastUtils.show(WhiteListAty.this, msg);
                                break;
                            // -2 shows the same dialog as the name fetch in initData, leading to
                            // LoginActivity.
                            case -2:
                                new NormalAlertDialog.Builder(WhiteListAty.this)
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
                                                // Same exit as in initData: close the dialog, then
                                                // start LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
                                                dialog.dismiss();
                                                Intent intent = new Intent(WhiteListAty.this, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                        .build()
                                        .show();
                                break;
                        }
                    }
                }));
    }

}
