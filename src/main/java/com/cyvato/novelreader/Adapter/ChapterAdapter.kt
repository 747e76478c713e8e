/*
 * Builds the chapter catalogue rows. Each row shows a chapter name, a VIP tag when the chapter's
 * isVip is "1", and a green name for the chapter that the shared MyApplication instance records as
 * being read. Rows are recycled through a ViewHolder kept in the view's tag, so the id lookups run
 * once per row.
 */
package com.cyvato.novelreader.Adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.Bean
import java.util.ArrayList

class ChapterAdapter(val context: Context, val list: ArrayList<Bean.chapterbean>) : BaseAdapter() {

    val myapplication: MyApplication? = MyApplication.instance

    companion object {
        class ViewHolder {
            var chapterName: TextView? = null
            var isVipChapter: TextView? = null
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolder
        var view = convertView
        if (view == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context)
                    .inflate(R.layout.cataloguelistview_item, null, false)
            holder.isVipChapter = view!!.findViewById(R.id.catalogue_vip) as TextView?
            holder.chapterName = view.findViewById(R.id.catalogue_tv) as TextView?
            view.tag = holder
        } else {
            // The tag was set when this row was first inflated in the branch above.
            holder = view.tag as ViewHolder
        }

        holder.chapterName?.text = list[position].chapterName
        // Any other value, null included, hides the tag. Both branches set visibility because a
        // recycled row may still show the previous chapter's tag.
        if (list[position].isVip == "1")
            holder.isVipChapter?.visibility = View.VISIBLE
        else
            holder.isVipChapter?.visibility = View.GONE
        // Highlight the chapter currently being read
        val currentChapter = myapplication?.currReaderChapter
        // Every path sets the color for the same reason. With currReaderChapter at 3, row 3 turns
        // greenText and row 4 gets textcolor33; with no current chapter, every row gets
        // textcolor33.
        if ( currentChapter!= null) {
            if (currentChapter == position) {
                holder.chapterName?.setTextColor(ContextCompat.getColor(context, R.color.greenText))
            } else{
                holder.chapterName?.setTextColor(ContextCompat.getColor(context, R.color.textcolor33))
            }
        }else{
            holder.chapterName?.setTextColor(ContextCompat.getColor(context, R.color.textcolor33))
        }
        return view

    }

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = list.size

}
