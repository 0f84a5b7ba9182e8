/*
 * Guards access to a device with a six-digit PIN. On every resume it requests PIN info for the
 * current session and device: a returned salt is kept for the check, an empty salt closes the
 * screen, and a failure sends the user to the device screen. The confirm button and the Enter key
 * run the same length check and then send the PIN with the stored salt to the verify API. That
 * call closes the screen on success or shows an error in the tip line. Typing clears the tip, and
 * Back goes to the device screen instead of closing.
 */
package com.lenovo.smbedgeserver.ui.start;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chaos.view.PinView;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerGetPinInfoApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerVerifyPinApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.InputMethodUtils;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

/**
 * 验证 PIN 码
 */
public class VerifyPinCodeActivity extends MyBaseActivity {

    private TextView mErrorTips;
    private PinView mPinCodeEdit;
    /**
     * Salt from the latest PIN-info response. It is null until that response arrives, and modify
     * passes whatever value is held when the PIN is submitted.
     */
    private String mSalt;
    /**
     * Both colors are resolved once in onCreate, because the tip line switches between them on
     * each check.
     */
    private int redColor;
    private int textMain40Color;

    private void getPinCode() {
        String mSession = mLoginSession.getSession();
        String mDeviceSn = mLoginSession.getDevice().getSn();
        OneServerGetPinInfoApi api = new OneServerGetPinInfoApi(mSession, mDeviceSn);
        api.setGetPinListener(new OneServerGetPinInfoApi.OnGetPinListener() {
            @Override
            public void onFailure(String reqId, int errNo, String errMsg) {
                // Any failure to fetch PIN info leaves this screen for the device screen.
                gotoDeviceActivity(false);
            }

            @Override
            public void onStart(String reqId) {

            }

            @Override
            public void onSuccess(String reqId, String salt) {
                // An empty salt closes the screen without asking for a PIN.
                if (EmptyUtils.isEmpty(salt)) {
                    finish();
                } else {
                    mSalt = salt;
                }
            }
        });
        api.getPin();
    }

    private void initViews() {
        mErrorTips = (TextView) $(R.id.tips_error_msg);
        Button mConfirmButton = (Button) $(R.id.btn_pin_confirm);
        mConfirmButton.setOnClickListener(v -> {
            // Empty input asks for a PIN, and any length other than 6 shows the limit message; for
            // example "12345" gives tip_pvt_limit. Only a six-character entry shows the checking
            // text in the muted color and calls modify.
            String pin = String.valueOf(mPinCodeEdit.getText());
            mErrorTips.setTextColor(redColor);
            if (EmptyUtils.isEmpty(pin)) {
                mErrorTips.setText(R.string.please_input_pvt);
            } else if (pin.length() != 6) {
                mErrorTips.setText(R.string.tip_pvt_limit);
            } else {
                mErrorTips.setText(R.string.tip_pvt_checking);
                mErrorTips.setTextColor(textMain40Color);
                modify(pin, mSalt);
            }

        });
        mPinCodeEdit = (PinView) $(R.id.pin_code_edit);
        // The field takes focus and the keyboard is shown after a delay of 200, so the user can
        // type at once.
        mPinCodeEdit.requestFocus();
        InputMethodUtils.showKeyboard(this, mPinCodeEdit, 200);
        mPinCodeEdit.setAnimationEnable(true);
        mPinCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error or "checking" text.
                mErrorTips.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPinCodeEdit.setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_UP means one Enter press sends one request, not one on key
            // down and another on key up. Returning false leaves the key for the PinView to handle
            // as well.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                String pin = String.valueOf(mPinCodeEdit.getText());
                mErrorTips.setTextColor(redColor);
                if (EmptyUtils.isEmpty(pin)) {
                    mErrorTips.setText(R.string.please_input_pvt);
                } else if (pin.length() != 6) {
                    mErrorTips.setText(R.string.tip_pvt_limit);
                } else {
                    mErrorTips.setText(R.string.tip_pvt_checking);
                    mErrorTips.setTextColor(textMain40Color);
                    modify(pin, mSalt);
                }
            }
            return false;
        });
    }

    private void modify(String pin, String salt) {
        String mSession = mLoginSession.getSession();
        String deviceSn = mLoginSession.getDevice().getSn();

        OneServerVerifyPinApi api = new OneServerVerifyPinApi(mSession, deviceSn);
        api.setVerifyPinListener(new OneServerVerifyPinApi.OnVerifyPinListener() {
            @Override
            public void onFailure(String reqId, int errNo, String errMsg) {
                mErrorTips.setTextColor(redColor);
                // A wrong-PIN error shows a fixed inline message. Any other error is both toasted
                // and written to the tip line.
                if (errNo == HttpErrorNo.ERR_ONE_SERVER_ERROR_PIN_KEY) {
                    mErrorTips.setText(R.string.error_pvt_0);
                } else {
                    String serverMsg = HttpErrorNo.getServerMsg(errNo, errMsg);
                    ToastHelper.showToast(serverMsg);
                    mErrorTips.setText(serverMsg);
                }
            }

            @Override
            public void onStart(String reqId) {

            }

            @Override
            public void onSuccess(String reqId) {
                // Success just closes this screen, showing whatever activity lies beneath it.
                finish();
            }
        });
        api.verifyPin(pin, salt);
    }

    @Override
    public void onBackPressed() {
        /* 如果返回键被点击，则跳转到设备页面 */
        gotoDeviceActivity(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin_code);
        redColor = ContextCompat.getColor(this, R.color.red);
        textMain40Color = ContextCompat.getColor(this, R.color.color_40_271C0C);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs in onResume, the salt is fetched again each time the screen returns to
        // the foreground.
        getPinCode();
    }
}
