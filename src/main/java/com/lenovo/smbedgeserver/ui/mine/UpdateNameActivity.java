/*
 * Lets the user edit one of two names, picked by the "nameType" intent extra: "terminalName" (the
 * backup name held on the device) or "deviceName" (the device name held by the server). onCreate
 * reads the extra and the login session before initViews, because the hint text depends on
 * nameType. onResume fills the field: for a terminal name it requests the backup info, and for a
 * device name it reads the session device. A TextWatcher mirrors the field into newName, which the
 * Save button checks against that type's rules before sending it to the matching API.
 */
package com.lenovo.smbedgeserver.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.dao.DeviceInfoDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.SentDeviceNameMsgOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.GetBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.deviceapi.api.backup.UpdateBackUpInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerDeviceNameApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.NoMenuEditText;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: UpdateNameActivity
 * @Description: 修改名称
 */
public class UpdateNameActivity extends MyBaseActivity {

    private static final String TAG = UpdateNameActivity.class.getSimpleName();

    private NoMenuEditText mInputNameEdit;

    private ImageView mClearContentIv;

    /**
     * Holds the current field text, kept in step by the TextWatcher. It is "" whenever the field
     * is empty, so the length checks never see null.
     */
    private String newName = "";
    /**
     * Holds "terminalName", "deviceName" or "". Any other value makes Save, the hint text and
     * onResume's prefill all do nothing.
     */
    private String nameType = "";
    /**
     * Fetches the current backup name from the device and puts it in the field. The setText call
     * fires the TextWatcher, so newName also takes that value.
     */
    private void getBackupInfo() {
        GetBackUpInfoOneDeviceApi getBackUpInfoOneDeviceApi = new GetBackUpInfoOneDeviceApi(mLoginSession);
        getBackUpInfoOneDeviceApi.setOnRequestListener(new GetBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, String backUpPath, String backUpName) {
                mInputNameEdit.setText(backUpName);
            }

            @Override
            public void onFailure(String tag, int code, String errorMessage) {
                errorMessage = HttpErrorNo.getDeviceMsg(code, errorMessage);
                // For code -40004 the message from HttpErrorNo is replaced by the login-again
                // text.
                if(code == -40004){
                    errorMessage = getString(R.string.tip_login_again);
                }
                ToastHelper.showToast(errorMessage);
            }
        });
        getBackUpInfoOneDeviceApi.getInfo();
    }

    private void initTitleLayout() {
        TitleBackLayout layout = (TitleBackLayout) $(R.id.layout_title);
        layout.setTitle(R.string.title_update_name);
        layout.setBackBtnVisible(false);
        layout.setLeftTextVisible(true);
        layout.setRightTxtVisible(View.VISIBLE);
        layout.setRightTxt(R.string.txt_save);
        layout.setLeftTxt(R.string.txt_back);
        layout.setLeftTextOnClickListener(v-> finish());
        // The two nameType checks are independent ifs, so at most one branch runs, and nothing is
        // sent for an unknown type.
        layout.setOnRightTxtClickListener(v -> {
            if ("terminalName".equals(nameType)){
                // A terminal name needs 3 to 20 characters and must contain no match of
                // isSpecialChar, no double quote and no backslash. For example, "ab" fails on
                // length, and "My PC" fails because a space is in the special set.
                if(newName.length() > 20 || newName.length() < 3 ||isSpecialChar(newName) || newName.contains("\"") || newName.contains("\\")){
                    ToastHelper.showToast(R.string.tips_update_terminal_name);
                    return;
                }
                updateTerminalName();
            }
            if ("deviceName".equals(nameType)){
                // A device name needs 1 to 9 characters and has the same character bans. For
                // example, "office-01" (9 chars, and an ASCII hyphen is not in the set) is
                // accepted, while "NAS_1" is rejected for its underscore.
                if(!((newName.length() > 9) || (newName.length() == 0) || isSpecialChar(newName) || newName.contains("\"") || newName.contains("\\"))){
                    setDeviceName();
                } else {
                    ToastHelper.showToast(R.string.tips_modify_device_name);
                }
            }
        });
        mRootView = layout;
    }

    private void initViews() {
        initTitleLayout();
        mInputNameEdit = (NoMenuEditText) $(R.id.edit_input_name);
        mClearContentIv = (ImageView) $(R.id.iv_clear_content);
        mInputNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon turns orange while there is text and gray when the field is
                // empty.
                if(!EmptyUtils.isEmpty(s)){
                    newName = s.toString();
                    Drawable drawable = ContextCompat.getDrawable(UpdateNameActivity.this, R.drawable.icon_x_orange);
                    mClearContentIv.setImageDrawable(drawable);
                }else {
                    newName = "";
                    Drawable drawable = ContextCompat.getDrawable(UpdateNameActivity.this, R.drawable.icon_x_gray);
                    mClearContentIv.setImageDrawable(drawable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mClearContentIv.setOnClickListener(v -> {
            // setText("") also fires onTextChanged, which already resets newName and the icon. The
            // lines that follow repeat that reset directly.
            mInputNameEdit.setText("");
            newName = "";
            Drawable drawable = ContextCompat.getDrawable(UpdateNameActivity.this, R.drawable.icon_x_gray);
            mClearContentIv.setImageDrawable(drawable);
        });
        TextView tips_name_format = (TextView) $(R.id.tips_name_format);
        if ("terminalName".equals(nameType)){
            tips_name_format.setText(R.string.tips_update_terminal_name);
        }
        if ("deviceName".equals(nameType)){
            tips_name_format.setText(R.string.tips_modify_device_name);
        }
    }

    /**
     * Returns true if any single character in the string matches: ASCII or full-width punctuation,
     * space, underscore, newline, carriage return or tab. find() stops at the first hit anywhere,
     * and the pattern is compiled again on every call.
     */
    public static boolean isSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）＼——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
    private void sentDeviceNameMsg(String name) {
        new SentDeviceNameMsgOneDeviceApi(mLoginSession).sentDeviceName(name);
    }
    /**
     * Sends newName to the server using the signed-in server user's access token and the serial
     * number of the session device.
     */
    private void setDeviceName() {
        String access_token = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();

        String sn = LoginManage.getInstance().getLoginSession().getDevice().getSn();
        OneServerDeviceNameApi setDeviceNameApi = new OneServerDeviceNameApi(access_token, sn, newName);
        setDeviceNameApi.setSetNameListener(new OneServerDeviceNameApi.OnSetNameListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag) {
                ToastHelper.showToast(getString(R.string.modify_succeed));
                Device device = LoginManage.getInstance().getLoginSession().getDevice();
                device.setName(newName);
                DeviceInfoDao.update(device);
                sentDeviceNameMsg(newName);
                finish();
            }

            @Override
            public void onFailure(String tag, int code, String errorMessage) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, errorMessage));
            }
        });
        setDeviceNameApi.setDeviceName();
    }

    private void updateTerminalName() {
        UpdateBackUpInfoOneDeviceApi updateBackUpInfoOneDeviceApi = new UpdateBackUpInfoOneDeviceApi(mLoginSession);
        updateBackUpInfoOneDeviceApi.setOnRequestListener(new UpdateBackUpInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag) {
                ToastHelper.showToast(getString(R.string.modify_succeed));
                finish();
            }

            @Override
            public void onFailure(String tag, int code, String errorMessage) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, errorMessage));
            }
        });
        updateBackUpInfoOneDeviceApi.updateInfo(newName);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    /**
     * Set in onCreate before initViews. It is shared by the backup get/update requests, the name
     * message to the device, and onResume's prefill.
     */
    private LoginSession mLoginSession;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        Intent intent = getIntent();
        if(intent != null){
            if (intent.hasExtra("nameType")){
                nameType = intent.getStringExtra("nameType");
            }
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("terminalName".equals(nameType)){
            getBackupInfo();
        }
        if ("deviceName".equals(nameType)){
            mInputNameEdit.setText(mLoginSession.getDevice().getName());
        }
    }
}
