/*
 * Binds one FreeBookBean to a book list row: the cover image, the name, an author line, the sort,
 * the intro, and a view that is shown or hidden by the bean's fullflag. setBookinfo and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings then snapshots and
 * clears those bits, reads each getter once and updates every bound view. The static inflate and
 * bind helpers accept only a root tagged for this layout.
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
import android.widget.TextView;

import com.cyvato.novelreader.BR;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.FreeBookBean;
import com.cyvato.novelreader.Utils.Reader.db.BookList;
import com.zhy.android.percent.support.PercentLinearLayout;

public class BookinfoLayoutBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Every view in this layout carries a binding expression, so none is looked up by id alone,
     * and mapBindings needs just 7 slots, indices 0 to 6.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final ImageView listImg;
    private FreeBookBean mBookinfo;
    /**
     * Bit 1 marks a new bean and bit 2 a full invalidate. Binding runs when dirtyFlags & 3 is
     * non-zero.
     */
    private long mDirtyFlags;
    private final PercentLinearLayout mboundView0;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    private final TextView mboundView6;

    public BookinfoLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.listImg = (ImageView) bindings[1];
        this.listImg.setTag(null);
        this.mboundView0 = (PercentLinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites pending bits with 2 so the next pass rebinds all views.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.bookinfo:
                setBookinfo((FreeBookBean) variable);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets bit 1 after storing the bean, then asks for a rebind. Several calls made before the
     * pass runs collapse into one binding of the latest bean.
     */
    public void setBookinfo(FreeBookBean Bookinfo) {
        this.mBookinfo = Bookinfo;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.bookinfo);
        super.requestRebind();
    }

    public FreeBookBean getBookinfo() {
        return this.mBookinfo;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String mboundView3AndroidStringBookinfoBooknameBookinfoAuthor = null;
        String bookinfoBookSort = null;
        String bookinfoObookname = null;
        boolean bookinfoFullflag = false;
        String bookinfoAuthor = null;
        String bookinfoIntro = null;
        // Snapshot and reset under the lock, so bits set during the pass trigger a later pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // This default is replaced inside the mask-3 block before the value is applied below.
        int bookinfoFullflagViewVISIBLEViewGONE = View.VISIBLE;
        FreeBookBean bookinfo = this.mBookinfo;
        String bookinfoPicUrl = null;
        if ((dirtyFlags & 3) != 0) {
            if (bookinfo != null) {
                bookinfoPicUrl = bookinfo.getPicUrl();
                bookinfoBookSort = bookinfo.getBookSort();
                bookinfoObookname = bookinfo.getObookname();
                bookinfoFullflag = bookinfo.isFullflag();
                bookinfoAuthor = bookinfo.getAuthor();
                bookinfoIntro = bookinfo.getIntro();
            }
            if ((dirtyFlags & 3) != 0) {
                if (bookinfoFullflag) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // View 5 shows only when fullflag is set, and a null bookinfo hides it.
            if (bookinfoFullflag) {
                bookinfoFullflagViewVISIBLEViewGONE = View.VISIBLE;
            } else {
                bookinfoFullflagViewVISIBLEViewGONE = View.GONE;
            }
            // Author line: the bookinfo_bookname string resource followed by the author value.
            mboundView3AndroidStringBookinfoBooknameBookinfoAuthor = this.mboundView3.getResources().getString(R.string.bookinfo_bookname) + bookinfoAuthor;
        }
        if ((dirtyFlags & 3) != 0) {
            BookList.loadIMage(this.listImg, bookinfoPicUrl);
            TextViewBindingAdapter.setText(this.mboundView2, bookinfoObookname);
            TextViewBindingAdapter.setText(this.mboundView3, mboundView3AndroidStringBookinfoBooknameBookinfoAuthor);
            // The sort value is shown without a resource label.
            TextViewBindingAdapter.setText(this.mboundView4, bookinfoBookSort);
            // Visibility is set directly on the view, while text goes through
            // TextViewBindingAdapter.setText.
            this.mboundView5.setVisibility(bookinfoFullflagViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.mboundView6, bookinfoIntro);
        }
    }

    public static BookinfoLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BookinfoLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.bookinfo_layout, root, attachToRoot, bindingComponent);
    }

    public static BookinfoLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BookinfoLayoutBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.bookinfo_layout, null, false), bindingComponent);
    }

    public static BookinfoLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BookinfoLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for bookinfo_layout is accepted; any other view throws, and the
        // message reports the tag that was found.
        if ("layout/bookinfo_layout_0".equals(view.getTag())) {
            return new BookinfoLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
