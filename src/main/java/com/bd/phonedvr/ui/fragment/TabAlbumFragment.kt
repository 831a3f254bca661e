/*
 * Shows how many local files each album category holds and opens DvrListActivity on the tapped
 * category. Counts are recomputed from DvrManager's local lists on resume, when the fragment is
 * shown again, and on local-album events. The EventBus subscription lives with the view:
 * registered in onCreateView, dropped in onDestroyView.
 */
package com.bd.phonedvr.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.phonedvr.databinding.FragmentTabAlbumBinding
import com.bd.phonedvr.ui.DvrListActivity
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Album tab: the local album's video, event and photo rows with their file counts; a row opens
 * the local album on its page.
 */
class TabAlbumFragment : BaseFragment() {

    private var _binding: FragmentTabAlbumBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; updateCounts reads _binding so a late
     * event does nothing.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTabAlbumBinding.inflate(inflater, container, false)
        // Page order of DvrListActivity's local album: video, event, photo.
        binding.tabAlbumVideoLayout.setOnClickListener { goDvrListActivity(0) }
        binding.tabAlbumEventLayout.setOnClickListener { goDvrListActivity(1) }
        binding.tabAlbumPhotoLayout.setOnClickListener { goDvrListActivity(2) }
        EventBus.getDefault().register(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        updateCounts()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) updateCounts()
    }

    /** Local album changes (loaded, cleared, deleted) come as the DvrManager.LOCALS_* codes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(eventMsg: AbstractDvr.EventMessage) {
        // Any code numerically from LOCALS_LOAD_START to LOCALS_DELETE_ONE triggers a recount;
        // other codes are ignored.
        if (eventMsg.code in DvrManager.LOCALS_LOAD_START..DvrManager.LOCALS_DELETE_ONE) updateCounts()
    }

    private fun count(category: DvrFile.Category): Int {
        // Sums the sizes of every list in the category's map; an empty map counts 0.
        return DvrManager.getInstance().getLocalsList(category).values.sumOf { it.size }
    }

    private fun updateCounts() {
        val b = _binding ?: return
        b.tabAlbumVideoCount.text = count(DvrFile.Category.LOCAL_VIDEO).toString()
        b.tabAlbumEventCount.text = count(DvrFile.Category.LOCAL_EVENT).toString()
        b.tabAlbumPhotoCount.text = count(DvrFile.Category.LOCAL_PHOTO).toString()
    }

    private fun goDvrListActivity(index: Int) {
        val intent = Intent(activity, DvrListActivity::class.java)
        intent.putExtra("isLocal", true)
        // Every row sends isEvent as true; only index tells the pages apart.
        intent.putExtra("isEvent", true)
        // The cast assumes the host is a BaseActivity.
        intent.putExtra("index", index)
        (activity as BaseActivity).safeStartActivity(intent)
    }
}
