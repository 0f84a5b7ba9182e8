/*
 * Builds and shows an Android Dialog from the settings held on a LenovoDialog's builder. init
 * inflates one layout and shows or hides each region in turn: title, leading icon, content,
 * prompt, buttons, one of three input modes, checkbox and list. It wires listeners that report
 * back through the builder's callbacks, always passing the LenovoDialog wrapper rather than the
 * platform Dialog. Listeners read builder fields when the event fires, and list selection lives in
 * builder.listSelectedPos, which both the item click handler and ListAdapter read. The view is
 * finally placed in a themed Dialog, the window is sized, and the dialog is shown before it is
 * returned.
 */
package com.lenovo.smbedgeserver.widget.tools.dialog.lenovoDialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chaos.view.PinView;
import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.model.glide.DisplayUtil;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.NoMenuEditText;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogAction;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.DialogInputType;
import com.lenovo.smbedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class LenovoDialogInit {
    private static final String TAG = "LenovoDialogInit";

    /**
     * Returns a Dialog that is already showing. Callbacks receive the passed LenovoDialog, so code
     * inside them works through the wrapper and not through the returned Dialog.
     */
    public static Dialog init(LenovoDialog dialog) {
        LenovoDialog.Builder builder = dialog.builder;
        // Inflated with no parent, so the root's size comes from the window attributes set near
        // the end, not from a container.
        View customView = LayoutInflater.from(builder.context).inflate(R.layout.layout_lenovo_dialog, null);
        Context context = builder.context;
        final TextView titleView = customView.findViewById(R.id.txt_dialog_title);
        final Button leftButton = customView.findViewById(R.id.btn_dialog_left);
        final Button rightButton = customView.findViewById(R.id.btn_dialog_right);
        final Button neutralButton = customView.findViewById(R.id.btn_dialog_mid);
        final PinView pinView = customView.findViewById(R.id.pin_view);
        final NoMenuEditText inputView = customView.findViewById(R.id.et_dialog_input);
        final NoMenuEditText userInputView = customView.findViewById(R.id.edit_input_one);
        final NoMenuEditText password = customView.findViewById(R.id.edit_input_two);
        final TextView userName = customView.findViewById(R.id.tv_dialog_two);
        final LinearLayout layoutInput = customView.findViewById(R.id.layout_input);
        // Sizes are applied in raw pixels (COMPLEX_UNIT_PX), so builder.titleTextSize and the
        // other size fields must already be pixel values.
        if (EmptyUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleTextSize);
            titleView.setTextColor(builder.titleTextColor);
            titleView.setGravity(builder.titleGravity.getGravity());
            titleView.setText(builder.title);
        }
        ImageView preContentIv = customView.findViewById(R.id.iv_pre_content);
        if (builder.showPreContentIv) {
            preContentIv.setVisibility(View.VISIBLE);
        } else {
            preContentIv.setVisibility(View.GONE);
        }
        final TextView contentView = customView.findViewById(R.id.txt_dialog_content);
        if (EmptyUtils.isEmpty(builder.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            // The cast requires the content view's parent in the layout to be a LinearLayout. The
            // 23dp top margin is added only when content is present, so an empty content leaves no
            // gap.
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.topMargin = DisplayUtil.dip2px(context, 23);
            contentView.setLayoutParams(contentParams);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.contentTextSize);
            contentView.setTextColor(builder.contentTextColor);
            contentView.setGravity(builder.contentGravity.getGravity());
            contentView.setText(builder.content);
            contentView.setOnClickListener(v -> {
                if (builder.onContentCallback != null) {
                    builder.onContentCallback.onClick(dialog, DialogAction.CONTENT);
                }
            });
        }
        final TextView prompt = customView.findViewById(R.id.txt_dialog_prompt);
        if (EmptyUtils.isEmpty(builder.prompt)) {
            prompt.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) prompt.getLayoutParams();
            contentParams.topMargin = DisplayUtil.dip2px(context, 10);
            prompt.setLayoutParams(contentParams);
            prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.promptTextSize);
            prompt.setTextColor(builder.promptTextColor);
            prompt.setGravity(builder.promptGravity.getGravity());
            prompt.setText(builder.prompt);
        }
        // hideButton suppresses both button groups. confirmMode shows the two-button row;
        // otherwise only the single middle button is made visible.
        if (!builder.hideButton) {
            if (builder.confirmMode) {
                LinearLayout layoutButton = customView.findViewById(R.id.layout_button);
                layoutButton.setVisibility(View.VISIBLE);
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.negativeTextSize);
                leftButton.setTextColor(builder.negativeTextColor);
                leftButton.setBackgroundResource(builder.negativeBgDrawable);
                leftButton.setText(builder.negativeText);
                // With no negative callback the click dismisses through the wrapper; once a
                // callback is set, dismissing is left to that callback.
                leftButton.setOnClickListener(view -> {
                    if (builder.onNegativeCallback != null) {
                        builder.onNegativeCallback.onClick(dialog, DialogAction.NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                });
                rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.positiveTextSize);
                rightButton.setTextColor(builder.positiveTextColor);
                rightButton.setText(builder.positiveText);
                // In input mode the positive callback is never called, and the text goes to the
                // input callbacks instead. For PASSWORD with both callbacks set, both fire:
                // inputCallback with the single field's text, then inputCallbacks with user name
                // and password. This click never dismisses on its own.
                rightButton.setOnClickListener(v -> {
                    if (builder.inputAble) {
                        if (builder.inputCallback != null) {
                            if (builder.inputType == DialogInputType.PIN) {
                                builder.inputCallback.onInput(dialog, pinView.getText());
                            } else {
                                builder.inputCallback.onInput(dialog, inputView.getText());
                            }
                        }
                        if (builder.inputCallbacks != null && builder.inputType == DialogInputType.PASSWORD) {
                            builder.inputCallbacks.onInput(dialog, userInputView.getText(), password.getText());
                        }
                    } else {
                        if (builder.onPositiveCallback != null) {
                            builder.onPositiveCallback.onClick(dialog, DialogAction.POSITIVE);
                        }
                    }
                });
            } else{
                // Unlike the left button, a click here does nothing when onNeutralCallback is
                // null.
                neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.neutralTextSize);
                neutralButton.setTextColor(builder.neutralTextColor);
                neutralButton.setText(builder.neutralText);
                neutralButton.setOnClickListener(v -> {
                    if (builder.onNeutralCallback != null) {
                        builder.onNeutralCallback.onClick(dialog, DialogAction.NEUTRAL);
                    }
                });
                neutralButton.setVisibility(View.VISIBLE);
            }
        }
        if (builder.inputAble) {
            // editInputType is applied to the single-line field in every input mode, even when PIN
            // or the two-field layout is shown instead.
            inputView.setInputType(builder.editInputType);
            if (builder.inputType == DialogInputType.PIN) {
                // In PIN mode the hint is both the placeholder and the exact code the user must
                // type, and its length sets the cell count. builder.hint must be non-null. With an
                // empty hint nothing below runs: the pin view keeps its layout visibility and the
                // confirm button stays enabled.
                int hintLength = builder.hint.length();
                if (hintLength > 0) {
                    // 900 is a fixed pixel width, not the measured screen width.
                    float screenWidth = 900;
                    float dp_20 = context.getResources().getDimension(R.dimen.dp_30);
                    float dp_40 = context.getResources().getDimension(R.dimen.dp_40);
                    // Spreads the remaining width across the gaps between cells. For example, with
                    // a 4-character hint, R.dimen.dp_30 at 60px and R.dimen.dp_40 at 80px: (900 −
                    // 2·60 − 4·80) / 3 = 153.3, cast to 153px.
                    pinView.setItemSpacing((int) ((screenWidth - 2 * dp_20 - (hintLength * dp_40)) / (hintLength - 1)));
                    pinView.setHint(builder.hint);
                    pinView.setItemCount(hintLength);
                    pinView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Confirm is enabled only while the typed text equals the hint
                            // exactly, so any partial or different code keeps it disabled and
                            // shown in the hint color.
                            if (EmptyUtils.isEmpty(s) || !s.toString().contentEquals(builder.hint)) {
                                rightButton.setEnabled(false);
                                rightButton.setTextColor(builder.hintTextColor);
                            } else {
                                rightButton.setEnabled(true);
                                rightButton.setTextColor(builder.positiveTextColor);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    pinView.setVisibility(View.VISIBLE);
                    pinView.setAnimationEnable(true);
                    // The watcher fires only on changes, so the empty starting state has to be
                    // disabled here explicitly.
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(builder.hintTextColor);
                    // Posting defers focus and the keyboard request until after init has finished
                    // and show() has put the window up. Requesting the soft input on a view whose
                    // window is not yet showing would have no window to attach to.
                    pinView.postDelayed(() -> {
                        pinView.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.showSoftInput(pinView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            } else if (builder.inputType == DialogInputType.NORMAL) {
                LinearLayout.LayoutParams inputViewParams = (LinearLayout.LayoutParams) inputView.getLayoutParams();
                inputViewParams.topMargin = DisplayUtil.dip2px(context, 23);
                inputView.setLayoutParams(inputViewParams);
                inputView.setTextColor(builder.inputTextColor);
                inputView.setHintTextColor(builder.hintTextColor);
                inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.inputTextSize);
                inputView.setHint(builder.hint);
                inputView.setText(builder.input);
                // A max length of zero or less means no limit. The filter is set after setText, so
                // it limits later edits but does not trim the preset text.
                if (builder.inputMaxLength > 0) {
                    inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(builder.inputMaxLength)});
                }
                // Preselects the name without its extension for files. For "report.pdf",
                // lastIndexOf returns 6, so "report" is selected. For ".profile" the index is 0,
                // which fails the > 0 test, so the whole text is selected; directories always
                // select everything. builder.input must be non-null.
                int selectionEnd = builder.input.length();
                if (!builder.isDir) {
                    int indexSplit = builder.input.toString().lastIndexOf(".");
                    if (indexSplit > 0) {
                        selectionEnd = indexSplit;
                    }
                }
                inputView.setSelection(0, selectionEnd);
                // Sets the starting state that the watcher below will otherwise only reach after
                // the first edit.
                if (!builder.inputAllowEmpty && EmptyUtils.isEmpty(builder.input)) {
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(builder.hintTextColor);
                }
                inputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Emptiness is re-checked on every edit.
                        if (s.toString().length() == 0 && !builder.inputAllowEmpty) {
                            rightButton.setEnabled(false);
                            rightButton.setTextColor(builder.hintTextColor);
                        } else {
                            rightButton.setEnabled(true);
                            rightButton.setTextColor(builder.positiveTextColor);
                        }
                        // When alwaysCallInputCallback is set, inputCallback gets every
                        // intermediate value in addition to the call from the confirm click.
                        if (builder.inputCallback != null && builder.alwaysCallInputCallback) {
                            builder.inputCallback.onInput(dialog, s);
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                inputView.setVisibility(View.VISIBLE);
                inputView.postDelayed(() -> {
                    inputView.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            } else{
                // Reached for any input type other than PIN and NORMAL. It swaps the single field
                // for the two-field layout, shows builder.userName as a label, and focuses the
                // first field after the same 100 ms delay.
                inputView.setVisibility(View.GONE);
                layoutInput.setVisibility(View.VISIBLE);
                userName.setText(builder.userName);
                userInputView.postDelayed(() -> {
                    userInputView.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(userInputView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 100);
            }
        } else {
            // Only the single field is hidden here; the pin view and the two-field layout keep the
            // visibility they have in the layout file.
            inputView.setVisibility(View.GONE);
        }
        RelativeLayout layoutCheckBox = customView.findViewById(R.id.layout_check);
        if (builder.showCheckBox) {
            layoutCheckBox.setVisibility(View.VISIBLE);
        } else {
            layoutCheckBox.setVisibility(View.GONE);
        }
        CheckBox checkBox = customView.findViewById(R.id.cb_select);
        // The listener is attached even when the checkbox row is hidden, so a programmatic check
        // would still reach checkBoxCallback.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (builder.checkBoxCallback != null) {
                builder.checkBoxCallback.onCheckBoxChange(dialog, isChecked);
            }
        });
        LinearLayout layoutList = customView.findViewById(R.id.layout_list);
        if (builder.itemsList != null) {
            final RecyclerView recyclerView = customView.findViewById(R.id.recycler_view);
            // The title's params object is changed in place without setLayoutParams. This is
            // picked up because the view has not been laid out yet.
            LinearLayout.LayoutParams titleViewLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleViewLayoutParams.topMargin = 0;
            titleViewLayoutParams.height = (int)(context.getResources().getDimension(R.dimen.dp_65));
            titleViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(builder.dividerColor)
                    .sizeResId(R.dimen.px_1)
                    .showLastDivider()
                    .build());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            ListAdapter adapter = new ListAdapter(builder.context, builder.itemsList, builder);
            // Item text colors are color resource ids. The selected item's color becomes the
            // highlight, and a neighbour's color becomes the color for all other rows. For pos 2,
            // item 2 and item 1 are used; for pos 0 with two or more items, item 0 and item 1; for
            // pos 0 alone, item 0 for both. A negative pos skips this step, and rows use their own
            // colors. A positive pos must be below the list size, and pos 0 needs a non-empty
            // list.
            int selectedPos = builder.listSelectedPos;
            if (selectedPos > 0) {
                adapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(), builder.itemsList.get(builder.listSelectedPos-1).getTextColor());
            } else if (selectedPos == 0 && builder.itemsList.size() > 1) {
                adapter.initColor(builder.itemsList.get(builder.listSelectedPos).getTextColor(), builder.itemsList.get(builder.listSelectedPos+1).getTextColor());
            } else if (selectedPos == 0) {
                adapter.initColor(builder.itemsList.get(0).getTextColor(), builder.itemsList.get(0).getTextColor());
            }
            recyclerView.setAdapter(adapter);
            // Selection changes only when listCallback is set. notifyDataSetChanged rebinds every
            // row so convert moves the highlight to the clicked position before the callback gets
            // that row's display value.
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                if (builder.listCallback != null) {
                    builder.listSelectedPos = position;
                    adapter.notifyDataSetChanged();
                    builder.listCallback.onSelection(dialog, view, position, adapter.getItem(position).getDisplayValue());
                }
            });
            adapter.notifyDataSetChanged();
        } else {
            layoutList.setVisibility(View.GONE);
        }
        // Decor padding of 20dp each side, combined with MATCH_PARENT width, leaves the dialog
        // spanning the screen minus those margins. Height wraps the content.
        final Dialog materialDialog = new Dialog(builder.context, R.style.LenovoDialogTheme);
        Window dialogWindow = materialDialog.getWindow();
        dialogWindow.getDecorView().setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        materialDialog.setContentView(customView);
        // cancelable governs the back key, while touchCancelable separately governs taps outside
        // the window.
        materialDialog.setCancelable(builder.cancelable);
        materialDialog.setCanceledOnTouchOutside(builder.touchCancelable);
        materialDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        materialDialog.setOnShowListener(builder.showListener);
        materialDialog.setOnDismissListener(builder.dismissListener);
        materialDialog.setOnCancelListener(builder.cancelListener);
        materialDialog.setOnKeyListener(builder.keyListener);
        // Shown here, so listeners set above are live before the caller receives the dialog.
        materialDialog.show();
        return materialDialog;
    }

    /**
     * Binds builder.itemsList rows. When builder.listSelectedPos is zero or more, it colors them
     * with the two colors from initColor. When it is negative, each item's own color is used.
     */
    private static class ListAdapter extends BaseQuickAdapter<ListItemGenerator, BaseViewHolder> {
        private final Context context;
        LenovoDialog.Builder builder;
        /**
         * Both hold color resource ids, passed to ContextCompat.getColor, and stay 0 until
         * initColor is called.
         */
        int mSelectedColor = 0;
        int mUnSelectedColor = 0;

        public ListAdapter(Context context, List<ListItemGenerator> data, LenovoDialog.Builder builder) {
            super(R.layout.item_dialog_list, data);
            this.context = context;
            this.builder = builder;
        }

        public void initColor(int selectedColor, int unSelectedColor) {
            mSelectedColor = selectedColor;
            mUnSelectedColor = unSelectedColor;
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItemGenerator item) {
            TextView title = helper.getView(R.id.txt_title);
            // Vertical centering is always kept, with the builder only choosing the horizontal
            // alignment.
            title.setGravity(Gravity.CENTER_VERTICAL | builder.itemsGravity.getGravity());
            title.setText(item.getDisplayValue());
            // Non-clickable rows are drawn disabled, and any click listener on the title view is
            // cleared.
            title.setEnabled(item.isClickable());
            if (!item.isClickable()) {
                title.setOnClickListener(null);
            }
            if (builder.listSelectedPos >= 0) {
                // Compares against the row's layout position, so the highlight follows
                // builder.listSelectedPos after each full rebind.
                if (builder.listSelectedPos == helper.getLayoutPosition()) {
                    title.setTextColor(ContextCompat.getColor(context, mSelectedColor));
                } else {
                    title.setTextColor(ContextCompat.getColor(context, mUnSelectedColor));
                }
            } else {
                title.setTextColor(ContextCompat.getColor(context, item.getTextColor()));
            }
        }
    }
}
