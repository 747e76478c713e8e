/*
 * Backs the shelf's drag grid with a list of BookList rows, which the grid reorders, hides or
 * deletes through the DragGridListener callbacks. getView fills each cell with a cover, a name and
 * a delete button that shows while DragGridView's delete mode is on. The cell at hidePosition is
 * left invisible but keeps its slot. Removing a book also deletes it from storage: the database
 * for a local book, the MyApplication shelf otherwise.
 */
package com.cyvato.novelreader.Utils.Reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.FreeBookBean;
import com.cyvato.novelreader.Utils.Reader.db.BookList;
import com.cyvato.novelreader.Utils.Reader.view.DragGridListener;
import com.cyvato.novelreader.Utils.Reader.view.DragGridView;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的书：本地书（数据库）和书架书（MyApplication.myBookShelf）
 */
public class ShelfAdapter extends BaseAdapter implements DragGridListener {
    private final Context context;
    private final List<BookList> bookLists;
    /**
     * -1 hides no cell; setHideItem changes it and redraws.
     */
    private int hidePosition = -1;

    public ShelfAdapter(Context context, List<BookList> bookLists) {
        this.context = context;
        this.bookLists = bookLists;
    }

    @Override
    public int getCount() {
        return bookLists.size();
    }

    @Override
    public Object getItem(int position) {
        return bookLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when items are reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reader_shelf_item, parent, false);
        }
        BookList book = bookLists.get(position);
        ImageView cover = convertView.findViewById(R.id.reader_shelf_cover);
        // Cells are recycled, so a book without a cover clears any image Glide loaded into this
        // cell for another book.
        if (book.getImgUrl() != null) {
            BookList.loadIMage(cover, book.getImgUrl());
        } else {
            Glide.clear(cover);
        }
        ((TextView) convertView.findViewById(R.id.reader_shelf_name)).setText(book.getBookname());
        View delete = convertView.findViewById(R.id.reader_shelf_delete);
        delete.setVisibility(DragGridView.getShowDeleteButton() ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind so that it removes the position this cell shows
        // now.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
            }
        });
        convertView.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // remove shifts later items left, then add inserts into the shortened list; for example,
        // [A,B,C] moving 0 to 2 gives [B,C] and then [B,C,A]. Nothing is redrawn here.
        bookLists.add(newPosition, bookLists.remove(oldPosition));
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.hidePosition = hidePosition;
        notifyDataSetChanged();
    }

    @Override
    public void nitifyDataRefresh() {
        notifyDataSetChanged();
    }

    //本地书从数据库删除，书架书从MyApplication的书架删除并保存
    @Override
    public void removeItem(int remove) {
        BookList book = bookLists.remove(remove);
        // A path marks a local book, and its database row is found by that path.
        if (book.getBookpath() != null) {
            DataSupport.deleteAll(BookList.class, "bookpath = ?", book.getBookpath());
        } else {
            MyApplication myApplication = MyApplication.Companion.getInstance();
            ArrayList<FreeBookBean> shelf = myApplication.getMyBookShelf();
            for (int i = 0; i < shelf.size(); i++) {
                // Shelf ids are ints and list ids are strings, so the int is turned into text to
                // compare; only the first match is removed.
                if (String.valueOf(shelf.get(i).getBookId()).equals(book.getBookid())) {
                    shelf.remove(i);
                    break;
                }
            }
            // Writes the changed shelf back through MyApplication.
            myApplication.setMyShelf(shelf);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setItemToFirst(int ind, final List<BookList> bookLists) {
        // Moves the item in the list passed in, which is this adapter's data only when the caller
        // passes that same list.
        bookLists.add(0, bookLists.remove(ind));
        notifyDataSetChanged();
    }
}
