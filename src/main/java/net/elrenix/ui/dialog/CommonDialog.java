/*
 * General bottom-sheet dialog built on the dialog_base layout, with a title, an optional icon, a
 * message, a list, custom views, a check box and a button bar. Most setters reveal their section
 * on first use by testing for GONE, and they return this for chaining. Positive and negative
 * clicks call the optional listener with the matching DialogInterface constant and then dismiss,
 * while the neutral button leaves the dialog open. ensureButtonBarVisible changes padding only
 * when the bar is first shown, so a message or list set before the first positive or negative
 * button gets the change and one set after does not.
 */
package net.elrenix.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import net.elrenix.R;
import net.elrenix.theme.ThemeManager;
import net.elrenix.util.DisplayUtil;
import net.elrenix.ui.adapter.viewholder.MyBaseViewHolder;

public class CommonDialog extends BaseBottomSheetDialog {

    TextView titleView;
    private LinearLayout contentLayout;
    private TextView messageView;
    private final RecyclerView recyclerView;
    private final View closeButton;
    private final ImageView iconView;
    private ConstraintLayout buttonBar;
    private MaterialButton extraButton;
    private CheckedTextView checkView;

    public CommonDialog(@NonNull Activity context) {
        super(context);
        // Goes through BaseBottomSheetDialog, which inflates the layout and records its root for
        // show(); the findViewById lookups below depend on the content being set first.
        super.setContentView(R.layout.dialog_base);
        titleView = findViewById(R.id.title);
        View subtitleView = findViewById(R.id.subtitle);
        messageView = findViewById(R.id.dialog_message);
        recyclerView = findViewById(R.id.dialog_recycler_view);
        iconView = findViewById(R.id.icon);
        checkView = findViewById(R.id.check_view);
        buttonBar = findViewById(R.id.button_bar);
        contentLayout = findViewById(R.id.dialog_content);
        closeButton = findViewById(R.id.dialog_close);
        // handle the close button
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClick);
        }
    }

    /**
     * Tints with the theme color only when the icon first turns visible; later setIcon calls
     * change the image but keep that tint.
     */
    private void updateIconVisibility() {
        if (iconView.getVisibility() == View.GONE) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setColorFilter(ThemeManager.getInstance().getThemeColor());
        }
    }

    /**
     * With p = dp2px(activity, 8), a visible message gets 4p sides, p top and p/2 bottom, and a
     * visible list gives the bar 4p sides and 3p bottom; for p = 16 that is 64, 16, 64, 8 and 64,
     * 0, 64, 48. Once the bar is visible this does nothing.
     */
    private CommonDialog ensureButtonBarVisible() {
        if (buttonBar.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.VISIBLE);
            if (messageView.getVisibility() == View.VISIBLE) {
                int padding = DisplayUtil.dp2px(activity, 8);
                messageView.setPadding(padding * 4, padding, padding * 4, padding / 2);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                int padding = DisplayUtil.dp2px(activity, 8);
                buttonBar.setPadding(padding * 4, 0, padding * 4, padding * 3);
            }
        }
        return this;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The listener may be null; the dialog is dismissed either way, after the listener runs.
     */
    private void onNegativeClick(DialogInterface.OnClickListener listener, View view) {
        if (listener != null) listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        dismiss();
    }

    /**
     * Unlike the other two buttons, there is no dismiss here, so the dialog stays open.
     */
    private void onNeutralClick(DialogInterface.OnClickListener listener, View view) {
        if (listener != null) listener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
    }

    private void onPositiveClick(DialogInterface.OnClickListener listener, View view) {
        if (listener != null) listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    public CommonDialog setMessage(int message) {
        return setMessageString(activity.getString(message));
    }

    public CommonDialog setMessageString(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getResources().getString(text), listener);
    }

    /**
     * Uses the negative_btn already in the bar and makes it visible; a repeat call replaces its
     * text and click handler.
     */
    public CommonDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtonBarVisible();
        MaterialButton btn = getNegativeButton();
        if (btn.getVisibility() == View.GONE) {
            btn.setVisibility(View.VISIBLE);
        }
        btn.setOnClickListener(v -> onNegativeClick(listener, v));
        btn.setText(text);
        return this;
    }

    /**
     * Every call creates and adds a new button, so two calls give two buttons and getNeutralButton
     * returns the last one. ensureButtonBarVisible is not used here, so no padding changes.
     */
    public CommonDialog setNeutralButton(
            String text, DialogInterface.OnClickListener listener) {
        if (buttonBar.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.VISIBLE);
        }
        extraButton = new MaterialButton(activity);
        extraButton.setText(text);
        extraButton.setOnClickListener(
                v -> onNeutralClick(listener, v));
        addButton(extraButton);
        return this;
    }

    public CommonDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(text), listener);
        return this;
    }

    /**
     * Unlike the negative button, the positive button's visibility is not touched here.
     */
    public CommonDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtonBarVisible();
        getPositiveButton().setOnClickListener(v -> onPositiveClick(listener, v));
        getPositiveButton().setText(text);
        return this;
    }

    public CommonDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonDialog setTitleRes(int title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Inflated with a null root and inserted through setView at index 2 of the content layout.
     */
    public CommonDialog setCustomLayout(int layout) {
        setView(super.activity.getLayoutInflater().inflate(layout, null));
        return this;
    }

    /**
     * Every added view is pinned to the parent's left, top and bottom, so several added views
     * share one spot unless their params are changed later, as NumberSelectDialog does.
     */
    public void addButton(View btn) {
        if (buttonBar.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.VISIBLE);
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        buttonBar.addView(btn, layoutParams);
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public MaterialButton getNegativeButton() {
        // Looked up in the bar on every call rather than cached.
        return buttonBar.findViewById(R.id.negative_btn);
    }

    /**
     * Null until setNeutralButton has run.
     */
    public MaterialButton getNeutralButton() {
        return extraButton;
    }

    public MaterialButton getPositiveButton() {
        return buttonBar.findViewById(R.id.positive_btn);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public boolean isChecked() {
        return checkView.isChecked();
    }

    /**
     * Uses INVISIBLE, so the close button keeps its space; passing true later does not show it
     * again.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        if (!cancelable) {
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setClickable(false);
        }
    }

    /**
     * Same as setMessageString but returns nothing.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }

    /**
     * Each view goes in at child index 2 and pushes later children down, so a second call lands
     * above the first; contentLayout must already have at least two children.
     */
    public void setView(View view) {
        contentLayout.addView(view, 2);
    }

    /**
     * The layout manager is set only when the list is first revealed; later calls just swap the
     * adapter.
     */
    public CommonDialog setRecyclerAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(super.activity));
        }
        recyclerView.setAdapter(adapter);
        return this;
    }

    public CommonDialog setCheckText(int resId) {
        setCheckText(super.activity.getString(resId));
        return this;
    }

    /**
     * Clicks toggle the checked state that isChecked reports.
     */
    public CommonDialog setCheckText(String text) {
        checkView.setText(text);
        checkView.setVisibility(View.VISIBLE);
        checkView.setOnClickListener(view1 -> ((CheckedTextView) view1).toggle());
        return this;
    }

    public CommonDialog setIcon(int resId) {
        // Ids of zero or below are ignored, leaving the icon as it was.
        if (resId <= 0) return this;
        iconView.setImageResource(resId);
        updateIconVisibility();
        return this;
    }

    /**
     * Rows use the platform's simple_list_item_1 layout with the string in text1; clicks go to the
     * listener, and the dialog is not dismissed here.
     */
    public void setListItems(List<String> items, OnItemClickListener listener) {
        BaseQuickAdapter<String, MyBaseViewHolder> adapter =
                new BaseQuickAdapter<String, MyBaseViewHolder>(
                        android.R.layout.simple_list_item_1, items) {
                    @Override
                    protected void convert(MyBaseViewHolder helper, String item) {
                        helper.setText(android.R.id.text1, item);
                    }
                };
        adapter.setOnItemClickListener(listener);
        setRecyclerAdapter(adapter);
    }
}
