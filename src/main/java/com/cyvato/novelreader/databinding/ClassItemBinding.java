/*
 * Keeps class_item in step with one class bean. setClassname stores it, raises dirty value 1 and
 * asks for a rebind, while invalidateAll raises value 2. executeBindings later swaps the flags for
 * 0 under the lock. When either flag is set, it sends the picture path to BookList.loadIMage for
 * view 1 and the sort name to classitemText. Unlike the other two views, classitemText is a public
 * field, so callers can reach the name view directly.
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
import com.cyvato.novelreader.Utils.Bean;
import com.cyvato.novelreader.Utils.Reader.db.BookList;

/**
 * Binds one class (classname) to class_item: view 1 shows its picture, view 2 (classitem_text)
 * its name.
 */
public class ClassItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView classitemText;
    private Bean.classbean mClassname;
    /**
     * 1 means classname changed, 2 means a full refresh is pending, 0 means there is nothing to
     * do.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final ImageView mboundView1;

    public ClassItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // Slot 2 becomes the public classitemText rather than a private mboundView field.
        this.classitemText = (TextView) bindings[2];
        this.classitemText.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The flags are replaced with 2, not ORed; a pending 1 is folded into the full
            // refresh, which does the same work.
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
     * Only variable id 4, classname, is accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.classname:
                setClassname((Bean.classbean) variable);
                return true;
            default:
                // Ids for other variables are refused with false.
                return false;
        }
    }

    public void setClassname(Bean.classbean Classname) {
        this.mClassname = Classname;
        synchronized (this) {
            // Marking is locked because executeBindings reads and zeroes the same long.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.classname);
        super.requestRebind();
    }

    public Bean.classbean getClassname() {
        return this.mClassname;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Swap under the lock so that a concurrent setClassname is seen by the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Bean.classbean classname = this.mClassname;
        String classnamePicsrc = null;
        String classnameSortname = null;
        // Mask 3 matches either flag; a null classname leaves both the picture path and the name
        // null before they reach the views.
        if ((dirtyFlags & 3) != 0) {
            if (classname != null) {
                classnamePicsrc = classname.getPicsrc();
                classnameSortname = classname.getSortname();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            BookList.loadIMage(this.mboundView1, classnamePicsrc);
            TextViewBindingAdapter.setText(this.classitemText, classnameSortname);
        }
    }

    public static ClassItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ClassItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil inflates and attaches as asked and creates this binding
        // itself.
        return DataBindingUtil.inflate(inflater, R.layout.class_item, root, attachToRoot, bindingComponent);
    }

    public static ClassItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ClassItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.class_item, null, false), bindingComponent);
    }

    public static ClassItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ClassItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Views from other layouts fail this tag check and throw instead of being bound.
        if ("layout/class_item_0".equals(view.getTag())) {
            return new ClassItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
