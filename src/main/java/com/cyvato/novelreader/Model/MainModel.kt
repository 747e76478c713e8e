/*
 * Forwards each navigation request straight to the view's matching show method and keeps no state
 * of its own.
 */
package com.cyvato.novelreader.Model

import com.cyvato.novelreader.Model.ModelInterface.IMainModel
import com.cyvato.novelreader.View.ViewInterface.IMain

class MainModel : IMainModel {

    override fun bookStore(main: IMain) {
        main.showBookStore()
    }

    override fun bookShelf(main: IMain){
        main.showBookShelf()
    }

}
