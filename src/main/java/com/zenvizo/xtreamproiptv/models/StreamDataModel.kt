package com.zenvizo.xtreamproiptv.models

// One stream of the playlist; type is live, movie or series.
class StreamDataModel {
    var type: String = ""
    var name: String = ""
    var categoryId: String = ""
    var url: String = ""
}
