/*
 * Shows a maintenance screen whose text comes from the launching intent's "extra_details" string
 * extra; without that extra, the text from the layout stays.
 */
package quadetra.android.app.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import quadetra.android.app.R

class ForceMaintenanceActivity : AppCompatActivity() {
    private lateinit var tvMessage: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_maintenance)
        tvMessage = findViewById(R.id.ui_expire_textView)
        if (intent != null) {
            if (intent.hasExtra("extra_details")) {
                val extra_details = intent.getStringExtra("extra_details")
                tvMessage.setText(extra_details)
            }
        }
    }
}
