/*
 * Describes one dialog through a Builder of package-visible fields and turns it into an Android
 * Dialog on first show. The Builder constructor resolves default text sizes and colours from
 * resources, and each setter overwrites its fields and returns the same Builder for chaining.
 * Builder.show wraps the finished Builder in a new LenovoDialog and shows it.
 * LenovoDialogInit.init receives the LenovoDialog, with its builder, and returns the Dialog that
 * this class keeps for show, dismiss and getDialog. The callback interfaces carry button taps,
 * text input, list selection and check box changes back to the caller.
 */
package com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogGravity;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogInputType;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;

import java.util.List;

/**
 * The app's message, confirm, input and list dialog. A Builder holds what to show; LenovoDialogInit
 * builds the Android Dialog from it the first time the dialog is shown.
 */
public class LenovoDialog {
    /**
     * Package-visible so that LenovoDialogInit can read the settings; the Builder's fields are
     * package-visible for the same reason.
     */
    final Builder builder;
    /**
     * Null until the first show; until then dismiss does nothing and getDialog returns null.
     */
    private Dialog mDialog;

    private LenovoDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * Builds and shows the dialog on the first call; later calls show the same dialog again.
     */
    public void show() {
        // Only the second and later calls show the kept Dialog here; on the first call the Dialog
        // comes from LenovoDialogInit.init.
        if (mDialog == null) {
            mDialog = LenovoDialogInit.init(this);
        } else {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * One callback type serves every button and the content; which names the part that fired.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull LenovoDialog dialog, @NonNull DialogAction which);
    }

    public interface InputCallback {
        void onInput(@NonNull LenovoDialog dialog, CharSequence input);
    }

    /**
     * Used by the user-name-and-password form, which reports both fields together.
     */
    public interface InputCallbacks {
        void onInput(@NonNull LenovoDialog dialog, CharSequence user, CharSequence password);
    }

