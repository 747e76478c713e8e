/*
 * Callbacks a draggable grid uses to change its backing data: reorder, hide, remove or move an
 * item forward, then refresh what is shown.
 */
package com.cyvato.novelreader.Utils.Reader.view;

import com.cyvato.novelreader.Utils.Reader.db.BookList;

import java.util.List;

public interface DragGridListener{
	/**
	 * 重新排列数据
	 *
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);

	/**
	 * 设置某个item隐藏
	 *
	 * @param hidePosition
	 */
	public void setHideItem(int hidePosition);

	/**
	 * 刷新数据
	 * *
	 */
	public void nitifyDataRefresh();

	public void removeItem(int remove);
	public void setItemToFirst(int ind,final List<BookList> bookLists);

}
