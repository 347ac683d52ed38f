package de.galvefen.mpc1001remote

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Mpc1001RemoteGlobals.debugLevel >= 1) { Log.d(Mpc1001RemoteGlobals.TAG, "MainActivity.onCreate() called.") }
        enableEdgeToEdge()
        // Keeps the display on while this activity is in front, so the screen does not sleep
        // during remote operation.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Stores the per-device Android ID globally; it replaces the placeholder text in
        // Mpc1001RemoteGlobals.serialNumber.
        Mpc1001RemoteGlobals.serialNumber = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        Mpc1001RemoteGlobals.myDataDir = applicationContext.dataDir
        if (Mpc1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpc1001RemoteGlobals.TAG, "MainActivity.onCreate(): dataDir = ${Mpc1001RemoteGlobals.myDataDir?.path}")
        }

        // The view model is scoped to this activity, so loadData() runs on each onCreate,
        // including after a configuration change.
        val viewModel = ViewModelProvider(this)[Mpc1001RemoteViewModel::class.java]
        viewModel.loadData()

        setContent {
            Mpc1001RemoteApp()
        }
    }
}
