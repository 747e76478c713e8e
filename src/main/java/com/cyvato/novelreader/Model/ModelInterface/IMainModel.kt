/*
 * Main-screen model; each tab action receives the IMain view.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.IMain

interface IMainModel {

    //书城
    fun bookStore(main: IMain)

    //书架
    fun bookShelf(main: IMain)

}
