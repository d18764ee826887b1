package kotlinx.android.synthetic.main.activity_event

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.ionic.univ.test.R

// The views of layout activity_event, looked up by id on the activity, as the Kotlin Android
// Extensions plugin generated them.
val Activity.root: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.root)!!
val Activity.playerFrame: View get() = findViewById<View>(R.id.playerFrame)!!
val Activity.additional_items: View get() = findViewById<View>(R.id.additional_items)!!
