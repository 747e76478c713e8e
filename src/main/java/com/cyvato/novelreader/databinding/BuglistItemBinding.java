/*
 * Keeps buglist_item in step with one purchase bean. setBugbean stores the bean, raises dirty
 * value 1 and requests a rebind, and invalidateAll raises value 2 the same way. When
 * executeBindings runs, it swaps the flags for 0 under the lock. If either flag was set, it reads
 * four strings from the bean and writes them to views 1 to 4, all null when no bean is set.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvato.novelreader.BR;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.Bean;

/**
 * Binds one purchase record (bugbean) to buglist_item: views 1–4 show book name, amount, date and
 * time.
 */
public class BuglistItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private Bean.bugBean mBugbean;
    /**
     * Dirty state: 1 for a new bugbean, 2 for a forced full refresh, 0 when the views match.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final TextView mboundView4;

    public BuglistItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with all bits set; invalidateAll at the end replaces that with 2, so the first
        // pass binds even with no bean.
        this.mDirtyFlags = -1;
        // Five slots: a LinearLayout in slot 0 and the four text views in slots 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        // Holding the lock keeps this write from racing executeBindings, which reads and clears
        // the same field.
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after any set
            // call.
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 3, bugbean, is accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.bugbean:
                setBugbean((Bean.bugBean) variable);
                return true;
            default:
                return false;
        }
    }

    public void setBugbean(Bean.bugBean Bugbean) {
        this.mBugbean = Bugbean;
        synchronized (this) {
            // |= leaves a queued 2 in place; with both pending, the flags read 3 and one pass
            // serves both.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.bugbean);
        super.requestRebind();
    }

    public Bean.bugBean getBugbean() {
        return this.mBugbean;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing in one locked step means a setBugbean arriving later starts a
            // fresh pass rather than being dropped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Bean.bugBean bugbean = this.mBugbean;
        String bugbeanBookName = null;
        String bugbeanPayAmtString = null;
        String bugbeanData = null;
        String bugbeanTime = null;
        // Both flags pass mask 3, so a new bean and a full refresh do the same work; with no bean,
        // each text view receives null.
        if ((dirtyFlags & 3) != 0) {
            if (bugbean != null) {
                bugbeanBookName = bugbean.getBookName();
                bugbeanPayAmtString = bugbean.getPayAmtString();
                bugbeanData = bugbean.getData();
                bugbeanTime = bugbean.getTime();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, bugbeanBookName);
            TextViewBindingAdapter.setText(this.mboundView2, bugbeanPayAmtString);
            TextViewBindingAdapter.setText(this.mboundView3, bugbeanData);
            TextViewBindingAdapter.setText(this.mboundView4, bugbeanTime);
        }
    }

    public static BuglistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static BuglistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.buglist_item, root, attachToRoot, bindingComponent);
    }

    public static BuglistItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static BuglistItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then handed to bind for the tag check.
        return bind(inflater.inflate(R.layout.buglist_item, null, false), bindingComponent);
    }

    public static BuglistItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static BuglistItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag test rejects views from other layouts before the constructor casts any of them.
        if ("layout/buglist_item_0".equals(view.getTag())) {
            return new BuglistItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
