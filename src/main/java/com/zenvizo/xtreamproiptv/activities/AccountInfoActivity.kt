/*
 * Builds the player API request from Credentials and reads user_info off the main thread. It then
 * posts exactly one text back to the UI thread: either the formatted account details or the
 * refusal message.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.iptv.app.database.Credentials
import com.p2p.redcinelite.R
import org.json.JSONObject
import java.net.URL
import java.text.DateFormat
import java.util.Date

// The stored account as the server's player API reports it.
class AccountInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)
        val info = findViewById<TextView>(R.id.tv_info)
        val url = Credentials.getServer() + "/player_api.php?" + Credentials.query()
        Thread {
            val text = try {
                val user = JSONObject(URL(url).readText()).getJSONObject("user_info")
                // Any auth value other than 1 counts as a refusal, including a missing one, which
                // optInt reads as 0. A refusal takes the same path as a network or parse failure.
                if (user.optInt("auth") != 1) throw IllegalStateException("auth " + user.optInt("auth"))
                // exp_date is in seconds and Date takes milliseconds, so 1700000000 becomes
                // 1700000000000.
                getString(
                    R.string.account, user.optString("username"), user.optString("status"),
                    DateFormat.getDateInstance().format(Date(user.optLong("exp_date") * 1000)),
                    user.optString("max_connections")
                )
            } catch (e: Exception) {
                // Every exception, whether from the network, the JSON or the auth check, ends in
                // this one message.
                getString(R.string.account_refused)
            }
            runOnUiThread { info.text = text }
        }.start()
    }
}
