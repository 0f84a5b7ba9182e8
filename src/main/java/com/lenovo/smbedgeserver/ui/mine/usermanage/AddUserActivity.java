/*
 * Fetches an invite code for the current device from the server every time the screen resumes, and
 * shows it both as text and as a QR code image. getInviteCode drives the request. Its listener
 * renders the result or, on the first 401, asks TokenManage to refresh the token and calls
 * getInviteCode again 1.5 s later. The isFirst flag is never set back to true, so at most one such
 * retry happens per activity instance. The QR image comes from createQrCode, which encodes with
 * ZXing and crops the white border with deleteWhite before drawing pixels.
 */
package com.lenovo.smbedgeserver.ui.mine.usermanage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.LoginSession;
import com.lenovo.smbedgeserver.model.TokenManage;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerInviteGenCodeApi;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;

import java.util.Hashtable;

public class AddUserActivity extends MyBaseActivity {

	private ImageView mCodeImageView;
	private TextView mCodeTv;
	private boolean isFirst = true;

	private LoginSession mLoginSession;

	/**
	 * The returned bitmap takes the size of the cropped matrix, not the requested width and
	 * height. Any exception during encoding or drawing yields null, which the caller passes
	 * straight to the image view.
	 */
	public static Bitmap createQrCode(String content,int QR_WIDTH,int QR_HEIGHT) {
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Encodes with the highest error-correction level and a one-module quiet zone, before
			// the border is cropped.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			BitMatrix deteleWhiteMatrix = deleteWhite(matrix) ;
			int width = deteleWhiteMatrix.getWidth();
			int height = deteleWhiteMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (deteleWhiteMatrix.get(x, y)) {
						// Set bits become opaque black and clear bits opaque white, stored row by
						// row at index y * width + x.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}


	private static BitMatrix deleteWhite(BitMatrix matrix) {
		// When the matrix has no set bits, getEnclosingRectangle returns null and indexing it
		// throws; createQrCode's catch turns that into a null bitmap.
		int[] rec = matrix.getEnclosingRectangle();
		// The copied region starts at the rectangle's left and top corner and is one larger than
		// its reported width and height. For example, rec {10, 10, 147, 147} gives a 148 by 148
		// matrix read from columns and rows 10 to 157.
		int resWidth = rec[2] + 1;
		int resHeight = rec[3] + 1;

		BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
		resMatrix.clear();
		for (int i = 0; i < resWidth; i++) {
			for (int j = 0; j < resHeight; j++) {
				if (matrix.get(i + rec[0], j + rec[1]))
					resMatrix.set(i, j);
			}
		}
		return resMatrix;
	}

	private void getInviteCode() {
		// The token is read from the session on every call, so the retry after a refresh uses
		// whatever session token is current at that point.
		String token = mLoginSession.getSession();
		if (!isFirst) {
			token = mLoginSession.getSession();
		}

		LoginManage login = LoginManage.getInstance();
		String smbId = login.getLoginSession().getDevice().getSn();
		OneServerInviteGenCodeApi inviteGenCodeApi = new OneServerInviteGenCodeApi(token, smbId, "");
		inviteGenCodeApi.setGenCodeListener(new OneServerInviteGenCodeApi.OnGenCodeListener() {
			@Override
			public void onFailure(String tag, int code, String msg) {
				String errorMsg = HttpErrorNo.getServerMsg(code, msg);

				// Only the first 401 triggers a token refresh and a delayed retry. Any other code,
				// or a 401 after that, dismisses loading and toasts the mapped message.
				if (isFirst && code == 401) {
					TokenManage.getInstance().refreshToken();
					isFirst = false;

					Handler handler = new Handler();
					handler.postDelayed(() -> {
						try {
							getInviteCode();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}, 1500);
				} else {
					dismissLoading();
					ToastHelper.showToast(errorMsg);
				}
			}

			@Override
			public void onStart(String tag) {
				showLoading(R.string.loading);
			}

			@Override
			public void onSuccess(String tag, String inviteCode) {
				dismissLoading();
				// The QR payload is the tips text plus "lenovo_" and the code, while the label
				// shows only the prefix and the code. For code ABC123 the QR holds the tips text
				// followed by "lenovo_ABC123".
				String content = getString(R.string.txt_invite_code_tips) + "lenovo_" + inviteCode;

				mCodeTv.setText(String.format("%s%s", getString(R.string.txt_pre_invite_code), inviteCode));
				Bitmap bitmap = createQrCode(content, 167, 167);
				mCodeImageView.setImageBitmap(bitmap);
			}
		});

		inviteGenCodeApi.genCode();
	}

	private void initViews() {
		TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
		titleLayout.setLeftTextVisible(false);
		titleLayout.setTitle(R.string.txt_tool_add_user);
		titleLayout.setOnClickBack(this);

		mCodeTv = (TextView) $(R.id.tv_invite_code);
		mCodeImageView = (ImageView) $(R.id.invite_code);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_add_user);
		// The session is captured here, before onResume first calls getInviteCode, which reads it.
		mLoginSession = LoginManage.getInstance().getLoginSession();
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new code is requested on every resume, including each return from another screen.
		getInviteCode();
	}
}
