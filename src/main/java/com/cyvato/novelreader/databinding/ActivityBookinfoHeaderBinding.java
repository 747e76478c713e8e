/*
 * Binds one FreeBookBean to the book-info header views: the cover image, the name, an author line,
 * a sort line, the intro and a second author line with a suffix. Setting the bean or invalidating
 * sets bits in mDirtyFlags and requests a rebind. The framework later calls executeBindings, which
 * snapshots and clears the flags, reads the bean's getters once and pushes the values into the
 * views. The static inflate and bind helpers create an instance from the layout and accept only a
 * root that carries this layout's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvato.novelreader.BR;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.FreeBookBean;
import com.cyvato.novelreader.Utils.Reader.db.BookList;

public class ActivityBookinfoHeaderBinding extends ViewDataBinding {
    /**
     * No other layouts are included, so mapBindings gets no include table.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression. Their indices, 7 to 10, follow the
     * expression-bound views 0 to 6.
     */
    private static final SparseIntArray sViewsWithIds;
    public final RelativeLayout addshelf;
    public final TextView addshelfTxt;
    private FreeBookBean mBookinfo;
    /**
     * Bit 1 means the bean changed and bit 2 means everything is stale. executeBindings acts when
     * either bit is set (mask 3). Access is guarded by synchronized(this).
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;
    private final TextView mboundView5;
    private final TextView mboundView6;
    public final LinearLayout bookinfoBiaoqianLayout;
    public final ImageView bookinfoHeaderBookpic;
    public final RelativeLayout freereader;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.freereader, 7);
        sViewsWithIds.put(R.id.addshelf, 8);
        sViewsWithIds.put(R.id.addshelf_txt, 9);
        sViewsWithIds.put(R.id.bookinfo_biaoqian_layout, 10);
    }

    public ActivityBookinfoHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits are set until invalidateAll below narrows them to 2, so hasPendingBindings
        // reports true from construction onward.
        this.mDirtyFlags = -1;
        // Walks the view tree, placing expression-bound views at their tag index and id-only views
        // at the index from sViewsWithIds. The count 11 is the highest index, 10, plus one.
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.addshelf = (RelativeLayout) bindings[8];
        this.addshelfTxt = (TextView) bindings[9];
        this.bookinfoBiaoqianLayout = (LinearLayout) bindings[10];
        this.bookinfoHeaderBookpic = (ImageView) bindings[1];
        // Clears the tag that mapBindings used to locate this view.
        this.bookinfoHeaderBookpic.setTag(null);
        this.freereader = (RelativeLayout) bindings[7];
        this.mboundView0 = (LinearLayout) bindings[0];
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
        // Stores this binding on the root so the framework can find it from the view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 2, which still passes the mask-3 test, so the next
     * executeBindings rewrites every view.
     */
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
     * Returns true only for BR.bookinfo; any other id is ignored and reported as false. A value of
     * the wrong type fails at the cast.
     */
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
     * Stores the bean before setting bit 1, so the rebind it requests reads the new bean. Example:
     * right after construction the flags are 2; this call makes them 3, and the next
     * executeBindings sees 3 & 3 and binds all views.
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

    /**
     * No observable fields are registered (the super constructor was given 0), so no field change
     * ever triggers a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String mboundView3AndroidStringBookinfoBooknameBookinfoAuthor = null;
        String bookinfoBookSort = null;
        String bookinfoObookname = null;
        String bookinfoAuthorMboundView6AndroidStringBookinfoOther = null;
        String mboundView4AndroidStringBookinfoSortnameBookinfoBookSort = null;
        String bookinfoAuthor = null;
        String bookinfoIntro = null;
        // Takes and clears the flags under the lock, so a setBookinfo that arrives while views are
        // being updated sets a fresh bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FreeBookBean bookinfo = this.mBookinfo;
        String bookinfoPicUrl = null;
        if ((dirtyFlags & 3) != 0) {
            // With a null bean every value stays null, yet the views are still written: the image
            // and text views 2 and 5 receive null.
            if (bookinfo != null) {
                bookinfoPicUrl = bookinfo.getPicUrl();
                bookinfoBookSort = bookinfo.getBookSort();
                bookinfoObookname = bookinfo.getObookname();
                bookinfoAuthor = bookinfo.getAuthor();
                bookinfoIntro = bookinfo.getIntro();
            }
            // Label text comes from string resources through the view's own Resources and is
            // joined with the bean value, for example the bookinfo_sortname string followed by the
            // sort.
            mboundView4AndroidStringBookinfoSortnameBookinfoBookSort = this.mboundView4.getResources().getString(R.string.bookinfo_sortname) + bookinfoBookSort;
            mboundView3AndroidStringBookinfoBooknameBookinfoAuthor = this.mboundView3.getResources().getString(R.string.bookinfo_bookname) + bookinfoAuthor;
            // Here the resource string is appended after the author rather than placed before it.
            bookinfoAuthorMboundView6AndroidStringBookinfoOther = bookinfoAuthor + this.mboundView6.getResources().getString(R.string.bookinfo_other);
        }
        if ((dirtyFlags & 3) != 0) {
            // The cover is loaded through BookList.loadIMage with the URL, which is null when no
            // bean is set.
            BookList.loadIMage(this.bookinfoHeaderBookpic, bookinfoPicUrl);
            TextViewBindingAdapter.setText(this.mboundView2, bookinfoObookname);
            TextViewBindingAdapter.setText(this.mboundView3, mboundView3AndroidStringBookinfoBooknameBookinfoAuthor);
            TextViewBindingAdapter.setText(this.mboundView4, mboundView4AndroidStringBookinfoSortnameBookinfoBookSort);
            TextViewBindingAdapter.setText(this.mboundView5, bookinfoIntro);
            TextViewBindingAdapter.setText(this.mboundView6, bookinfoAuthorMboundView6AndroidStringBookinfoOther);
        }
    }

    public static ActivityBookinfoHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBookinfoHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_bookinfo_header, root, attachToRoot, bindingComponent);
    }

    public static ActivityBookinfoHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBookinfoHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the detached root.
        return bind(inflater.inflate(R.layout.activity_bookinfo_header, null, false), bindingComponent);
    }

    public static ActivityBookinfoHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBookinfoHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        // The data binding layout processing writes this tag on the root of
        // activity_bookinfo_header, so a view from any other layout, or one without the tag, is
        // rejected.
        if ("layout/activity_bookinfo_header_0".equals(view.getTag())) {
            return new ActivityBookinfoHeaderBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
