/*
 * Interface for binding to an EditText and building a Spannable from a ContactUserGroup.
 */
package com.lornevo.view.at;

import android.text.Spannable;
import android.widget.EditText;

import com.lornevo.data.ContactUserGroup;

public interface Method {

    //初始化
    void init(EditText editText);

    Spannable newSpannable(ContactUserGroup st);

}
