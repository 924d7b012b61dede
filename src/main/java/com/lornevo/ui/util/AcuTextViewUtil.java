/*
 * Returns true only when the view is an AcuTextView whose recorded touch error has action
 * ACTION_UP. Any other view, a null error or any other action returns false.
 */
package com.lornevo.ui.util;

import android.view.MotionEvent;
import android.widget.TextView;

import com.lornevo.ui.AcuTextView;

public class AcuTextViewUtil {

    public static boolean checkIfTouchEventError(TextView view){
        if(view instanceof AcuTextView) {
            AcuTextView.TouchError touchError = ((AcuTextView) view).getTouchError();
            if(touchError!=null) {
                int motionAction = touchError.getMotionAction();
                if(MotionEvent.ACTION_UP==motionAction){
                    touchError.getE();
                    return true;
                }
            }
        }
        return false;
    }
}
