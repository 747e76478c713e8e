package com.cyvato.novelreader.Utils

import java.io.Serializable

/**
 * One book as the server lists it (store lists, search results, book info, the shelf); passed to
 * BookInfoActivity as an intent extra, hence Serializable.
 */
data class FreeBookBean(
    var picUrl: String,
    var keywords: String,
    var bookSort: String,
    var bookId: Int,
    var obookname: String,
    var intro: String,
    var author: String,
    var isFullflag: Boolean
) : Serializable
