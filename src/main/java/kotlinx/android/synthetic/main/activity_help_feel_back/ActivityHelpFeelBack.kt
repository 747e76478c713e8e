// Stands for what the kotlin-android-extensions plugin generates for layout activity_help_feel_back.
package kotlinx.android.synthetic.main.activity_help_feel_back

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvato.novelreader.R

/**
 * These properties work like the other layout's: a fresh lookup on every read, failing with
 * NullPointerException where the id is absent.
 */
val Activity.feelback_back: RelativeLayout get() = findViewById<RelativeLayout>(R.id.feelback_back)!!
val Activity.feelback_back_text: TextView get() = findViewById<TextView>(R.id.feelback_back_text)!!
val Activity.feelback_btn: Button get() = findViewById<Button>(R.id.feelback_btn)!!
/**
 * Reading it before setContentView, or under a layout without this id, fails at the !!.
 */
val Activity.feedback_edit: EditText get() = findViewById<EditText>(R.id.feedback_edit)!!
