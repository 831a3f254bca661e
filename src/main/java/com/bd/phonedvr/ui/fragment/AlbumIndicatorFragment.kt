/*
 * Shows one category of recorder files in a three-column staggered grid, with a date header row
 * above each group, and lets the user open a file or toggle it into a selection. loadData reads a
 * map of group key to files from DvrManager, either the local list or the device's playback list.
 * It flattens that map into mData, newest key first, and hands the same list object to
 * DvrFileAdapter, so rows that refreshByDelete removes are also gone for loadThumbnail. The
 * selected files are stored in DvrManager for local categories and in its dvr for remote ones,
 * while the adapter's isSelect flag only decides whether checkboxes show and what a tap does. When
 * scrolling settles on a remote category, loadThumbnail asks the device for thumbnails of the
 * visible files that lack one.
 */
package com.bd.phonedvr.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.MyLog
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.FragmentAlbumIndicatorBinding
import com.bd.phonedvr.databinding.GroupAlbumIndicatorBinding
import com.bd.phonedvr.databinding.ItemAlbumIndicatorBinding
import com.bd.phonedvr.ui.DvrListActivity
import com.bd.phonedvr.ui.PlayImageActivity
import com.bd.phonedvr.ui.PlayVideoActivity
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.base.BaseFragment
import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.Collections

/**
 * category is fixed per instance; it picks which list loadData reads, where selection is stored
 * (local or device), whether thumbnails are fetched, and which empty-state image is shown.
 */
class AlbumIndicatorFragment(private val category: DvrFile.Category) : BaseFragment() {

    /**
     * Hands out the prebuilt fragment instances by position instead of creating new ones, so each
     * instance must appear at exactly one position and the list order is the tab order.
     */
    class Adapter(fragmentActivity: FragmentActivity, private val fragments: ArrayList<AlbumIndicatorFragment>) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount() = fragments.size

