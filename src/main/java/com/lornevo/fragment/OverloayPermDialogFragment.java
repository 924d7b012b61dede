/*
 * Asks the user to confirm an overlay-window permission request and passes the answer to the
 * hosting activity through OverlayPermConfirmInterface. onAttach casts the activity to that
 * interface; if the activity does not implement it, the cast failure is printed, callBack stays
 * null, and either button just closes the dialog with no callback. onCreateDialog builds an
 * AlertDialog with a title, a message and yes and no buttons.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lornevo.R;

/**
 * 悬浮窗口权限申请确认Dialog
 */

public class OverloayPermDialogFragment extends DialogFragment {

    /**
     * Assigned in onAttach; stays null when the host activity does not implement the interface.
     */
    OverlayPermConfirmInterface callBack;

    /**
     * doYes is called for the positive button and doNo for the negative one.
     */
    public interface OverlayPermConfirmInterface {
        public void doYes();

        public void doNo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callBack = (OverlayPermConfirmInterface) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the default view, so the dialog's content comes entirely from onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 设置标题
        builder.setTitle(R.string.overlay_perm_confim_title);
        // 设置内容
        builder.setMessage(R.string.overlay_perm_confim_msg);
        // An AlertDialog button also dismisses the dialog after its listener runs, so the callback
        // does not need to close it.
        builder.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (callBack != null) {
                            callBack.doNo();
                        }
                    }
                });

        builder.setPositiveButton(R.string.dialog_positive_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (callBack != null) {
                            callBack.doYes();
                        }
                    }
                });
        return builder.create();
    }
}
