/*
 * Declares a view that switches between showing the book shelf and the book store.
 */
package com.cyvato.novelreader.View.ViewInterface

interface IMain {
    fun showBookShelf()
    fun showBookStore()
}
