/*
 * Shows a popup menu when a WebView is long-pressed on a link or image, and carries out the chosen
 * action. The touch listener records where the finger went down. The long-click listener reads the
 * WebView's hit test, picks a link or image item list, stores the hit URL in currentUrl and calls
 * showMenu at the recorded point. A tapped item goes to itemClickListener, which lets the optional
 * Interface handle it first and then matches the item text against labels loaded from resources.
 * The caller attaches both listeners to the WebView through the getters.
 */
package net.elrenix.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.elrenix.core.R;
import net.elrenix.core.ui.image.ImageActionHelper;
import net.elrenix.core.util.AppFileUtils;
import net.elrenix.core.util.AppUtil;
import net.elrenix.core.util.IntentFactory;
import net.elrenix.core.util.ThreadSupport;
import net.elrenix.util.BitmapSaver;
import net.elrenix.util.ToastUtils;

public class WebViewMenuSupport {

    private WebView webView;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private PopupWindow popupWindow;
    private AppCompatActivity activity;
    private String currentUrl;
    /**
     * Screen coordinates of the last finger-down on the WebView, set by recordTouchPosition;
     * showMenu opens the popup at this point.
     */
    private float touchX = 0, touchY = 0;
    /**
     * Starts the system save dialog for images and receives its result through a one-time
     * callback.
     */
    private ResultCallbackFragment fragment;

    private String lookInfoLabel;
    private String copyLinkLabel;
    private String openLinkLabel;
    private String shareLinkLabel;

    private String lookImageLabel;
    private String saveImageLabel;
    private String shareImageLabel;
    private Interface menuInterface;
    /**
     * Dismisses the popup first, then runs at most one action for the tapped item.
     */
    MenuAdapter.ItemClickListener itemClickListener = (adapter, item, position) -> {
        popupWindow.dismiss();
        final String currentItem = ((MenuAdapter) adapter).getItems().get(position);
        if (menuInterface != null) {
            // When the Interface returns true, the item counts as handled and no built-in action
            // runs.
            if (menuInterface.onMenuItemClick(currentItem)) return;
        }
        // Items are matched by their visible text. An item triggers a built-in action only when it
        // equals one of the labels from loadLabels; any other text, such as an item added by the
        // Interface, does nothing here.
        if (currentItem.equals(copyLinkLabel)) {
            AppUtil.copyText(activity, currentUrl);
            ToastUtils.showShortToastRes(activity, R.string.copy_success);
        } else if (currentItem.equals(lookInfoLabel)) {
            showPageInfoDialog();
        } else if (currentItem.equals(openLinkLabel)) {
            // Loads the long-pressed link into this same WebView.
            webView.loadUrl(currentUrl);
        } else if (currentItem.equals(shareLinkLabel)) {
            ShareCompat.IntentBuilder.from(activity)
                    .setText(currentUrl)
                    .setType("text/plain")
                    .startChooser();
        } else if (currentItem.equals(lookImageLabel)) {
            ImageActionHelper imageHelper = new ImageActionHelper(activity);
            imageHelper.setImageUrl(currentUrl);
            imageHelper.show();
        } else if (currentItem.equals(shareImageLabel)) {
            // Loads the image at currentUrl as a bitmap, writes it to a new file inside a
            // ThreadSupport task, and then shares that file.
            loadBitmap(new SimpleTarget<Bitmap>() {
                private void showLoadFailed() {
                    ToastUtils.showShortToastRes(activity, R.string.toast_load_failed);
                }

                private void openImage(File file) {
                    Intent intent = IntentFactory.createShareIntent(activity, file);
                    activity.startActivity(intent);
                }

                // Runs as the ThreadSupport task. Both the failure toast and the share intent are
                // handed back through support.call.
                private void saveAndOpen(Bitmap bitmap, ThreadSupport support, Object[] params) {
                    File file = AppFileUtils.createImageFile(activity);
                    // A failed save shows the failure message and shares nothing.
                    if (!BitmapSaver.save(bitmap, file)) {
                        support.call(this::showLoadFailed);
                        return;
                    }
                    // The bitmap stays as it is: the image loader keeps it for the next use.
                    support.call(() -> openImage(file));
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ThreadSupport support = new ThreadSupport();
                    // The task captures the bitmap that the loader delivered; params is passed
                    // through unchanged.
                    support.setRunnable((threadSupport, params) -> saveAndOpen(resource, threadSupport, params));
                    support.start();
                }
            });
        } else if (currentItem.equals(saveImageLabel)) {
            loadBitmap(new SimpleTarget<Bitmap>() {
                private void handleResult(Bitmap bitmap, int requestCode, int resultCode, Intent data) {
                    // Request code 4 is the one passed to startActivityForResult below. The bitmap
                    // is written only when the user picked a destination and data carries its URI.
                    if (resultCode == Activity.RESULT_OK && requestCode == 4 && data != null) {
                        ImageActionHelper.saveImage(bitmap, data.getData(), activity, null);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Suggests a file name from the image URL for the save dialog. A null guess
                    // falls back to the current time in milliseconds followed by .jpg.
                    String baseName = URLUtil.guessFileName(currentUrl, null, null);
                    if (baseName == null) {
                        baseName = System.currentTimeMillis() + ".jpg";
                    }
                    fragment.startActivityForResult(
                            IntentFactory.createDocumentIntent("image/*", baseName),
                            4);
                    // Each save registers its own callback, which holds its bitmap. It is set
                    // right after the dialog starts, and the fragment clears it once the result
                    // arrives.
                    fragment.setResultCallback((requestCode, resultCode, data) -> handleResult(resource, requestCode, resultCode, data));
                }
            });
        }
    };

    /**
     * The fragment must be attached, or requireActivity throws. Its activity must also be an
     * AppCompatActivity because of the cast.
     */
    public WebViewMenuSupport(ResultCallbackFragment parentFragment, WebView webView) {
        this.webView = webView;
        this.layoutInflater = parentFragment.requireActivity().getLayoutInflater();
        this.resources = parentFragment.requireActivity().getResources();
        this.activity = (AppCompatActivity) parentFragment.requireActivity();
        this.fragment = parentFragment;
        loadLabels();
    }

    /**
     * The dialog shows currentUrl (the long-pressed link or image), the page title and the page
     * URL.
     */
    private void showPageInfoDialog() {
        String url = webView.getUrl();
        String title = webView.getTitle();
        String message = resources.getString(R.string.look_info_format, currentUrl, title, url);
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.web_page_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The message view is looked up only after show(), once the dialog has built its content.
        // It is made selectable so the user can copy the text.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextIsSelectable(true);
    }

    /**
     * The Interface may replace the item list; a null return gives an empty menu.
     */
    private void showMenu(List<String> itemList) {
        List<String> currentItems = new ArrayList<>();
        if (menuInterface != null) {
            itemList = menuInterface.onMenuItemCreate(itemList);
            if (itemList == null) itemList = currentItems;
        }
        // create the popup window.
        popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflate the menu layout.
        View menuLayout = layoutInflater.inflate(R.layout.recycler, null, false);
        popupWindow.setContentView(menuLayout);
        popupWindow.setElevation(10);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        Drawable background = ContextCompat.getDrawable(activity, R.drawable.popup_window_background);
        popupWindow.setBackgroundDrawable(background);
        // The touch coordinates are screen coordinates (getRawX and getRawY).
        int touchRawX = Math.round(touchX);
        int touchRawY = Math.round(touchY);
        RecyclerView recyclerView = popupWindow.getContentView().findViewById(R.id.recycler_view);
        setupRecycler(recyclerView, itemList);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.topMargin = params.bottomMargin = resources.getDimensionPixelSize(R.dimen.small_padding);
        recyclerView.setLayoutParams(params);
        // Opens the popup with its top-start corner at the recorded screen point.
        popupWindow.showAtLocation(menuLayout, Gravity.TOP | Gravity.START, touchRawX, touchRawY);
    }

    private void setupRecycler(RecyclerView recyclerView, List<String> itemList) {
        MenuAdapter adapter = new MenuAdapter(itemList, layoutInflater);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);
    }

