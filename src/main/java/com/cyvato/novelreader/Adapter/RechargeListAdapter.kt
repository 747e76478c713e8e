/*
 * Binds each Bean.rechargeBean to a rechargelist_item row through data binding, keeping one
 * binding per row view.
 */
package com.cyvato.novelreader.Adapter

import android.content.Context
import android.databinding.DataBindingUtil
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.databinding.RechargelistItemBinding
import java.util.ArrayList

class RechargeListAdapter(val context: Context, val list: ArrayList<Bean.rechargeBean>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a fresh row is inflated. A recycled row must carry the RechargelistItemBinding made
        // here, which getBinding returns so the row can be bound again.
        val databinding: RechargelistItemBinding = if (convertView == null) {

            DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.rechargelist_item, parent, false)
        } else DataBindingUtil.getBinding(convertView)

        databinding.setRecharge(list[position])

        return databinding.root
    }

    override fun getItem(position: Int): Any = list[position]

    /**
     * The id is just the position, so ids change whenever the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = list.size

}
