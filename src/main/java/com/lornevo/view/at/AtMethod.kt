/*
 * Builds mention spans for contact groups and prepares an EditText to edit them, using the eastat
 * span helpers. newSpannable puts "@" before the group name and newSpannableNoAt uses the name
 * alone; both bind the group as the span's data. init must run on the EditText before such spans
 * are inserted: it sets an editable factory with a selection watcher for DataBindingSpan and a key
 * listener for delete.
 */
package com.lornevo.view.at

import android.text.Spannable
import android.view.KeyEvent
import android.widget.EditText
import com.lornevo.data.ContactUserGroup
import com.iyao.eastat.KeyCodeDeleteHelper
import com.iyao.eastat.NoCopySpanEditableFactory
import com.iyao.eastat.SpanFactory
import com.iyao.eastat.span.DataBindingSpan
import com.iyao.eastat.watcher.SelectionSpanWatcher

object AtMethod : Method {


    override fun newSpannable(s: ContactUserGroup): Spannable =
            SpanFactory.newSpannable("@" + s.name, s)

    fun newSpannableNoAt(s: ContactUserGroup): Spannable =
            SpanFactory.newSpannable(s.name, s)


    override fun init(editText: EditText) {
        editText.setEditableFactory(NoCopySpanEditableFactory(
                SelectionSpanWatcher(DataBindingSpan::class)
        ))
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Only ACTION_DOWN is handled, so one press and release of delete calls onDelDown
                // once.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    KeyCodeDeleteHelper.onDelDown((v as EditText).text)
                }
            }
            // Returning false leaves the key event unconsumed, so the normal delete still runs
            // after onDelDown.
            false
        }
    }


}
