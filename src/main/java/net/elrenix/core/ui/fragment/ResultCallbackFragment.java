/*
 * Passes one activity result, received by this fragment, on to a callback registered beforehand.
 */
package net.elrenix.core.ui.fragment;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ResultCallbackFragment extends Fragment {

    private ResultCallback resultCallback;

    public ResultCallbackFragment() {
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is cleared after it runs, so it fires for a single result. A later result,
        // or one that arrives before any callback is set, only reaches the super call.
        if (resultCallback != null) {
            resultCallback.onResult(requestCode, resultCode, data);
            resultCallback = null;
        }
    }

    public interface ResultCallback {
        /**
         * 回调结果
         * @param requestCode 请求的Code
         * @param resultCode 返回Code
         * @param data 返回数据
         */
        void onResult(int requestCode, int resultCode, @Nullable Intent data);
    }
}
