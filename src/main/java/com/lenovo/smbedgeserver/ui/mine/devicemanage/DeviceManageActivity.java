/*
 * Shows the device-management screen for the current login session: the device name, a rename
 * entry that only admins may use, transfer and bind entries, and a log-off entry that only
 * non-admin sessions see. Clicks all go through onClick, which checks login state and then opens
 * another screen or a dialog. Log-off runs from a bottom menu into deleteUser. deleteUser sends a
 * server delete-user request and, after it succeeds, waits five seconds, clears this user's local
 * records for this device and tells the service the user logged out. The session is read once in
 * onCreate, and views beyond the title are bound only when it is non-null.
 */
package com.lenovo.smbedgeserver.ui.mine.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.smbedgeserver.MyApplication;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.constant.Constants;
import com.lenovo.smbedgeserver.constant.HttpErrorNo;
import com.lenovo.smbedgeserver.db.dao.BackupFileDao;
import com.lenovo.smbedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.smbedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.smbedgeserver.db.dao.WechatDao;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.model.serverapi.api.OneServerDeleteUserApi;
import com.lenovo.smbedgeserver.service.OneSpaceService;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.ui.mine.UpdateNameActivity;
import com.lenovo.smbedgeserver.utils.Utils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;
import com.lenovo.smbedgeserver.widget.toast.ToastHelper;
import com.lenovo.smbedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceManageActivity extends MyBaseActivity implements View.OnClickListener {
	
	private static final String TAG = DeviceManageActivity.class.getSimpleName();

	private TextView mDeviceName;

	/**
	 * Backup path ids sent with the delete request. The list is cleared on every call and filled
	 * only when the user picked the option that includes the backup block, so the other option
	 * sends an empty list.
	 */
	private final ArrayList<String> delUuidList = new ArrayList<>();

	private void deleteUser(boolean isBackupBlock) {
		delUuidList.clear();
		if (isBackupBlock) {
			delUuidList.add(Constants.getBackupPathId());
		}

		LoginManage login = LoginManage.getInstance();

		String session = login.getLoginSession().getSession();
		String smbId = login.getLoginSession().getDevice().getSn();
		String uid = login.getOneServerUserInfo().getUid();
		// The request identifies the user by the server-side uid string from the server user info,
		// while the success handler below keys local records by the numeric uid from the session's
		// user info.
		OneServerDeleteUserApi deleteUserApi = new OneServerDeleteUserApi(session, smbId, uid, delUuidList);
		deleteUserApi.setDeleteUserListener(new OneServerDeleteUserApi.OnDeleteUserListener() {
			@Override
			public void onFailure(String tag, int code, String msg) {
				// On failure the loading view is dismissed, and HttpErrorNo turns the code into a
				// readable message before it is toasted.
				dismissLoading();
				String errorMsg = HttpErrorNo.getServerMsg(code, msg);
				ToastHelper.showToast(errorMsg);
			}

			@Override
			public void onStart(String tag) {
				showLoading(R.string.loading_logoff, false);
			}

			@Override
			public void onSuccess(String tag) {
				Handler handler = new Handler();
				// Cleanup starts 5000 ms after success, and the loading view shown in onStart
				// stays up until the cleanup has finished.
				handler.postDelayed(() -> {
					OneSpaceService service = MyApplication.getService();

					int uid = login.getLoginSession().getUserInfo().getUid();
					String sn = login.getLoginSession().getDevice().getSn();
					// The four local stores are cleared by user id and device serial, with the int
					// uid widened to long for the DAO calls.
					TransferHistoryDao.clear((long) uid, sn);
					BackupFileDao.clearBackupFile((long) uid, sn);
					WechatDao.clear((long) uid, sn);
					SafeBoxTransferDao.clear((long) uid, sn);

					// The service is told about the logout only after the local records have been
					// cleared.
					service.notifyUserLogout();

					dismissLoading();
				}, 5000);
			}
		});

		deleteUserApi.deleteUser();

	}

	private void initTitleLayout() {
		TitleBackLayout titleLayout = (TitleBackLayout) $(R.id.layout_title);
		titleLayout.setNameSize(Utils.dipToPx(16));
		titleLayout.setTitle(R.string.mine_device_manage);
		titleLayout.addBackClickListener(v -> finish());
		// The title view is also stored as mRootView, a field of the base activity.
		mRootView = titleLayout;
		titleLayout.setLeftTextVisible(false);
	}

	private void initViews() {
		initTitleLayout();

		// Without a session the rest of the screen is left unbound, which leaves mDeviceName null;
		// onResume checks the same condition before using it.
		if (mLoginSession == null) {
			return;
		}
		mDeviceName = (TextView) $(R.id.tv_device_name);

		RelativeLayout layoutRename = (RelativeLayout) $(R.id.layout_device_rename);
		layoutRename.setOnClickListener(this);

		LinearLayout layoutLogout = (LinearLayout) $(R.id.layout_login_out, this);
		// Admin sessions get no log-off entry, so the delete-user flow is offered only to
		// non-admin users.
		if (mLoginSession.isAdmin()) {
			layoutLogout.setVisibility(View.GONE);
		} else {
			layoutLogout.setVisibility(View.VISIBLE);
		}

		RelativeLayout layoutDevice = (RelativeLayout) $(R.id.layout_device_trans);
		RelativeLayout layoutBind = (RelativeLayout) $(R.id.layout_device_bind);

		layoutDevice.setOnClickListener(this);
		layoutBind.setOnClickListener(this);
	}

	/**
	 * Returns the login state and, when not logged in, shows the please-login toast itself, so
	 * callers only need to skip their action.
	 */
	private boolean isLogin() {
		if (LoginManage.getInstance().isLogin()) {
			return true;
		}
		ToastHelper.showToast(R.string.please_login_first);
		return false;
	}

	private void showAdminDialog() {
		new LenovoDialog.Builder(this)
				.title(R.string.tips)
				.content(R.string.please_login_with_admin)
				.neutral(R.string.confirm)
				.onNeutral((dialog, which) -> dialog.dismiss()).show();
	}

	/**
	 * The menu title carries the device name. Item 0 deletes the user alone, item 1 also sends the
	 * backup path id, and cancelling does nothing.
	 */
	private void showDeleteUserDialog() {
		String content = String.format(getString(R.string.txt_logoff_tips), mLoginSession.getDevice().getName());

		List<String> list = new ArrayList<>();
		list.add(getResources().getString(R.string.txt_logoff_tips1));
		list.add(getResources().getString(R.string.txt_logoff_tips2));

		new MenuDialog.Builder(this)
				.setTitle(content)
				.setGravity(Gravity.BOTTOM)
				.setTxtListGravity(Gravity.CENTER)
				.setTxtListColor(R.color.red)
				.setTitleTxtStyle(12, R.color.color_271C0C, false)
				.setList(list)
				.setListener(new MenuDialog.OnListener<String>() {
					@Override
					public void onSelected(BaseDialog dialog, int position, String data) {
						// Positions follow the order in which the two texts were added to the
						// list; any other position is ignored.
						switch (position) {
							case 0:
								deleteUser(false);
								break;
							case 1:
								deleteUser(true);
								break;
						}
					}

					@Override
					public void onCancel(BaseDialog dialog) {
					}
				})
				.setAnimStyle(R.style.BottomAnimStyle)
				.show();
	}

	@Override
	public void finish() {
		// Because the title back button calls finish, both it and any other finish play the
		// slide-to-right exit animation.
		super.finish();
		overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_device_rename) {
			// 判断用户是否为 admin 用户
			LoginManage login = LoginManage.getInstance();
			// Rename needs both a login and an admin session; a non-admin or logged-out user gets
			// the admin-login dialog instead.
			if (login.isLogin() && mLoginSession.isAdmin()) {
				Intent intent = new Intent(this, UpdateNameActivity.class);
				intent.putExtra("nameType", "deviceName");
				startActivity(intent);
			} else {
				showAdminDialog();
			}
		} else if (id == R.id.layout_device_trans) {
			if (isLogin()) {
				gotoDeviceActivity(true);
			}
		} else if (id == R.id.layout_device_bind) {
			// Bind opens the QR screen without the login check that transfer and log-off perform.
			gotoQrActivity();
		} else if (id == R.id.layout_login_out) {
			if (isLogin()) {
				showDeleteUserDialog();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginManage loginManage = LoginManage.getInstance();
		// The session is captured before initViews, whose null check depends on it, and it is not
		// re-read later in this activity.
		mLoginSession = loginManage.getLoginSession();
		setContentView(R.layout.activity_setting_device_manage);

		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// views are only set up when a login session exists
		if (mLoginSession != null) {
			// The device name is re-read on every resume, so a name changed on the session's
			// device object while away shows on return.
			mDeviceName.setText(mLoginSession.getDevice().getName());
		}
	}
}
