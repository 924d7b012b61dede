/*
 * Shows a modal alert asking the user to update WebView. The Update and Cancel buttons are
 * forwarded to an optional WebviewVersionListener set through setListener. With no listener set,
 * the buttons only close the alert.
 */
package com.lornevo.conference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lornevo.R;

public class WebViewVersionDialog extends DialogFragment {
    private WebviewVersionListener mListener;
    
    public void setListener(WebviewVersionListener listener) {
        this.mListener = listener;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built from the hosting activity, so the fragment must be attached when the dialog is
        // created.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Outdated version！")
                .setMessage("Please update WebView to the latest version.")
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onUpdate();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
                    if (mListener != null) {
                        mListener.cancel();
                    }
                    // Cancel also dismisses the fragment after notifying the listener.
                    dismiss();
                })
                .create();
    }
    
    /**
     * Callbacks for the two buttons; cancel runs before the fragment dismisses itself.
     */
    public interface WebviewVersionListener {
        public void onUpdate();
        public void cancel();
    }
}
