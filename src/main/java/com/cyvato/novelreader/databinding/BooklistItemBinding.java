/*
 * Keeps booklist_item in step with one BookList through a dirty-flag cycle. setBook stores the
 * book, raises flag value 1 and asks for a rebind. When the library later calls executeBindings,
 * it takes and clears the flags under the lock and, if any were set, passes the cover URL to
 * BookList.loadIMage and the name to the text view. invalidateAll raises value 2 the same way, so
 * a bind happens even before a book is set.
 */
package com.cyvato.novelreader.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvato.novelreader.BR;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.Reader.db.BookList;

/**
 * Binds one shelf book (book) to booklist_item: view 1 shows its cover, view 2 its name.
 */
public class BooklistItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private BookList mBook;
    /**
     * Value 1 means the book changed, value 2 means every view must be refreshed, and 0 means
     * nothing is pending.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final ImageView mboundView1;
    private final TextView mboundView2;

    public BooklistItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Every bit is set until invalidateAll below narrows the flags to 2, the value that forces
        // the first bind.
        this.mDirtyFlags = -1;
        // mapBindings collects the layout's three bound views into slots 0 to 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 1, book, is accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.book:
                setBook((BookList) variable);
                return true;
            default:
                // False tells the caller that this binding has no such variable.
                return false;
        }
    }

    public void setBook(BookList Book) {
        this.mBook = Book;
        synchronized (this) {
            // ORing keeps a queued full refresh (value 2) in place; with both pending, the flags
            // read 3.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.book);
        super.requestRebind();
    }

    public BookList getBook() {
        return this.mBook;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setter running meanwhile raises fresh flags
            // for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        BookList book = this.mBook;
        String bookImgUrl = null;
        String bookBookname = null;
        // Mask 3 matches either flag. With a null book, both values stay null, and the image
        // loader and text view receive null.
        if ((dirtyFlags & 3) != 0) {
            if (book != null) {
                bookImgUrl = book.getImgUrl();
                bookBookname = book.getBookname();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            BookList.loadIMage(this.mboundView1, bookImgUrl);
            TextViewBindingAdapter.setText(this.mboundView2, bookBookname);
        }
    }

    public static BooklistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BooklistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.booklist_item, root, attachToRoot, bindingComponent);
    }

    public static BooklistItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BooklistItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // With no parent, the layout is inflated detached and then checked and bound by bind.
        return bind(inflater.inflate(R.layout.booklist_item, null, false), bindingComponent);
    }

    public static BooklistItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BooklistItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other view throws, and the message
        // names its tag.
        if ("layout/booklist_item_0".equals(view.getTag())) {
            return new BooklistItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
