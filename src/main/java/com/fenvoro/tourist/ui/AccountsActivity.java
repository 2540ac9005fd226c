/*
 * Manages the accounts linked to this device's terminal number, which MyApp holds as the tsn. On
 * start it shows a loading dialog and fetches the linked list, which one shared list and its
 * adapter display. Linking and unlinking post to the server and then refresh or edit that same
 * list. Switching to a linked account ends the current app state and marks auto-login in
 * preferences. It then deletes the "locate" preferences file and opens the login screen with the
 * chosen credentials.
 */
package com.fenvoro.tourist.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.adapter.AccountsAdapter;
import com.fenvoro.tourist.bean.AccountEntity;
import com.fenvoro.tourist.utils.AllCapTransformationMethod;
import com.fenvoro.tourist.utils.DataCleanManager;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.ToastUtils;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 账号管理界面
 */
public class AccountsActivity extends BaseActivity {
    private EditText txt_account;
    private EditText txt_password;
    private TextView tv_current_account;
    private ListView list;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place and never reassigned,
     * so the adapter always sees the same reference.
     */
    private List<AccountEntity> associateAccounts;
    private AccountsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        initViews();
        // The dialog opened here is closed in the first reply handled by getAssociateAccount.
        loadingDialog();
    }

    private void initViews() {
        txt_account = (EditText) findViewById(R.id.txt_account);
        txt_password = (EditText) findViewById(R.id.txt_password);
        tv_current_account = (TextView) findViewById(R.id.tv_current_account);
        tv_current_account.setText(MyApp.getInstance().getTsn());
        // Only the displayed text is shown in capitals; getText still returns what the user typed.
        txt_account.setTransformationMethod(new AllCapTransformationMethod());

        list = (ListView) findViewById(R.id.list);
        // The empty view is shown whenever the adapter has no rows.
        list.setEmptyView(findViewById(R.id.emptyview));
        associateAccounts = new ArrayList<>();
        adapter = new AccountsAdapter(this, associateAccounts);
        list.setAdapter(adapter);

        // The fetch runs after the adapter is attached, so notifyDataSetChanged updates the
        // visible list.
        getAssociateAccount();
    }

    /**
     * 获取关联的账号
     */
    private void getAssociateAccount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        MyApp.post("AStuGetTerminalRelationList", "getAssociateAccount", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        // Closing the dialog first means it closes even when parsing yields no
                        // list.
                        dismissDialog();
                        String result = obj.optString("d");
                        if (result != null) {
                            Gson gson = new Gson();
                            // Gson reads "d" as a JSON array of AccountEntity; a null result keeps
                            // the entries already shown.
                            List<AccountEntity> temp = gson.fromJson(result, new TypeToken<List<AccountEntity>>() {
                            }.getType());
                            if (temp != null) {
                                // The list is refilled in place instead of replaced, which keeps
                                // the adapter's reference valid.
                                associateAccounts.clear();
                                associateAccounts.addAll(temp);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            String msg = getResources().getString(R.string.generic_error);
                            ToastUtils.show(AccountsActivity.this, msg);
                        }
                    }
                })
        );
    }

    /**
     * 关联账号
     */
    private void associateAccount() {
        String account = txt_account.getText().toString();
        String password = txt_password.getText().toString();
        // Both fields are required; if either is empty a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            String msg = getResources().getString(R.string.required);
            ToastUtils.show(this, msg);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("CodeMachine", MyApp.getInstance().getTsn());
            // CodeMachine is this device's own number and RelationCodeMachine is the account being
            // linked.
            params.put("RelationCodeMachine", account);
            params.put("pwd", password);
            MyApp.post("AStuSetTerminalRelation", "associateAccount", params,
                    new MyResponseListener(this, new VolleyCallback() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            String result = obj.optString("d");
                            if (result != null) {
                                // Only an exact match with the server's success text clears the
                                // inputs and refetches the list.
                                if ("添加成功".equals(result)) {
                                    txt_account.setText("");
                                    txt_password.setText("");
                                    getAssociateAccount();
                                }
                                // The server's text is shown as a toast whether or not it is the
                                // success message.
                                ToastUtils.show(AccountsActivity.this, result);
                            } else {
                                String msg = getResources().getString(R.string.generic_error);
                                ToastUtils.show(AccountsActivity.this, msg);
                            }
                        }
                    })
            );
        }
    }

    /**
     * 解除关联
     */
    public void decoupleAccount(String account, final int pos) {
        // pos is the row index of the account in associateAccounts and is captured for the
        // callback; the row is removed only after the server's success text.
        HashMap<String, String> params = new HashMap<>();
        params.put("CodeMachine", MyApp.getInstance().getTsn());
        params.put("RelationCodeMachine", account);
        MyApp.post("AStuDeleteTerminalRelation", "decoupleAccount", params,
                new MyResponseListener(this, new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        String result = obj.optString("d");
                        if (result != null) {
                            if ("更新成功".equals(result)) {
                                // The row is removed locally by index instead of refetching the
                                // whole list.
                                associateAccounts.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtils.show(AccountsActivity.this, result);
                        } else {
                            String msg = getResources().getString(R.string.generic_error);
                            ToastUtils.show(AccountsActivity.this, msg);
                        }
                    }
                })
        );
    }

    /**
     * 切换登录
     *
     * @param account  账号
     * @param password 密码
     */
    public void alterLogin(String account, String password) {
        // Empty credentials stop the switch with a toast; otherwise the app state is reset and
        // login is opened.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            String msg = getResources().getString(R.string.account_or_password_empty);
            ToastUtils.show(this, msg);
        } else {
            exitApp(account, password);
        }
    }

    /**
     * 退出应用
     *
     * @param account
     * @param password
     */
    private void exitApp(String account, String password) {
        // Current app state is ended before the preference changes and the login screen.
        MyApp.getInstance().exit();
        SharedPreferences sharedPreferences = this.getSharedPreferences("options", MODE_PRIVATE);
        // Stores autologin=true in the "options" preferences so it is set before LoginActivity
        // starts.
        sharedPreferences.edit().putBoolean("autologin", true).apply();  //使成为自动登陆
        // Builds the path to the "locate" preferences XML inside the app's shared_prefs directory
        // and deletes it.
        String path = "/data/data/" + this.getPackageName() + "/shared_prefs/" + "locate.xml";
        DataCleanManager.deleteFolderFile(path, true);
        // After the file is deleted, "status" is written as 2 into the "locate" preferences.
        getSharedPreferences("locate", MODE_PRIVATE).edit().putInt("status", 2).apply();
        //跳转登陆界面
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ALTER_LOGIN marks this as an account switch, and the account and password extras carry
        // the chosen credentials.
        intent.putExtra("ALTER_LOGIN", true);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void doClick(View v) {
        // Only the associate button is handled; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_associate:
                associateAccount();
                break;
        }
    }
}