    private void loadBitmap(SimpleTarget<Bitmap> target) {
        // Glide loads currentUrl and passes the decoded bitmap to the target's onResourceReady.
        Glide.with(activity).asBitmap().load(currentUrl).into(target);
    }

    private void loadLabels() {
        lookInfoLabel = resources.getString(R.string.web_menu_look_info);
        copyLinkLabel = resources.getString(R.string.web_menu_copy_link);
        openLinkLabel = resources.getString(R.string.web_menu_open_link);
        shareLinkLabel = resources.getString(R.string.web_menu_share_link);
        lookImageLabel = resources.getString(R.string.web_menu_look_image);
        saveImageLabel = resources.getString(R.string.web_menu_save_image);
        shareImageLabel = resources.getString(R.string.web_menu_share_image);
    }

    /**
     * Returns false so the WebView still gets every touch for scrolling and clicks. Only
     * ACTION_DOWN updates the stored point.
     */
    private boolean recordTouchPosition(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = e.getRawX();
            touchY = e.getRawY();
        }
        return false;
    }

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press to the WebView's own handling. The same
            // happens below when the hit has no extra, as on areas without a link or image.
            if (webView == null || touchX < 0 || touchY < 0) return false;
            WebView.HitTestResult result = webView.getHitTestResult();
            int hitType = result.getType();
            String extra = result.getExtra();
            if (extra == null) {
                return false;
            }
            // Hit types other than a link or an image keep this empty array, so the menu holds
            // only what the Interface adds.
            String[] menuItems = new String[]{};
            if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                menuItems = resources.getStringArray(R.array.web_view_link_items);
            } else if (hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                    hitType == WebView.HitTestResult.IMAGE_TYPE) {
                menuItems = resources.getStringArray(R.array.web_view_images_items);
            }
            // currentUrl is set before showMenu because every menu action and the page info dialog
            // read it.
            currentUrl = extra;
            List<String> menuList = new ArrayList<>();
            Collections.addAll(menuList, menuItems);
            showMenu(menuList);
            return true;
        }
    };
    /**
     * recordTouchPosition never consumes the touch, so click handling stays with the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = this::recordTouchPosition;

    public void setMenuInterface(Interface menuInterface) {
        this.menuInterface = menuInterface;
    }

    @Keep
    public interface Interface {
        List<String> onMenuItemCreate(List<String> items);

        boolean onMenuItemClick(String item);
    }

    /**
     * Without the touch listener also attached, the popup opens at the initial point 0, 0.
     */
    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }
}
