package com.iptv.app.fragments

import com.p2p.redcinelite.R
import com.zenvizo.xtreamproiptv.models.CategoryModel

// The categories of one type, after an "All" entry that takes every category.
class CategoryFragment : OnlyCategoryFragment() {
    companion object {
        fun newInstance(type: String) = withType(CategoryFragment(), type)
    }

    override fun entries(loaded: List<CategoryModel>): List<CategoryModel> {
        val all = CategoryModel()
        all.name = getString(R.string.all)
        all.categoryId = "-1"
        all.type = type
        return listOf(all) + loaded
    }
}