        override fun createFragment(position: Int) = fragments[position]
    }

    /**
     * Also sizes first and last, because the staggered layout manager writes one visible position
     * per span into those arrays.
     */
    private val SPAN_COUNT = 3

    private var _binding: FragmentAlbumIndicatorBinding? = null
    /**
     * Valid only from onCreateView until onDestroy; any access outside that window throws through
     * the !! operator.
     */
    private val binding: FragmentAlbumIndicatorBinding
        get() = _binding!!

    /**
     * Reused buffers for findFirst/LastVisibleItemPositions; a span with no visible row reports -1
     * in its slot.
     */
    private var first = IntArray(SPAN_COUNT)
    private var last = IntArray(SPAN_COUNT)
    /**
     * Flattened rows: a header DvrFile carrying the group key in datetime, then that group's
     * files. It stays null until a non-empty source map has been read.
     */
    private var mData: ArrayList<DvrFile>? = null

    /**
     * Smallest entry of a non-empty array, e.g. {6,4,7} gives 4; a size-one array skips the loop
     * because 1..0 is empty.
     */
    private fun getMin(arr: IntArray): Int {
        var min = arr[0]
        for (i in 1..arr.lastIndex) {
            if (min > arr[i]) {
                min = arr[i]
            }
        }
        return min
    }

    /**
     * Largest entry of a non-empty array, e.g. {15,16,14} gives 16.
     */
    private fun getMax(arr: IntArray): Int {
        var max = arr[0]
        for (i in 1..arr.lastIndex) {
            if (max < arr[i]) {
                max = arr[i]
            }
        }
        return max
    }

    /**
     * Grid adapter over the fragment's mData list; rows with category ALL are full-width date
     * headers and all other rows are file cells.
     */
    private class DvrFileAdapter(
        private var context: Context,
        private val category: DvrFile.Category,
        private var list: ArrayList<DvrFile>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        class ViewHolderItem(val binding: ItemAlbumIndicatorBinding) : RecyclerView.ViewHolder(binding.root)
        class ViewHolderGroup(val binding: GroupAlbumIndicatorBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * In select mode a tap toggles the file's selection; otherwise it opens an image viewer or
         * a video player, depending on the file's category.
         */
        private val mOnClickListener = View.OnClickListener {
            if (it.tag is Int) {
                val index = it.tag as Int
                // Removals rebind the rows after them, so the tag is the current index; it is still
                // checked against the list size before use.
                if (index > -1 && index < list.size) {
                    val item = list[index]
                    if (isSelect) {
                        // Local files keep their selection in DvrManager itself, device files in
                        // its dvr; onBindViewHolder reads the same store for the checkbox.
                        if (category.isLocal()) {
                            if (DvrManager.getInstance().hasSelect(item)) {
                                DvrManager.getInstance().removeSelect(item)
                            } else {
                                DvrManager.getInstance().insertSelect(item)
                            }
                        } else {
                            if (DvrManager.getInstance().dvr.hasSelect(item)) {
                                DvrManager.getInstance().dvr.removeSelect(item)
                            } else {
                                DvrManager.getInstance().dvr.insertSelect(item)
                            }
                        }
                        // Rebinds only this cell so its checkbox shows the new state.
                        this.notifyItemChanged(index)
                    } else {
                        // Photos open the viewer with every same-category row in list order, so
                        // the user can page through them. Example: list [H, P1, P2, H, P3] with P3
                        // tapped gives selectArray [P1, P2, P3] and selectIndex 2. Videos get only
                        // App.select.
                        if (item.category == DvrFile.Category.PHOTO || item.category == DvrFile.Category.LOCAL_PHOTO) {
                            // The context is the activity passed in by loadData; when it is not a
                            // BaseActivity, the tap opens nothing.
                            if (context is BaseActivity) {
                                App.select = item
                                App.selectArray.clear()

                                // categoryIndex counts only items of the clicked item's
                                // category, so selectIndex is the item's index inside selectArray,
                                // not its index in list, which also holds header rows.
                                var categoryIndex = 0
                                for (select in list) {
                                    if (select.category == item.category) {
                                        if (select == item) {
                                            App.selectIndex = categoryIndex
                                        }
                                        App.selectArray.add(select)
                                        ++categoryIndex
                                    }
                                }

                                (context as BaseActivity).safeStartActivity(Intent(context, PlayImageActivity::class.java))
                            }
                        } else {
                            if (context is BaseActivity) {
                                App.select = item
                                (context as BaseActivity).safeStartActivity(Intent(context, PlayVideoActivity::class.java))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Outside select mode a long press asks the activity to show its bottom tool view and
         * toggles this file, so the first pressed file starts out selected; inside select mode it
         * asks the activity to hide the tool view.
         */
        private val mOnLongClickListener = View.OnLongClickListener {
            if (it.tag is Int) {
                val index = it.tag as Int
                if (index > -1 && index < list.size) {
                    val item = list[index]
                    if (!isSelect) {
                        if (context is DvrListActivity) {
                            (context as DvrListActivity).showBottomToolView()
                        }

                        if (category.isLocal()) {
                            if (DvrManager.getInstance().hasSelect(item)) {
                                DvrManager.getInstance().removeSelect(item)
                            } else {
                                DvrManager.getInstance().insertSelect(item)
                            }
                        } else {
                            if (DvrManager.getInstance().dvr.hasSelect(item)) {
                                DvrManager.getInstance().dvr.removeSelect(item)
                            } else {
                                DvrManager.getInstance().dvr.insertSelect(item)
                            }
                        }

                        this.notifyItemChanged(index)
                    } else {
                        if (context is DvrListActivity) {
                            (context as DvrListActivity).hideBottomToolView()
                        }
                    }
                }
            }
            // Returning false leaves the long press unconsumed by this listener.
            false
        }

        /**
         * Read by both listeners and by onBindViewHolder; the fragment changes it only through
         * showBottomToolView and hideBottomToolView, which also redraw every row.
         */
        var isSelect = false

        /**
         * Rebinds every row; cells whose thumbnail tag is null or stale then load the newly set
         * thumbnailFilename, while cells already showing their image are skipped.
         */
        fun refreshByThumbnail(dvrFile: DvrFile) {
            this.notifyDataSetChanged()
        }

        /**
         * Clears the file from its selection store before removing it, so a later action on the
         * selection will not act on a file that is gone. If the file was the only one under its
         * header, the header row is removed as well. Example: [H1, A, H2, B] with B deleted gives
         * index 3, a header before it and nothing after it, so rows 3 and 2 go and two removals
         * are reported from 2, leaving [H1, A].
         */
        fun refreshByDelete(dvrFile: DvrFile) {
            if (dvrFile.category.isLocal()) {
                DvrManager.getInstance().removeSelect(dvrFile)
            } else {
                DvrManager.getInstance().dvr.removeSelect(dvrFile)
            }

            // A file that is not in this tab's list leaves the rows unchanged, though its
            // selection has still been cleared above.
            val indexValue = list.indexOf(dvrFile)
            if (indexValue != -1) {
                val prevIndex: Int
                val prev: DvrFile?
                if (indexValue - 1 > -1) {
                    prevIndex = indexValue - 1
                    prev = list[prevIndex]
                } else {
                    prevIndex = -1
                    prev = null
                }
                val next: DvrFile?
                if (indexValue + 1 < list.size) {
                    next = list[indexValue + 1]
                } else {
                    next = null
                }
                // A missing next row counts as a header, so the last file of the final group also
                // takes its header with it. When the file is at index 0, prev is null and only the
                // file is removed.
                if (prev?.category == DvrFile.Category.ALL && (next?.category ?: DvrFile.Category.ALL) == DvrFile.Category.ALL) {
                    // The higher index is removed first so prevIndex still points at the header
                    // when it is removed next.
                    list.removeAt(indexValue)
                    list.removeAt(prevIndex)

                    this.notifyItemRangeRemoved(prevIndex, 2)
                    // Rebinding every later row resets the position tags that the click listeners
                    // read.
                    this.notifyItemRangeChanged(prevIndex, list.size - prevIndex)
                } else {
                    list.removeAt(indexValue)

                    this.notifyItemRemoved(indexValue)
                    this.notifyItemRangeChanged(indexValue, list.size - indexValue)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 is a file cell sized App.cellWidth by App.cellHeight; any other type is
            // a date header that spans all columns.
            if (viewType == 0) {
                val binding = ItemAlbumIndicatorBinding.inflate(LayoutInflater.from(parent.context))
                val params = StaggeredGridLayoutManager.LayoutParams(App.cellWidth, App.cellHeight)
                binding.root.layoutParams = params
                // One pair of listeners serves all cells; they find the row through the root tag
                // that onBindViewHolder sets.
                binding.root.setOnClickListener(mOnClickListener)
                binding.root.setOnLongClickListener(mOnLongClickListener)
                return ViewHolderItem(binding)
            } else {
                val binding = GroupAlbumIndicatorBinding.inflate(LayoutInflater.from(parent.context))
                val params = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT)
                params.isFullSpan = true
                binding.root.layoutParams = params
                return ViewHolderGroup(binding)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == 0) {
                if (holder is ViewHolderItem) {
                    // The row position as of this bind; the removal paths rebind later rows so
                    // this tag stays current.
                    holder.binding.root.tag = position

                    val item = list[position]
                    // A non-zero position field shows the name in yellow, and zero shows it in
                    // white.
                    if (item.position != 0) {
                        holder.binding.nameLabel.setTextColor(ContextCompat.getColor(context, R.color.app_color_yellow))
                    } else {
                        holder.binding.nameLabel.setTextColor(ContextCompat.getColor(context, R.color.app_color_white))
                    }

                    // Names longer than one character are shown centred at the top. Shorter names
                    // are upper-cased, padded with spaces and aligned to the top-left.
                    if (item.displayName.length > 1) {
                        holder.binding.nameLabel.text = item.displayName

                        if (holder.binding.nameLabel.layoutParams is FrameLayout.LayoutParams) {
                            (holder.binding.nameLabel.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                        }
                    } else {
                        holder.binding.nameLabel.text = " ${item.displayName.uppercase()} "

                        if (holder.binding.nameLabel.layoutParams is FrameLayout.LayoutParams) {
                            (holder.binding.nameLabel.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.START or Gravity.TOP
                        }
                    }
                    holder.binding.timeLabel.text = item.displayTime

                    // The thumbnail tag records which row the image was loaded for. A recycled
                    // view whose tag already matches skips a reload and avoids flicker. Otherwise
                    // the pending Glide request is cleared first, so an old image cannot land in
                    // the reused view.
                    val tag = holder.binding.thumbnail.tag
                    if (tag == null || (tag as Int) != position) {
                        Glide.with(context).clear(holder.binding.thumbnail)

                        if (!TextUtils.isEmpty(item.thumbnailFilename)) {
                            holder.binding.thumbnail.tag = position
                            Glide.with(context).load(item.thumbnailFilename).into(holder.binding.thumbnail)
                        } else {
                            // A null tag makes the next bind try again, which is how a thumbnail
                            // downloaded later gets picked up.
                            holder.binding.thumbnail.tag = null
                            holder.binding.thumbnail.setImageResource(android.R.color.transparent)
                        }
                    }

                    // The checkbox shows only in select mode, and its checked state comes from the
                    // same store that the listeners toggle.
                    holder.binding.checkbox.visibility = if (isSelect) View.VISIBLE else View.GONE
                    if (isSelect) {
                        if (category.isLocal()) {
                            holder.binding.checkbox.isChecked = DvrManager.getInstance().hasSelect(item)
                        } else {
                            holder.binding.checkbox.isChecked = DvrManager.getInstance().dvr.hasSelect(item)
                        }
                    }

                    if (category.isLocal()) {
                        holder.binding.downloadTip.visibility = View.GONE
                    } else {
                        // Device files have percent reset to 0 on every bind, and downloadTip
                        // shows only when fileFilename is set.
                        item.percent = 0
                        holder.binding.downloadTip.visibility = if (TextUtils.isEmpty(item.fileFilename)) View.GONE else View.VISIBLE
                    }
                }
            } else {
                if (holder is ViewHolderGroup) {
                    val item = list[position]
                    holder.binding.groupLabel.text = item.datetime
                }
            }
        }

        /**
         * onCreateViewHolder depends on this split: -1 for header rows and 0 for file cells.
         */
        override fun getItemViewType(position: Int): Int {
            return if (list[position].category == DvrFile.Category.ALL) {
                -1
            } else {
                0
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Sets up the grid and the scroll listener only; the adapter is attached later, when onStart
     * calls loadData.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentAlbumIndicatorBinding.inflate(inflater, container, false)
        val view = binding.root

        val layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        // With no gap handling the layout does not move items to close gaps, so the scroll
        // listener clears span assignments on each state change to have them worked out again.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                (layoutManager as StaggeredGridLayoutManager).invalidateSpanAssignments()

                // Glide is paused while the list moves and resumed when it settles, and only then
                // are missing thumbnails requested.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Glide.with(recyclerView.context).resumeRequests() // 滚动完之后加载
                        loadThumbnail()
                    }
                    else -> {
                        Glide.with(recyclerView.context).pauseRequests() // 手指滑动的时候暂停加载
                    }
                }
            }

            // The framework also calls onScrolled with 0,0 after a layout pass, so this path
            // requests thumbnails for the first screen once the adapter is set, without any
            // scrolling.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.context).resumeRequests() // 滚动完之后加载
                    loadThumbnail()
                }
            }
        })

        // isImage picks the photo or the video empty-state image.
        if (category.isImage()) {
            binding.emptyIv.setImageResource(R.mipmap.empty_data_photo)
        } else {
            binding.emptyIv.setImageResource(R.mipmap.empty_data_video)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Data is built once per fragment instance; mData stays non-null afterwards, so later
        // onStart calls keep the first snapshot and hand it to a view made again.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        refreshAll()
    }

    override fun onDestroy() {
        super.onDestroy()

        // After this call, every method that touches binding throws.
        _binding = null
    }

    override fun toString(): String {
        // Shown in loadThumbnail's log line; the hex hash tells apart instances that share a
        // category.
        return javaClass.simpleName + " [" + category + "] {" + hashCode().toString(16) + "} "
    }

    fun loadData() {
        if (mData == null) {
            // A source that has not finished loading gives an empty map, which leaves mData null,
            // so a later onStart reads the source again.
            val listAll = if (category.isLocal()) {
                if (DvrManager.getInstance().isLocalsLoaded()) {
                    DvrManager.getInstance().getLocalsList(category)
                } else {
                    hashMapOf()
                }
            } else {
                if (DvrManager.getInstance().dvr.isPlaybackListLoaded()) {
                    (DvrManager.getInstance().dvr as AbstractDvr).getPlaybackList(category)
                } else {
                    hashMapOf()
                }
            }

            if (!listAll.isNullOrEmpty()) {
                val listAllKeys = arrayListOf<String>()
                for (key in listAll.keys) {
                    listAllKeys.add(key)
                }
                // Keys are ordered by reversed String comparison, e.g. keys "b", "a", "c" become
                // "c", "b", "a"; each group keeps its files in the source's order.
                listAllKeys.sortWith(Collections.reverseOrder())

                mData = arrayListOf()
                for (key in listAllKeys) {
                    listAll[key]?.let { files ->
                        val item = DvrFile()
                        // Only datetime is set on the header row; getItemViewType and the delete
                        // path treat rows of category ALL as headers.
                        item.datetime = key
                        mData?.add(item)
                        mData?.addAll(files)
                    }
                }

                if (!mData.isNullOrEmpty()) {
                    binding.emptyLayout.visibility = View.GONE
                    // requireActivity is passed as the adapter context; the click paths act only
                    // when it is a BaseActivity or a DvrListActivity.
                    binding.recyclerView.adapter = DvrFileAdapter(requireActivity(), category, mData!!)
                } else {
                    binding.emptyLayout.visibility = View.VISIBLE
                    (activity as DvrListActivity).hideLoading()
                }
            } else {
                binding.emptyLayout.visibility = View.VISIBLE
                (activity as DvrListActivity).hideLoading()
            }
        } else if (binding.recyclerView.adapter == null) {
            // The pager hands this fragment back with a new view: the kept rows go to it.
            binding.emptyLayout.visibility = if (mData!!.isEmpty()) View.VISIBLE else View.GONE
            binding.recyclerView.adapter = DvrFileAdapter(requireActivity(), category, mData!!)
        }
    }

    fun refreshAll() {
        // Called from onResume, so selection changes made while another screen was in front show
        // here; before loadData attaches an adapter it does nothing.
        val adapter = binding.recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }

    fun refreshByThumbnail(dvrFile: DvrFile) {
        if (binding.recyclerView.adapter is DvrFileAdapter) {
            (binding.recyclerView.adapter as DvrFileAdapter).refreshByThumbnail(dvrFile)
        }
    }

    /**
     * Since a header goes with the last file under it, the count reaches 0 only once every file in
     * the tab has been deleted, and then the empty layout is shown.
     */
    fun refreshByDelete(dvrFile: DvrFile) {
        if (binding.recyclerView.adapter is DvrFileAdapter) {
            (binding.recyclerView.adapter as DvrFileAdapter).refreshByDelete(dvrFile)
            if ((binding.recyclerView.adapter as DvrFileAdapter).itemCount == 0) {
                binding.emptyLayout.visibility = View.VISIBLE
            }
        }
    }

    fun hideBottomToolView() {
        // Acts only while the fragment is attached and an adapter exists; the flag check means an
        // unchanged mode causes no full redraw.
        if (isAdded) {
            if (binding.recyclerView.adapter is DvrFileAdapter) {
                if ((binding.recyclerView.adapter as DvrFileAdapter).isSelect) {
                    (binding.recyclerView.adapter as DvrFileAdapter).isSelect = false
                    (binding.recyclerView.adapter as DvrFileAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    fun showBottomToolView() {
        if (isAdded) {
            if (binding.recyclerView.adapter is DvrFileAdapter) {
                if (!(binding.recyclerView.adapter as DvrFileAdapter).isSelect) {
                    (binding.recyclerView.adapter as DvrFileAdapter).isSelect = true
                    (binding.recyclerView.adapter as DvrFileAdapter).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reflects the last visibility set by loadData or refreshByDelete, not a count of rows.
     */
    fun isEmptyData(): Boolean {
        return binding.emptyLayout.visibility == View.VISIBLE
    }

    private fun loadThumbnail() {
        MyLog.i("UI", "$this#loadThumbnail")
        // Only device categories fetch thumbnails; when the device reports a thumbnail download in
        // progress, no new request is made.
        if (!category.isLocal()) {
            if (mData == null) {
                return
            }
            if (mData!!.isEmpty()) {
                (activity as DvrListActivity).hideLoading()
                return
            }

            if (!DvrManager.getInstance().dvr.isDownloadThumbnail()) {
                val layoutManager = binding.recyclerView.layoutManager
                (layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(first)
                layoutManager.findLastVisibleItemPositions(last)
                // The range runs from the smallest first-visible position to the largest
                // last-visible position across spans, e.g. first {6,7,8} and last {15,16,14} cover
                // rows 6 to 16. A -1 in first makes min -1, so nothing is requested.
                val min: Int = getMin(first)
                val max: Int = getMax(last)
                if (min > -1 && max < mData!!.size) {
                    val list = arrayListOf<DvrFile>()
                    for (i in min..max) {
                        val item = mData!![i]
                        // Header rows and files that already have a thumbnail are skipped.
                        if (item.category != DvrFile.Category.ALL && TextUtils.isEmpty(item.thumbnailFilename)) {
                            list.add(item)
                        }
                        // The request is issued after every visited position with the files collected so far
                        if (list.isNotEmpty()) {
                            // Orders the collected files by DvrFile's reversed natural order
                            // before handing them to the device.
                            list.sortWith(Collections.reverseOrder())
                            DvrManager.getInstance().dvr.downloadThumbnail(list)
                        } else {
                            (activity as DvrListActivity).hideLoading()
                        }
                    }
                }
            }
        }
    }
}
