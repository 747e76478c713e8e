/*
 * Common contract for dialogs: show them, check whether they are showing, and dismiss them.
 */
package com.cyvato.novelreader.Utils.Reader.dialog;

/**
 *所有Dialog的接口
 */

public interface BaseDialog {


    void show( );

    Boolean isShow();

    void dismiss();

}
