/*
 * Lists strings as selectable rows in a RecyclerView and marks the row at index with blue text and
 * a visible check mark. Each row stores its position in its view tag at bind time, and one shared
 * click listener reads that tag back to report the tapped position to the constructor's
 * OnItemClickListener.
 */
package com.bd.phonedvr.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bd.phonedvr.databinding.BottomDialogMarkItemBinding

class MarkItemAdapter(private var list: List<String>, private var index: Int, private var onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<MarkItemAdapter.ViewHolder>() {

    class ViewHolder(val binding: BottomDialogMarkItemBinding) : RecyclerView.ViewHolder(binding.root)

    private val mOnClickListener = View.OnClickListener {
        val tag = it.tag
        /**
         * Checks that the tag is an Int and in range, so a view with no tag or a stale position
         * past the list end fires no callback.
         */
        if (tag is Int && tag > -1 && tag < list.size) {
            onItemClickListener.onItemClick(it, tag)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BottomDialogMarkItemBinding.inflate(LayoutInflater.from(parent.context))
        binding.root.setOnClickListener(mOnClickListener)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.root.tag = position
        holder.binding.nameLabel.text = list[position]
        if (position == index) {
            holder.binding.nameLabel.setTextColor(Color.parseColor("#2196F3"))
            holder.binding.mark.visibility = View.VISIBLE
        } else {
            holder.binding.nameLabel.setTextColor(Color.BLACK)
            holder.binding.mark.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }
}
