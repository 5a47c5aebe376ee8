/*
 * Binds a fixed list of setting items to list rows, each showing a title, a details text and an
 * icon chosen by position. The list is held by reference and never copied. When the owning
 * fragment edits an item's details in place and notifies this adapter, the next bind shows the new
 * text.
 */
package com.velmevan.smartfit.settings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velmevan.smartfit.R

/**
 * mValues is only read here, and its size sets the row count.
 */
class DeviceInfoAdapter(private val mValues: List<DeviceInfoFragment.SettingItem>) : RecyclerView.Adapter<DeviceInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_deviceinfo_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mTitleView.text = item.title
        holder.mContentView.text = item.details
        // The icon depends on the row position, not the item id. Rows 0, 1 and 2 get the device,
        // battery and firmware images, so the owner must build the list in that order.
        if(position==0){
            holder.mImageView.setBackgroundResource(0)
            holder.mImageView.setBackgroundResource(R.mipmap.dispositivo)
        }
        if(position==1){
            holder.mImageView.setBackgroundResource(0)
            holder.mImageView.setBackgroundResource(R.mipmap.batery)
        }
        if(position==2){
            holder.mImageView.setBackgroundResource(0)
            holder.mImageView.setBackgroundResource(R.mipmap.fireware)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTitleView: TextView = view.findViewById(R.id.textView_deviceinfoviewholder_title)
        val mContentView: TextView = view.findViewById(R.id.textView_deviceinfoviewholder_content)
        val mImageView: ImageView = view.findViewById(R.id.imagen)
    }
}
