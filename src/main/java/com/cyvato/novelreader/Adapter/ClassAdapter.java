/*
 * Adapts a list to a RecyclerView in which every row inflates the same layout and gets a data
 * binding in its holder. The caller fills each row through the BindView callback, which receives
 * the holder's binding and position; the adapter itself never reads list items. A tap on a row
 * reads the text of its classitem_text view and passes it to the IStore given at construction.
 */
package com.cyvato.novelreader.Adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvato.novelreader.Fragment.FragmentInterface.IStore;
import com.cyvato.novelreader.R;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter<T1, T2 extends ViewDataBinding> extends RecyclerView.Adapter<ClassAdapter.BaseViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    @LayoutRes
    private int layout;
    private List<T1> list;
    private BindView<T2> bindView;
    private IStore store;

    public ClassAdapter(Context context, @LayoutRes int layout,IStore store) {
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.layout = layout;
        this.store=store;
        list=new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy and calls no notify method, so
     * getItemCount follows that list from now on.
     */
    public void initList(List<T1> list){
        this.list=list;

    }

    public void setOnBindViewHolder(BindView<T2> iBindView) {
        bindView = iBindView;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // setOnBindViewHolder must be called before the first row is bound, because bindView is
        // used without a null check. T2 must match the class generated for the layout, or a
        // ClassCastException follows once the callback uses it.
        bindView.onBindViewHolder((T2) holder.getBinding(), position);


    }


    @Override
    public int getItemCount() {
        return list.size();
    }



    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView=inflater.inflate(layout, parent, false);



        return new BaseViewHolder(itemView,store);
    }






    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private ViewDataBinding b;

        public BaseViewHolder(final View itemView,final IStore store) {
            super(itemView);
            b = DataBindingUtil.bind(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView view = itemView.findViewById(R.id.classitem_text);
                String name = (String) view.getText();
                store.clickClassName(name);

            }
        });
        }

        public ViewDataBinding getBinding() {

            return b;
        }
    }
    public interface BindView<T2> {
        void onBindViewHolder(T2 binding, int position);
    }





}
