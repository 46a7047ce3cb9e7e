/*
 * Common base for the app's screens: each instance is registered in ActivityStackManager for its
 * whole life and runs NightModeManager.applyStoredMode before creation, with small helpers for
 * results and permissions.
 */
package net.elrenix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Base of the app's activities; each live one is listed in ActivityStackManager. */
open class BaseActivity : AppCompatActivity() {
    val activity: AppCompatActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so its effect is in place before the base class creates the
        // activity.
        net.elrenix.util.NightModeManager.applyStoredMode()
        super.onCreate(savedInstanceState)
        ActivityStackManager.getInstance().push(this)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, so a lookup does not return an activity that is being
        // torn down.
        ActivityStackManager.getInstance().remove(this)
        super.onDestroy()
    }

    protected fun startForResult(cls: Class<out Activity>, requestCode: Int) {
        startActivityForResult(Intent(this, cls), requestCode)
    }

    /** No loading indicator is shown by the base, so there is nothing to hide. */
    fun hideLoading() {}

    /** Asks for storage write access, on the UI thread, when it is not granted. */
    fun checkStoragePermission() {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; runOnUiThread lets callers on background threads use this.
            runOnUiThread { ActivityCompat.requestPermissions(this, arrayOf(permission), 0) }
        }
    }
}
