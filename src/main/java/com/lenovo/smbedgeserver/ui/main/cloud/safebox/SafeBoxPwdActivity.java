/*
 * Collects a safe-box PIN, checks it, and then either verifies it with the server or sets a new
 * one, creating the box on the device first when needed. The launching intent chooses the mode:
 * its extras set the tip texts, whether the confirm field is shown, and which network path a valid
 * PIN takes. The Enter key on either field and the confirm button all run the same checks in the
 * same order, and any error goes into the bottom tip view. A verified PIN opens the safe-box file
 * screen. A newly set PIN either returns a result to the caller or shows a toast, and both paths
 * finish this screen.
 */
package com.lenovo.smbedgeserver.ui.main.cloud.safebox;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.deviceapi.api.file.CreateBoxInfoOneDeviceApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerModifySafePinApi;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerVerifySafePinApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.FastClickCheckUtil;
import com.lenovo.smbedgeserver.utils.InputMethodUtils;
import com.lenovo.smbedgeserver.utils.VerifyUtils;
import com.lenovo.smbedgeserver.widget.NoMenuEditText;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SafeBoxPwdActivity extends MyBaseActivity {

    private static final String TAG = SafeBoxPwdActivity.class.getSimpleName();
    private NoMenuEditText mInputEdit;
    private NoMenuEditText mInputAgainEdit;
    private TextView mBottomTipTv;
    private boolean isInitialized = false;//保险箱是否初始化
    private int redColor;           //红色
    private int txtGrayColor;
    /**
     * Mode string from the intent; "safeBox", "wechat", "wechatupload" and "manage" change the
     * texts in initViews, and "manage" also changes how a successful set is reported.
     */
    private String fromWhere;
    /**
     * Passed unchanged as the last argument of the modify request; stays empty unless the intent
     * carries "stCode".
     */
    private String code = "";
    /**
     * True only when the "salt" extra is exactly "needBuild"; then an uninitialized box is created
     * on the device before its PIN is set.
     */
    private boolean isNeedBuildBox = false;

    /**
     * Raw "salt" extra, sent with the verify request; the same extra doubles as the build marker
     * read in onCreate.
     */
    private String salt;
    /**
     * Client id sent with the modify request; falls back to Constants.getBackupPathId() whenever
     * the intent gives none or an empty one.
     */
    private String resetClientUuid = Constants.getBackupPathId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box_pvt);
        redColor = ContextCompat.getColor(this, R.color.red);
        txtGrayColor = ContextCompat.getColor(this, R.color.color_50_010101);
        Intent intent = getIntent();
        // Without an intent every field keeps its default: not initialized, no mode, empty code
        // and the backup path id.
        if (null != intent) {
            isInitialized = intent.getBooleanExtra("isInitialized", false);
            fromWhere = intent.getStringExtra("fromWhere");
            salt = intent.getStringExtra("salt");
            // Comparing against the literal keeps a null salt from throwing; null simply means no
            // build step.
            isNeedBuildBox = "needBuild".equals(salt);
            if (intent.hasExtra("stCode")) {
                code = intent.getStringExtra("stCode");
            }
            // An extra that is present but empty is treated as absent, so the default id is still
            // used.
            if (intent.hasExtra("resetUuid")) {
                resetClientUuid = intent.getStringExtra("resetUuid");
                resetClientUuid = EmptyUtils.isEmpty(resetClientUuid) ? Constants.getBackupPathId() : resetClientUuid;
            } else {
                resetClientUuid = Constants.getBackupPathId();
            }
        }
        initViews();
    }

    /**
     * Creates the box on the device and chains into modifySafePin only on success, so a PIN is
     * never set for a box that failed to build. A failure shows a toast and leaves the screen open
     * for another try.
     */
    private void buildBoxInfo(final String pinCode) {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // With no login session nothing is sent and the tip text set by the caller stays as it is.
        if (loginSession == null) return;

        CreateBoxInfoOneDeviceApi deviceApi = new CreateBoxInfoOneDeviceApi(loginSession);
        deviceApi.setOnRequestListener(new CreateBoxInfoOneDeviceApi.OnRequestListener() {
            @Override
            public void onStart(String apiName) {
            }

            @Override
            public void onSuccess(String apiName) {
                // Runs the same set step as the direct path, so both paths end in the same success
                // and failure handling.
                modifySafePin(pinCode);
            }

            @Override
            public void onFailure(String apiName, int errCode, String errMsg) {
                // Device errors are mapped through the device message table, unlike server errors,
                // which the PIN requests map through the server table.
                String tipMsg = HttpErrorNo.getDeviceMsg(errCode, errMsg);
                ToastHelper.showToast(tipMsg);
            }
        });
        deviceApi.create();
    }

    /**
     * Binds the views, sets the texts for the current mode and wires three entry points (Enter on
     * each field and the confirm button) to one validation sequence.
     */
    private void initViews() {
        ImageView imgTip = (ImageView) $(R.id.img_tip, View.GONE);
        TextView tvTitle = (TextView) $(R.id.tv_pre_pvt_edit);
        TextView tvTitleAgain = (TextView) $(R.id.tv_pre_pvt_edit_again);
        LinearLayout llAgain = (LinearLayout) $(R.id.ll_pvt_again, View.GONE);
        TextView tvTips = (TextView) $(R.id.tv_tips_word);
        mBottomTipTv = (TextView) $(R.id.tv_tips_pvt_format);
        TitleBackLayout layoutTitle = (TitleBackLayout) $(R.id.layout_title);
        layoutTitle.setOnClickBack(this);
        layoutTitle.setTitle(R.string.txt_box_pvt);
        // Only first-time setup in the safe-box mode and the three remaining named modes show the
        // confirm field; an initialized safe box asks for the PIN once, to verify it.
        if ("safeBox".equals(fromWhere) && !isInitialized) {
            tvTitle.setText(R.string.txt_input_pvt);
            tvTitleAgain.setText(R.string.txt_confirm_pvt);
            tvTips.setText(R.string.tips_safe_box_first);
            llAgain.setVisibility(View.VISIBLE);
        } else if ("safeBox".equals(fromWhere) && isInitialized) {
            tvTitle.setText(R.string.txt_input_pvt);
            tvTitleAgain.setText(R.string.txt_confirm_pvt);
            tvTips.setText(R.string.tips_safe_box_check);
            llAgain.setVisibility(View.GONE);
        } else if ("wechat".equals(fromWhere)) {
            tvTitle.setText(R.string.txt_input_pvt);
            tvTitleAgain.setText(R.string.txt_confirm_pvt);
            tvTips.setText(R.string.tips_safe_box_wechat);
            llAgain.setVisibility(View.VISIBLE);
        } else if ("wechatupload".equals(fromWhere)) {
            tvTitle.setText(R.string.txt_input_pvt);
            tvTitleAgain.setText(R.string.txt_confirm_pvt);
            tvTips.setText(R.string.tips_safe_box_wechat_upload);
            llAgain.setVisibility(View.VISIBLE);
        } else if ("manage".equals(fromWhere)) {
            tvTips.setText(R.string.tips_safe_box_reset);
            tvTitle.setText(R.string.txt_input_new_pvt);
            tvTitleAgain.setText(R.string.txt_confirm_new_pvt);
            imgTip.setVisibility(View.VISIBLE);
            llAgain.setVisibility(View.VISIBLE);
        }
        // mInputAgainEdit is bound further down but before any key event can arrive, so the
        // listener below can read it safely.
        mInputEdit = (NoMenuEditText) $(R.id.edit_pvt_input);
        mInputEdit.requestFocus();
        mInputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Opens the soft keyboard on the first field after a 200 ms delay, once the layout is
        // ready.
        InputMethodUtils.showKeyboard(this, mInputEdit, 200);
        mInputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so one Enter press submits once rather than on both
                // down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String newPvt = String.valueOf(mInputEdit.getText());
                    final String confirmPvt = String.valueOf(mInputAgainEdit.getText());
                    // The checks run in a fixed order, and the first failure sets the message. For
                    // example "12 34" (5 chars) reports a length error before the space check is
                    // reached.
                    if (newPvt.length() == 0) {
                        mBottomTipTv.setText(R.string.please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (newPvt.length() > 20 || newPvt.length() < 6) {
                        mBottomTipTv.setText(R.string.hint_please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (newPvt.contains(" ")) {
                        mBottomTipTv.setText(R.string.pvt_contains_empty);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (isSpecialChar(newPvt) || newPvt.contains("\"") || newPvt.contains("\\")) {
                        mBottomTipTv.setText(R.string.txt_safe_pvt_special);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (!isConfirmPwd(newPvt)) {
                        mBottomTipTv.setText(R.string.hint_please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else {
                        // An initialized box only has its PIN verified, so the confirm field is
                        // ignored; a new PIN must match its confirmation exactly.
                        if (isInitialized) {
                            mBottomTipTv.setText(R.string.tip_pvt_checking);
                            mBottomTipTv.setTextColor(txtGrayColor);
                            verifySafePin(newPvt);
                        } else {
                            if (newPvt.equals(confirmPvt)) {
                                mBottomTipTv.setText(R.string.tip_pvt_setting);
                                mBottomTipTv.setTextColor(txtGrayColor);
                                //设置保险箱
                                if (isNeedBuildBox) {
                                    buildBoxInfo(newPvt);
                                } else {
                                    modifySafePin(newPvt);
                                }
                            } else {
                                mBottomTipTv.setText(R.string.box_pvt_not_same);
                                mBottomTipTv.setTextColor(redColor);
                            }
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the field's default Enter
                // handling still runs.
                return false;
            }
        });
        // The filter below drops typed single spaces as they are entered.
        mInputEdit.setFilters(new InputFilter[]{filter});
        mInputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomTipTv.setText(R.string.txt_safe_pvt_format);
                mBottomTipTv.setTextColor(txtGrayColor);
            }
        });
        mInputAgainEdit = (NoMenuEditText) $(R.id.edit_pvt_input_again);
        mInputAgainEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mInputAgainEdit.setFilters(new InputFilter[]{filter});
        mInputAgainEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomTipTv.setText(R.string.txt_safe_pvt_format);
                mBottomTipTv.setTextColor(txtGrayColor);
            }
        });
        ((TextView) $(R.id.btn_confirm)).setOnClickListener(v -> {
            // Same checks as the Enter handlers, in the same order, so the button and the keyboard
            // give identical messages and calls.
            FastClickCheckUtil.check(v);
            String newPvt = String.valueOf(mInputEdit.getText());
            String confirmPvt = String.valueOf(mInputAgainEdit.getText());
            if (newPvt.length() == 0) {
                mBottomTipTv.setText(R.string.please_input_pvt);
                mBottomTipTv.setTextColor(redColor);
            } else if (newPvt.length() > 20 || newPvt.length() < 6) {
                mBottomTipTv.setText(R.string.hint_please_input_pvt);
                mBottomTipTv.setTextColor(redColor);
            } else if (newPvt.contains(" ")) {
                mBottomTipTv.setText(R.string.pvt_contains_empty);
                mBottomTipTv.setTextColor(redColor);
            } else if (isSpecialChar(newPvt) || newPvt.contains("\"") || newPvt.contains("\\")) {
                mBottomTipTv.setText(R.string.txt_safe_pvt_special);
                mBottomTipTv.setTextColor(redColor);
            } else if (!isConfirmPwd(newPvt)) {
                mBottomTipTv.setText(R.string.hint_please_input_pvt);
                mBottomTipTv.setTextColor(redColor);
            } else {
                if (isInitialized) {
                    mBottomTipTv.setText(R.string.tip_pvt_checking);
                    mBottomTipTv.setTextColor(txtGrayColor);
                    verifySafePin(newPvt);
                } else {
                    if (newPvt.equals(confirmPvt)) {
                        //设置保险箱
                        mBottomTipTv.setText(R.string.tip_pvt_setting);
                        mBottomTipTv.setTextColor(txtGrayColor);
                        if (isNeedBuildBox) {
                            buildBoxInfo(newPvt);
                        } else {
                            modifySafePin(newPvt);
                        }
                    } else {
                        mBottomTipTv.setText(R.string.box_pvt_not_same);
                        mBottomTipTv.setTextColor(redColor);
                    }
                }
            }
        });
        // Enter in the confirm field validates the first field's text as the PIN, with this field
        // used only for the match check.
        mInputAgainEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String newPvt = String.valueOf(mInputEdit.getText());
                    String confirmPvt = String.valueOf(mInputAgainEdit.getText());
                    if (newPvt.length() == 0) {
                        mBottomTipTv.setText(R.string.please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (newPvt.length() > 20 || newPvt.length() < 6) {
                        mBottomTipTv.setText(R.string.hint_please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (newPvt.contains(" ")) {
                        mBottomTipTv.setText(R.string.pvt_contains_empty);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (isSpecialChar(newPvt) || newPvt.contains("\"") || newPvt.contains("\\")) {
                        mBottomTipTv.setText(R.string.txt_safe_pvt_special);
                        mBottomTipTv.setTextColor(redColor);
                    } else if (!isConfirmPwd(newPvt)) {
                        mBottomTipTv.setText(R.string.hint_please_input_pvt);
                        mBottomTipTv.setTextColor(redColor);
                    } else {
                        if (isInitialized) {
                            mBottomTipTv.setText(R.string.tip_pvt_checking);
                            mBottomTipTv.setTextColor(txtGrayColor);
                            verifySafePin(newPvt);
                        } else {
                            if (newPvt.equals(confirmPvt)) {
                                mBottomTipTv.setText(R.string.tip_pvt_setting);
                                mBottomTipTv.setTextColor(txtGrayColor);
                                //设置保险箱密码
                                if (isNeedBuildBox) {
                                    buildBoxInfo(newPvt);
                                } else {
                                    modifySafePin(newPvt);
                                }
                            } else {
                                mBottomTipTv.setText(R.string.box_pvt_not_same);
                                mBottomTipTv.setTextColor(redColor);
                            }
                        }
                    }
                }
                // Like the first field's handler, this leaves the event to default processing.
                return false;
            }
        });
    }

    /**
     * Rejects an insertion only when it is exactly one space, by returning an empty replacement.
     * Longer pasted text that contains spaces passes through and is caught later by the contains("
     * ") check.
     */
    private final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (" ".equals(source)) {
                return "";
            }
            // Null tells the framework to keep the source text unchanged.
            return null;
        }
    };

    /**
     * Full-match test used as the last format check; the lookaheads forbid an all-digit or
     * all-letter value.
     */
    public static boolean isConfirmPwd(String pwd) {
        // Example: "a1b2c3" matches, "12345678" fails the first lookahead and "abc_12" fails the
        // character class.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(pwd);
        return mat.matches();
    }


    /**
     * Returns true when the string contains at least one match anywhere, because find() is used
     * rather than a full match.
     */
    public static boolean isSpecialChar(String str) {
        // The class mixes ASCII punctuation (space and underscore included) with full-width forms,
        // and newline, carriage return and tab are matched as alternatives.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）＼——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Sets the PIN on the server with a fresh random salt each time, sending the stored client id
     * and code with it. The loading dialog opened in onStart is closed in both outcomes, so errors
     * leave the user on this screen with the message shown.
     */
    private void modifySafePin(String newSafePin) {
        // A new salt is generated for every set request, so setting the same PIN twice sends
        // different salts.
        String randomSalt = VerifyUtils.generateRandomHexToken(7);
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        // A missing session ends the call before any request or loading dialog starts.
        if (loginSession == null) return;
        String token = loginSession.getSession();
        String deviceId = loginSession.getDevice().getSn();

        LenovoIDApi.getStData(this, "smart.storage.pcsd.com");
        OneServerModifySafePinApi baseRequestApi = new OneServerModifySafePinApi(token, deviceId);
        baseRequestApi.setModifySafePinListener(new OneServerModifySafePinApi.OnModifySafePinListener() {
            @Override
            public void onStart(String apiName) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String apiName) {
                dismissLoading();
                // In manage mode the caller learns of success through the RESULT_OK intent with
                // "requestResult" set to "success"; other modes only show a toast.
                if ("manage".equals(fromWhere)) {
                    Intent intent = new Intent();
                    intent.putExtra("requestResult", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    ToastHelper.showToast(R.string.setting_success);
                }
                finish();
            }

            @Override
            public void onFailure(String apiName, int errCode, String errMsg) {
                dismissLoading();
                // Server errors replace the bottom tip in red, so the user can correct the PIN and
                // submit again.
                String tipMsg = HttpErrorNo.getServerMsg(errCode, errMsg);
                mBottomTipTv.setText(tipMsg);
                mBottomTipTv.setTextColor(redColor);
            }
        });
        baseRequestApi.modifySafePin(newSafePin, randomSalt, resetClientUuid, code);
    }

    /**
     * Checks the typed PIN against the server using the salt from the intent. On success it
     * replaces this screen with the safe-box file list. On failure it shows the mapped server
     * message, and the screen stays open for another try.
     */
    private void verifySafePin(String newSafePin) {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) return;
        String token = loginSession.getSession();
        String deviceId = loginSession.getDevice().getSn();

        OneServerVerifySafePinApi baseRequestApi = new OneServerVerifySafePinApi(token, deviceId);
        baseRequestApi.setVerifySafePinListener(new OneServerVerifySafePinApi.OnVerifySafePinListener() {
            @Override
            public void onStart(String apiName) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String apiName) {
                dismissLoading();
                Intent intent = new Intent(SafeBoxPwdActivity.this, SafeBoxFileActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String apiName, int errCode, String errMsg) {
                dismissLoading();
                String tipMsg = HttpErrorNo.getServerMsg(errCode, errMsg);
                mBottomTipTv.setText(tipMsg);
                mBottomTipTv.setTextColor(redColor);
            }
        });
        // The salt passed here is the raw "salt" extra; it may be null when the intent did not
        // carry one.
        baseRequestApi.verifySafePin(newSafePin, salt);
    }
}
