// Stands for what the kotlin-android-extensions plugin generates for layout activity_bug_list.
package kotlinx.android.synthetic.main.activity_bug_list

import android.app.Activity
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvato.novelreader.R
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout

/**
 * Each read looks the view up again with findViewById, and the !! throws NullPointerException when
 * the activity's current layout has no view with that id.
 */
val Activity.buglist_back: RelativeLayout get() = findViewById<RelativeLayout>(R.id.buglist_back)!!
val Activity.buglist_back_text: TextView get() = findViewById<TextView>(R.id.buglist_back_text)!!
/**
 * Typed as the library's SuperSwipeRefreshLayout, so the id must name a view of that class.
 */
val Activity.buglist_super: SuperSwipeRefreshLayout get() = findViewById<SuperSwipeRefreshLayout>(R.id.buglist_super)!!
val Activity.buglist_listview: ListView get() = findViewById<ListView>(R.id.buglist_listview)!!
