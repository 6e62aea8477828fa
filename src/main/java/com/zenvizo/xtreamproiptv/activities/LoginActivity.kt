/*
 * Collects the server, username and password, stores them through Credentials and closes the
 * screen. The pending-restart flag is set so the dashboard beneath reloads for the new account.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.iptv.app.database.Credentials
import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.utils.AppState
import com.zenvizo.xtreamproiptv.utils.UiHelper

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Surrounding spaces and every trailing slash are stripped, so "srv//" becomes "srv".
            // This matters because request paths are appended after the server with a leading
            // slash.
            val server = findViewById<EditText>(R.id.et_server).text.toString().trim().trimEnd('/')
            val username = findViewById<EditText>(R.id.et_username).text.toString().trim()
            // The password is not trimmed, so any spaces in it are kept as typed.
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            // If any field is empty, a toast is shown, nothing is saved and the screen stays open.
            if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
                UiHelper.showToast(this, getString(R.string.fill_all))
            } else {
                Credentials.save(server, username, password)
                // The dashboard below recreates with the new account when it restarts.
                AppState.setRestartPending(true)
                finish()
            }
        }
    }
}
