// Stand-in for what the kotlinx.android.synthetic Gradle plugin generates for the layout
// activity_member_at (used by MemberAtActivity.kt): one property per view id, each a findViewById.

package kotlinx.android.synthetic.main.activity_member_at

import android.app.Activity
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lornevo.R

val Activity.pb_loading: ProgressBar
    get() = findViewById<ProgressBar>(R.id.pb_loading)!!

val Activity.group_number_choose_listview: RecyclerView
    get() = findViewById<RecyclerView>(R.id.group_number_choose_listview)!!

val Activity.tl: Toolbar
    get() = findViewById<Toolbar>(R.id.tl)!!

val Activity.search_edit: EditText
    get() = findViewById<EditText>(R.id.search_edit)!!

val Activity.search_btn: TextView
    get() = findViewById<TextView>(R.id.search_btn)!!