    /**
     * Reports the tapped row's view, its index in the items list and its text.
     */
    public interface ListCallback {
        void onSelection(LenovoDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface CheckBoxCallback {
        void onCheckBoxChange(LenovoDialog dialog, boolean isChecked);
    }

    /**
     * Holds the texts, styles and callbacks of one dialog. Confirm mode (the default) shows the
     * negative and positive buttons; setting a neutral button shows that single button instead.
     */
    public static class Builder {
        final Context context;
        CharSequence title;
        float titleTextSize;
        int titleTextColor;
        /**
         * Title, content, prompt and list alignment all default to centred.
         */
        DialogGravity titleGravity = DialogGravity.CENTER;
        boolean showPreContentIv = false;
        CharSequence content;
        float contentTextSize;
        int contentTextColor;
        DialogGravity contentGravity = DialogGravity.CENTER;
        CharSequence prompt;
        float promptTextSize;
        int promptTextColor;
        DialogGravity promptGravity = DialogGravity.CENTER;
        boolean hideButton = false;
        /**
         * True shows the negative and positive buttons; neutral() clears it, and no setter sets it
         * back.
         */
        boolean confirmMode = true;
        CharSequence positiveText;
        float positiveTextSize;
        int positiveTextColor;
        CharSequence negativeText;
        float negativeTextSize;
        int negativeTextColor;
        int negativeBgDrawable = R.drawable.selector_bg_lenovo_dialog_button_left;
        CharSequence neutralText;
        float neutralTextSize;
        int neutralTextColor;
        SingleButtonCallback onPositiveCallback;
        SingleButtonCallback onNegativeCallback;
        SingleButtonCallback onNeutralCallback;
        SingleButtonCallback onContentCallback;
        boolean inputAble = false;
        DialogInputType inputType = DialogInputType.NORMAL;
        int editInputType = InputType.TYPE_CLASS_TEXT;
        /**
         * Hint and input start as empty text rather than null, and input() keeps them that way by
         * mapping null to empty.
         */
        CharSequence hint = "";
        CharSequence input = "";
        boolean inputAllowEmpty = true;
        boolean isDir = false;
        int inputMaxLength = -1;
        float inputTextSize;
        int inputTextColor;
        int hintTextColor;
        boolean alwaysCallInputCallback = false;
        InputCallback inputCallback;
        InputCallbacks inputCallbacks;
        CharSequence userName;
        boolean showCheckBox = false;
        CheckBoxCallback checkBoxCallback;
        /**
         * The rows to show; the Builder keeps the caller's list itself, not a copy.
         */
        List<ListItemGenerator> itemsList;
        DialogGravity itemsGravity = DialogGravity.CENTER;
        int listSelectedPos = -1;
        ListCallback listCallback;
        int dividerColor;
        /**
         * Both cancel flags start true: back and outside touches may close the dialog unless
         * turned off.
         */
        boolean cancelable = true;
        boolean touchCancelable = true;
        DialogInterface.OnShowListener showListener;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnKeyListener keyListener;

        /**
         * Reads each size and colour from resources once. The title and all three buttons use
         * text_size_17, the content and input use text_size_15, and the prompt uses text_size_13.
         * The title, negative button and input share one text colour resource.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            float large = context.getResources().getDimension(R.dimen.text_size_17);
            float normal = context.getResources().getDimension(R.dimen.text_size_15);
            int textColor = ContextCompat.getColor(context, R.color.color_271C0C);
            titleTextSize = large;
            titleTextColor = textColor;
            contentTextSize = normal;
            contentTextColor = ContextCompat.getColor(context, R.color.color_60_271C0C);
            promptTextSize = context.getResources().getDimension(R.dimen.text_size_13);
            // Copied at construction, so a later contentColor call leaves the prompt colour as it
            // was; neutralTextColor likewise copies the positive colour.
            promptTextColor = contentTextColor;
            positiveTextSize = large;
            positiveTextColor = ContextCompat.getColor(context, R.color.color_EBB973);
            negativeTextSize = large;
            negativeTextColor = textColor;
            neutralTextSize = large;
            neutralTextColor = positiveTextColor;
            inputTextSize = normal;
            inputTextColor = textColor;
            hintTextColor = ContextCompat.getColor(context, R.color.color_AAAAAA);
            dividerColor = ContextCompat.getColor(context, R.color.color_E5E5E5);
        }

        public Builder title(int titleRes) {
            // Context.getText keeps any styling in the string resource, which getString would
            // drop.
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentGravity(DialogGravity gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentColor(int colorRes) {
            // Takes a colour resource id and resolves it to a colour value at once; passing a
            // colour value that is not a resource id fails the lookup.
            this.contentTextColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder prompt(CharSequence prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder promptColorRes(int colorRes) {
            this.promptTextColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder positive(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negative(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        /**
         * A neutral button replaces the negative and positive pair.
         */
        public Builder neutral(int textRes) {
            this.neutralText = context.getText(textRes);
            // Order does not matter: positive and negative texts set before or after this call
            // stay stored, but confirm mode stays off.
            this.confirmMode = false;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        public Builder hideButton() {
            this.hideButton = true;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            // isDir is false here, the file-name case.
            return input(hint, prefill, allowEmptyInput, false, callback);
        }

        /**
         * One text field, prefilled and preselected; isDir selects the whole name, not only the part
         * before the extension.
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, boolean isDir, InputCallback callback) {
            // Each call switches the dialog to a single NORMAL text field, replacing any input
            // form set before it.
            this.inputAble = true;
            this.inputType = DialogInputType.NORMAL;
            this.hint = hint == null ? "" : hint;
            this.input = prefill == null ? "" : prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.isDir = isDir;
            this.inputCallback = callback;
            return this;
        }

        public Builder itemsCuston(List<ListItemGenerator> items) {
            this.itemsList = items;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTouchCancelable(boolean touchCancelable) {
            this.touchCancelable = touchCancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public LenovoDialog show() {
            // Every call makes and shows a new LenovoDialog from this Builder, so calling show
            // twice gives two dialogs that share one Builder.
            LenovoDialog dialog = new LenovoDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
