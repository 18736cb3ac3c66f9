/*
 * Shows one switch for storage permission and one for vibrate permission. Their listeners are
 * attached before the closing lines set each switch from the current grant state. Turning storage
 * off requests permission, and turning it on only re-reads the grant. Turning vibrate on requests
 * permission only when it is not already granted.
 */
package com.pririren.jhsq.setting

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.jaeger.library.StatusBarUtil
import com.pririren.jhsq.R
import com.pririren.jhsq.widget.ActionBar

class PermissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        StatusBarUtil.setTranslucent(this, 0)

        findViewById<ActionBar>(R.id.actionbar).setBackClick { finish() }
        findViewById<SwitchCompat>(R.id.s_writeread).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // If WRITE_EXTERNAL_STORAGE is not granted, this sets the switch back off. That
                // state change calls this listener again with false, which reaches the request
                // branch.
                findViewById<SwitchCompat>(R.id.s_writeread).isChecked = checkWriteRead()

            } else {
                // The answer to this request is not handled in this class, so the switch updates
                // only on a later toggle or the next onCreate.
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            }
        }

        findViewById<SwitchCompat>(R.id.s_viberate).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (checkVibrate()) {
                    // When vibrate is already granted, this keeps the switch on. Turning the
                    // vibrate switch off does nothing.
                    findViewById<SwitchCompat>(R.id.s_viberate).isChecked = checkVibrate()
                } else {
                    requestPermissions(arrayOf(android.Manifest.permission.VIBRATE), 0)
                }

            }
        }

        // 振动
        checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE)
        // The listeners are already set here, so a change of state calls them. When permission is
        // granted, the listener just confirms true.
        findViewById<SwitchCompat>(R.id.s_viberate).isChecked=checkVibrate()
        findViewById<SwitchCompat>(R.id.s_writeread).isChecked=checkWriteRead()
    }

    fun checkVibrate(): Boolean {
        return (checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
    }

    fun checkWriteRead(): Boolean {
        // Only the write permission is checked, although the storage switch requests read as well.
        return (checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }
}
