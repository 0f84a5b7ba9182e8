/*
 * Picks avatars through AccountManageActivity and AvatarActivity and checks what ends up in
 * DeviceServer's avatar folder for the signed-in user's uid. The first test chooses a preset, then
 * crops a generated picture with ClipImageActivity. It feeds the gallery and crop results back
 * into AvatarActivity by hand with Robolectric's receiveResult, because Robolectric starts no
 * activity for a result. openAvatar resumes the account screen before each visit so the avatar is
 * loaded again. The second test runs the crop screen on its own in landscape.
 */
package com.lenovo.smbedgeserver.ui.mine.accountmanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.smbedgeserver.AppRun;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.LoginManage;
import com.lenovo.smbedgeserver.ui.MainActivity;
import com.lenovo.smbedgeserver.ui.mine.ClipImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceServer;

/**
 * The account screen, and an avatar picked from the presets or cropped from a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void aPresetOrACroppedPictureBecomesTheAvatarOnTheDevice() throws Exception {
        // The phone's shared storage, where the crop is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = app.start().get();
        AppRun.grantAllFilesAccess();
        // The gallery pick reads the picture from storage, so read access is granted alongside
        // all-files access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.tab(main, 4).getView().findViewById(R.id.layout_content).performClick();
        ActivityController<AccountManageActivity> account = app.next();
        // The folder under avatar/ named by the user's uid is where uploads land.
        File avatars = new File(DeviceServer.dir(), "avatar/" + LoginManage.getInstance().getLoginSession().getUserInfo().getUid());
        // None yet (the device's folder outlives a run).
        for (File old : avatars.listFiles() == null ? new File[0] : avatars.listFiles()) {
            old.delete();
        }

        AvatarActivity avatar = openAvatar(account);
        // With no avatar yet, the first grid cell is checked.
        assertTrue(checked(avatar, 0));
        // Position 2 is the third preset, so confirming uploads avatar_3.png, numbered from 1.
        pick(avatar, 2);
        confirm(avatar);
        // The folder holds only that file.
        assertArrayEquals(new String[]{"avatar_3.png"}, avatars.list());

        // The device shows it back: the account's avatar is now the third preset.
        avatar = openAvatar(account);
        assertTrue(checked(avatar, 2));
        // Cell 8 opens a menu rather than selecting a preset; the test waits until both rows of
        // the menu are laid out, then taps the second.
        pick(avatar, 8);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list);
        AppRun.waitFor(() -> menu.getChildCount() == 2);
        menu.getChildAt(1).performClick();
        // The gallery was started for a result, and its reply carries the picture's file URI.
        ShadowActivity.IntentForResult gallery = shadowOf(avatar).getNextStartedActivityForResult();
        shadowOf(avatar).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The gallery reply starts the crop screen for a result, which app.next() then builds.
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        ClipImageActivity clip = app.<ClipImageActivity>next().get();
        clip.findViewById(R.id.bt_ok).performClick();
        assertTrue(clip.isFinishing());
        // Passes the crop screen's result code and intent back to AvatarActivity, as the platform
        // would on return.
        shadowOf(avatar).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The crop now shows as selected in cell 8.
        assertTrue(checked(avatar, 8));
        confirm(avatar);
        String[] uploaded = avatars.list();
        assertEquals(1, uploaded.length);
        // The upload replaced the preset file, and its name begins with cropped_.
        assertTrue(uploaded[0].startsWith("cropped_"));

        // A picture is no preset, so none is chosen, and OK asks for one.
        avatar = openAvatar(account);
        avatar.findViewById(R.id.tv_title_right).performClick();
        assertEquals(avatar.getString(R.string.tip_no_avatar), ShadowToast.getTextOfLatestToast());
        assertFalse(avatar.isFinishing());
        // The refused OK uploaded nothing, so the folder is unchanged.
        assertArrayEquals(uploaded, avatars.list());
    }

    /** With the phone turned sideways, the crop screen still returns the crop. */
    @Test
    public void aPictureIsCroppedWithThePhoneTurnedSideways() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // +land adds the landscape qualifier to the current configuration.
        RuntimeEnvironment.setQualifiers("+land");
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class).setData(Uri.fromFile(picture()));
        // setup() runs create, start and resume on the crop screen.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        AppRun.settle();
        clip.findViewById(R.id.bt_ok).performClick();
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
    }

    /** Back on the account screen, which loads the avatar, and on to the avatar screen. */
    private AvatarActivity openAvatar(ActivityController<AccountManageActivity> account) {
        // Pausing and resuming the account screen reloads its avatar before the avatar screen is
        // opened.
        account.pause().resume();
        AppRun.settle();
        account.get().findViewById(R.id.layout_account_icon).performClick();
        AvatarActivity avatar = app.<AvatarActivity>next().get();
        AppRun.settle();
        return avatar;
    }

    private static void pick(AvatarActivity avatar, int position) {
        ((RecyclerView) avatar.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        // Settling after the click lets the checkbox and any menu update.
        AppRun.settle();
    }

    private static boolean checked(AvatarActivity avatar, int position) {
        // Settles first so the grid's rows show the latest selection.
        AppRun.settle();
        RecyclerView grid = avatar.findViewById(R.id.recycler_view);
        return ((CheckBox) grid.getChildAt(position).findViewById(R.id.cb_select)).isChecked();
    }

    private static void confirm(AvatarActivity avatar) {
        avatar.findViewById(R.id.tv_title_right).performClick();
        // The upload is asynchronous, so this polls until the screen finishes.
        AppRun.waitFor(avatar::isFinishing);
    }

    /** A picture in the phone's gallery. */
    private static File picture() throws Exception {
        // A 120 by 80 picture in two colours, split at x = 60, so any crop has visible content.
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, x < 60 ? 0x3366CC : 0xFFCC00);
            }
        }
        // A temporary PNG written by ImageIO; its file URI is returned as the gallery pick.
        File picture = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", picture);
        return picture;
    }
}
