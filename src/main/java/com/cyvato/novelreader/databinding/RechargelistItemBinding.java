/*
 * Keeps rechargelist_item in step with one recharge bean. setRecharge saves it, raises dirty value
 * 1 and requests a rebind, and invalidateAll raises value 2. In executeBindings the flags are
 * swapped for 0 under the lock. When either flag was raised, the date string goes to view 1 and
 * the cash amount string to view 2, both null when no bean is set.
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
 * Binds one recharge record (recharge) to rechargelist_item: view 1 shows the date, view 2 the
 * amount.
 */
public class RechargelistItemBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private Bean.rechargeBean mRecharge;
    /**
     * 1 flags a new recharge, 2 a forced refresh, and 0 means no bind is pending.
     */
    private long mDirtyFlags;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;

    public RechargelistItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits start set; the invalidateAll call that ends the constructor leaves just 2.
        this.mDirtyFlags = -1;
        // Three slots: the LinearLayout at 0, the date view at 1 and the amount view at 2.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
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
        // Non-zero from creation, and after each set call, until executeBindings clears it.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Only variable id 5, recharge, is accepted.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.recharge:
                setRecharge((Bean.rechargeBean) variable);
                return true;
            default:
                // Any id but the recharge one is refused with false.
                return false;
        }
    }

    public void setRecharge(Bean.rechargeBean Recharge) {
        this.mRecharge = Recharge;
        synchronized (this) {
            // If a full refresh is already queued, ORing in 1 gives 3; either way, one pass
            // handles it.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.recharge);
        super.requestRebind();
    }

    public Bean.rechargeBean getRecharge() {
        return this.mRecharge;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and zeroing together keeps a setRecharge that lands mid-bind for the
            // following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Bean.rechargeBean recharge = this.mRecharge;
        String rechargeData = null;
        String rechargeCashAmtString = null;
        // Mask 3 covers both flags; the getters run only for a non-null bean.
        if ((dirtyFlags & 3) != 0) {
            if (recharge != null) {
                rechargeData = recharge.getData();
                rechargeCashAmtString = recharge.getCashAmtString();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, rechargeData);
            TextViewBindingAdapter.setText(this.mboundView2, rechargeCashAmtString);
        }
    }

    public static RechargelistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static RechargelistItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.rechargelist_item, root, attachToRoot, bindingComponent);
    }

    public static RechargelistItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static RechargelistItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and bound through bind.
        return bind(inflater.inflate(R.layout.rechargelist_item, null, false), bindingComponent);
    }

    public static RechargelistItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static RechargelistItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws a RuntimeException that quotes the tag.
        if ("layout/rechargelist_item_0".equals(view.getTag())) {
            return new RechargelistItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
