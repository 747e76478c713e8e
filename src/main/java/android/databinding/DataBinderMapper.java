/*
 * Maps six layouts' resource ids and tags to their generated binding classes, and binding-variable
 * ids to their names. A tag is first turned into a layout id by getLayoutId, and that id then
 * selects the matching bind call in getDataBinder. A tag or id outside the six known layouts
 * yields 0 or null instead of throwing. Variable names come from a fixed array whose indexes match
 * the BR constants.
 */
package android.databinding;

import android.view.View;

import com.cyvato.novelreader.R;
import com.cyvato.novelreader.databinding.ActivityBookinfoHeaderBinding;
import com.cyvato.novelreader.databinding.BookinfoLayoutBinding;
import com.cyvato.novelreader.databinding.BooklistItemBinding;
import com.cyvato.novelreader.databinding.BuglistItemBinding;
import com.cyvato.novelreader.databinding.ClassItemBinding;
import com.cyvato.novelreader.databinding.RechargelistItemBinding;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;
    public DataBinderMapper() {
    }
    /**
     * Each case binds the already-inflated view with its own generated class and passes the
     * component through; an unlisted id falls through to return null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
            case  R.layout.activity_bookinfo_header:
                return ActivityBookinfoHeaderBinding.bind(view, bindingComponent);
            case  R.layout.bookinfo_layout:
                return BookinfoLayoutBinding.bind(view, bindingComponent);
            case  R.layout.booklist_item:
                return BooklistItemBinding.bind(view, bindingComponent);
            case  R.layout.buglist_item:
                return BuglistItemBinding.bind(view, bindingComponent);
            case  R.layout.class_item:
                return ClassItemBinding.bind(view, bindingComponent);
            case  R.layout.rechargelist_item:
                return RechargelistItemBinding.bind(view, bindingComponent);
        }
        return null;
    }
    /**
     * Returns null for every layout id, so this class never produces a binding from an array of
     * root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Switching on the hash keeps each case to one int comparison. The equals check inside a
        // case rejects any other string with the same hash, which breaks out to return 0.
        switch(tag.hashCode()) {
            case -998021922: {
                if(tag.equals("layout/bookinfo_layout_0")) {
                    return  R.layout.bookinfo_layout;
                }
                break;
            }
            case -34326185: {
                if(tag.equals("layout/booklist_item_0")) {
                    return  R.layout.booklist_item;
                }
                break;
            }
            case 1339259899: {
                if(tag.equals("layout/activity_bookinfo_header_0")) {
                    return  R.layout.activity_bookinfo_header;
                }
                break;
            }
            case 1536980336: {
                if(tag.equals("layout/class_item_0")) {
                    return  R.layout.class_item;
                }
                break;
            }
            case -2130457255: {
                if(tag.equals("layout/rechargelist_item_0")) {
                    return  R.layout.rechargelist_item;
                }
                break;
            }
            case -1267119274: {
                if(tag.equals("layout/buglist_item_0")) {
                    return  R.layout.buglist_item;
                }
                break;
            }
        }
        return 0;
    }
    String convertBrIdToString(int id) {
        // The bounds check stops out-of-range ids from throwing: id 2 gives "bookinfo", while -1
        // or 6 gives null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"book"
            ,"bookinfo"
            ,"bugbean"
            ,"classname"
            ,"recharge"};
    }
}
