package com.zenvizo.xtreamproiptv.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.ProgressHelper

// Hides the progress dialog and hands the stream to a video player.
class StreamStartRunnable(private val model: StreamDataModel, private val activity: Activity) : Runnable {
    override fun run() {
        ProgressHelper.hide()
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(model.url), "video/*"))
    }
}
