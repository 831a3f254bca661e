/*
 * Inflates the main layout and switches tabs from the bottom navigation by adding, showing or
 * hiding fragments tagged with the menu item's id, in one transaction per switch.
 */
package com.bd.phonedvr

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bd.phonedvr.databinding.ActivityMainBinding
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.fragment.TabAlbumFragment
import com.bd.phonedvr.ui.fragment.TabDvrFragment
import com.bd.phonedvr.ui.fragment.TabMoreFragment

/**
 * The main screen: a bottom navigation over the DVR, Album and More tabs.
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.navView.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // After a recreation the fragment manager restores the tab fragments with their tags, so
        // the DVR tab is added only on a fresh start, which keeps a second copy from being made.
        if (savedInstanceState == null) {
            showTab(R.id.home_tab_dvr)
        }
    }

    /**
     * Any id other than album or more gives the DVR tab.
     */
    private fun newTab(itemId: Int): Fragment = when (itemId) {
        R.id.home_tab_album -> TabAlbumFragment()
        R.id.home_tab_more -> TabMoreFragment()
        else -> TabDvrFragment()
    }

    /**
     * Shows the tab's fragment (added on first use) and hides the others, so each tab keeps its
     * state while another is shown.
     */
    private fun showTab(itemId: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for (id in intArrayOf(R.id.home_tab_dvr, R.id.home_tab_album, R.id.home_tab_more)) {
            // Tags are the menu ids as strings, which is how a later switch finds the fragment it
            // added before.
            val fragment = fm.findFragmentByTag(id.toString())
            if (id == itemId) {
                if (fragment == null) {
                    transaction.add(R.id.nav_host_fragment_activity_main, newTab(id), id.toString())
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
        }
        transaction.commit()
    }
}
