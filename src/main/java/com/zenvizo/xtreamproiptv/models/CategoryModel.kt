package com.zenvizo.xtreamproiptv.models

import java.io.Serializable

// A category of one stream type; categoryId "-1" stands for all categories of the type.
class CategoryModel : Serializable {
    var name: String = ""
    var categoryId: String = ""
    var type: String = ""
}
