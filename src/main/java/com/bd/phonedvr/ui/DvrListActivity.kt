/*
 * Shows the photo and video album of either local files or files on the connected device, as one
 * ViewPager2 page per category with matching tabs. The intent extras decide which categories get
 * pages, and the parallel titles and fragments lists built in onCreate drive both the adapter and
 * the tab labels. The Select button turns a bottom action bar on and off. While it is on, the
 * selection lives in DvrManager for local files or in the current device for remote ones, and the
 * share, save, download and delete actions read that set. Long operations report back through the
 * onDvrStatus, onLoadPlaybackList, onDownloadThumbnail, onDeleteFile and onLocalsCallback
 * overrides, which refresh only the fragment on the visible page.
 */
package com.bd.phonedvr.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.DvrStatus
import com.bd.dvrkit.EEDvr
import com.bd.dvrkit.Mylib
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityDvrListBinding
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.bd.phonedvr.ui.fragment.AlbumIndicatorFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener

import java.io.File
import java.util.Collections

import org.greenrobot.eventbus.EventBus

/**
 * An album screen whose behaviour depends on the isLocal and isEvent extras: local mode offers
 * share, save and delete, remote mode offers download and delete and loads the device playback
 * list on creation.
 */
class DvrListActivity : BaseDvrActivity() {

    /**
     * Holds the last confirmation dialog, so a new save or delete prompt is not stacked on one
     * that is still showing.
     */
    private var mDialog: MessageDialog? = null
    /**
     * True when browsing files on the phone, false when browsing the device; read once from the
     * intent and used by every action to choose between the DvrManager selection and the device
     * selection.
     */
    private var isLocal: Boolean = true
    private var isEvent: Boolean = true
    /**
     * Tab titles and page fragments are parallel lists: the tab at position pos is labelled
     * titles[pos] and shows fragments[pos], so both must be added in the same order and number.
     */
    private var titles = ArrayList<String>()
    private var fragments = ArrayList<AlbumIndicatorFragment>()
    private lateinit var binding: ActivityDvrListBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isLocal = intent.getBooleanExtra("isLocal", true)
        isEvent = intent.getBooleanExtra("isEvent", true)
        // Page to open first, taken from the "index" extra and defaulting to 0.
        var index = intent.getIntExtra("index", 0)

        binding = ActivityDvrListBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)

        binding.toolBar.setNavigationOnClickListener { finish() }
        binding.toolBarTitle.setText(if (isLocal) R.string.local_album_title else R.string.dvr_album_title)

        val metrics = resources.displayMetrics
        // Cell size is about a third of the shorter screen side, in integer math: a 1080 px short
        // side gives 1080 * 98 / 300 = 352 px wide and 352 * 3 / 4 = 264 px high (a 4:3 cell).
        App.cellWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 98 / 300
        App.cellHeight = App.cellWidth * 3 / 4

        if (isLocal) {
            run {
                // Local mode: with events there are three tabs (video, event, photo), without them
                // there are two (video, photo).
                if (isEvent) {
                    titles.add(getString(R.string.title_album_video))
                    titles.add(getString(R.string.title_album_event))
                    titles.add(getString(R.string.title_album_photo))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.LOCAL_VIDEO))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.LOCAL_EVENT))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.LOCAL_PHOTO))
                } else {
                    titles.add(getString(R.string.title_album_video))
                    titles.add(getString(R.string.title_album_photo))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.LOCAL_VIDEO))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.LOCAL_PHOTO))
                }
            }
        } else {
            if (isEvent) {
                // Remote mode with events adds a timelapse tab only when the current device is an
                // EEDvr, giving four tabs; other devices get three.
                if (DvrManager.getInstance().getDvr() is EEDvr) {
                    titles.add(getString(R.string.title_album_video))
                    titles.add(getString(R.string.title_album_event))
                    titles.add(getString(R.string.title_album_timelapse))
                    titles.add(getString(R.string.title_album_photo))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.VIDEO))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.EVENT))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.TIMELAPSE))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.PHOTO))
                } else {
                    titles.add(getString(R.string.title_album_video))
                    titles.add(getString(R.string.title_album_event))
                    titles.add(getString(R.string.title_album_photo))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.VIDEO))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.EVENT))
                    fragments.add(AlbumIndicatorFragment(DvrFile.Category.PHOTO))
                }
            } else {
                titles.add(getString(R.string.title_album_video))
                titles.add(getString(R.string.title_album_photo))
                fragments.add(AlbumIndicatorFragment(DvrFile.Category.VIDEO))
                fragments.add(AlbumIndicatorFragment(DvrFile.Category.PHOTO))
            }
            // Only remote mode shows the tip line, whose trailing text is made a link that opens
            // the local album.
            val local = getString(R.string.local_album_title)

            val text = getString(R.string.album_title_tip)
            val spannableString = SpannableString(text)
            // The size, bold and click spans all cover the last local.length characters, so
            // album_title_tip must end with the local_album_title text for the link to land on the
            // right words.
            spannableString.setSpan(
                AbsoluteSizeSpan(13, true),
                text.length - local.length,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                text.length - local.length,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Opens a new instance of this screen in local mode with events, on the
                        // first page.
                        goDvrListActivity(0)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Gives the link its fixed colour. The paint's own link colour and
                        // underline are not applied because super is not called.
                        ds.color = Color.parseColor("#ED4852")
                    }
                },
                text.length - local.length,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            binding.tipTv.visibility = View.VISIBLE
            binding.tipTv.movementMethod = LinkMovementMethod.getInstance()
            binding.tipTv.text = spannableString
        }

        // The adapter receives the fragment list built above, so the page order matches the tab
        // titles.
        val adapter = AlbumIndicatorFragment.Adapter(this, fragments)
        binding.viewPager2.adapter = adapter
        TabLayoutMediator(binding.tabLayout, binding.viewPager2) { tab, pos ->
            tab.text = titles.get(pos)
        }.attach()
        // The start page is set before the page callback is registered, so this first jump does
        // not call hideBottomToolView.
        binding.viewPager2.setCurrentItem(index)
        binding.viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Switching pages leaves selection mode, which also clears the selection, so an
                // action never applies to files chosen on another page.
                hideBottomToolView()
            }
        })

        binding.tipTv.setOnClickListener { v -> }
        binding.barBtn.setOnClickListener { v -> barButtonItemSelect() }
        binding.downloadBtn.setOnClickListener { v -> onClickDownload() }
        binding.shareBtn.setOnClickListener { v -> onClickShare() }
        binding.saveBtn.setOnClickListener { v -> onClickSave() }
        binding.deleteBtn.setOnClickListener { v -> onClickDelete() }

        // Registered here and unregistered in onDestroy, so this instance gets bus events only
        // while it exists.
        EventBus.getDefault().register(this)

        if (isLocal == false) {
            // Requests the device file list. Progress and the result come back through
            // onLoadPlaybackList.
            DvrManager.getInstance().getDvr().loadPlaybackList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops whatever selection this screen built. In remote mode it also tells the device to
        // leave the playback list that onCreate loaded.
        if (isLocal) {
            DvrManager.getInstance().clearSelect()
        } else {
            DvrManager.getInstance().getDvr().clearSelect()
            DvrManager.getInstance().getDvr().exitPlaybackList()
        }
    }

    /**
     * Builds an intent for this same activity with local mode and events on and the given start
     * page.
     */
    private fun goDvrListActivity(index: Int) {
        val intent = Intent(this, DvrListActivity::class.java)
        intent.putExtra("isLocal", true)
        intent.putExtra("isEvent", true)
        intent.putExtra("index", index)
        safeStartActivity(intent)
    }

    private fun barButtonItemSelect() {
        // A visible bottom bar means selection mode is on, and the button switches it off.
        if (View.VISIBLE == binding.bottomView.visibility) {
            hideBottomToolView()
        } else {
            // Turning selection mode on can be a no-op: showBottomToolView refuses when the
            // current page has no data.
            showBottomToolView()
        }
    }

    fun hideBottomToolView() {
        // Works only while the bar is visible, so it can be called on every page change without
        // side effects.
        if (View.VISIBLE == binding.bottomView.visibility) {
            binding.barBtn.setText(R.string.app_common_select)
            binding.bottomView.visibility = View.GONE
            binding.downloadBtn.visibility = View.GONE
            binding.shareBtn.visibility = View.GONE
            binding.saveBtn.visibility = View.GONE
            binding.deleteBtn.visibility = View.GONE

            // Clears the selection from the same source the actions read: DvrManager for local
            // files, the device for remote ones.
            if (isLocal) {
                DvrManager.getInstance().clearSelect()
            } else {
                DvrManager.getInstance().getDvr().clearSelect()
            }

            // Every fragment is told, not just the current one, because the selection was just
            // cleared for all pages.
            for (i in 0..< fragments.size) {
                fragments.get(i)?.hideBottomToolView()
            }
        }
    }

    fun showBottomToolView() {
        val pos = binding.viewPager2.getCurrentItem()
        // An empty page never enters selection mode, so the actions always start from a page that
        // has files.
        if (fragments.get(pos).isEmptyData()) {
            return
        }
        if (View.VISIBLE != binding.bottomView.visibility) {
            binding.barBtn.setText(R.string.app_common_cancel)
            binding.bottomView.visibility = View.VISIBLE
            // Local mode offers share, save and delete. Remote mode offers download and delete and
            // starts from an empty device selection.
            if (isLocal) {
                binding.downloadBtn.visibility = View.GONE
                binding.shareBtn.visibility = View.VISIBLE
                binding.saveBtn.visibility = View.VISIBLE
                binding.deleteBtn.visibility = View.VISIBLE
            } else {
                binding.downloadBtn.visibility = View.VISIBLE
                binding.shareBtn.visibility = View.GONE
                binding.saveBtn.visibility = View.GONE
                binding.deleteBtn.visibility = View.VISIBLE

                DvrManager.getInstance().getDvr().clearSelect()
            }
            // Only the visible fragment enters selection mode; hideBottomToolView later resets
            // them all.
            fragments.get(pos)?.showBottomToolView();
        }
    }

    private fun onClickDownload() {
        if (!isLocal) {

            // Remote-only. The device selection is copied into a list before hideBottomToolView
            // runs, because that call clears the selection.
            val set: MutableSet<DvrFile> = DvrManager.getInstance().getDvr().getSelect()
            if (set.isEmpty()) {
                toast(Gravity.CENTER, R.string.not_selected)
                return
            }

            val array = ArrayList<DvrFile>()
            val iter: Iterator<DvrFile> = set.iterator()
            while (iter.hasNext()) {
                array.add(iter.next());
            }
            // Sorted in descending order by DvrFile's natural ordering, so downloads are queued
            // from the highest-ordered file down.
            Collections.sort(array, Collections.reverseOrder())

            hideBottomToolView()

            // App.selectArray hands the list to DownloadFileActivity. It is cleared first so files
            // from an earlier download do not carry over.
            App.selectArray.clear()
            App.selectArray.addAll(array)

            safeStartActivity(Intent(this, DownloadFileActivity::class.java))
        }
    }

    private fun exeShare() {
        // Sharing takes exactly one selected local file: none gives a "not selected" toast, more
        // than one gives a "one file only" toast.
        val set: MutableSet<DvrFile> = DvrManager.getInstance().getSelect()
        if (set.isEmpty()) {
            toast(Gravity.CENTER, R.string.not_selected)
            return
        }
        if (set.size != 1) {
            toast(Gravity.CENTER, R.string.only_one_file_can_be_shared)
            return
        }

        // The single file passes through App.select and is cleared right after, so the shared
        // global holds null again once this method continues.
        val iter: Iterator<DvrFile> = set.iterator()
        if (iter.hasNext()) {
            App.select = iter.next();
        }

        var dvrFile: DvrFile = App.select
        App.select = null

        // JPG and MP4 files are shared directly from their path. AVI, MOV and TS files are shared
        // as an MP4 copy. Any other type does nothing.
        if (dvrFile.isJpg()) {
            var file: File = File(dvrFile.fileFilename)
            var intent: Intent = App.shareImageIntent(this, file)
            safeStartActivity(intent)
        } else if (dvrFile.isMp4()) {
            var file: File = File(dvrFile.fileFilename)
            var intent: Intent = App.shareVideoIntent(this, file)
            safeStartActivity(intent)
        } else {
            if (dvrFile.isAvi() || dvrFile.isMov() || dvrFile.isTs()) {
                var exportMp4File: File = AbstractDvr.getExportMp4File(dvrFile);
                // A non-empty MP4 copy from an earlier export is reused. A missing or zero-length
                // one is made again with Mylib.export before sharing.
                if (exportMp4File.exists() && exportMp4File.length() > 0) {
                    var intent: Intent = App.shareVideoIntent(this, exportMp4File)
                    safeStartActivity(intent)
                } else {
                    Mylib.export(
                        dvrFile.fileFilename,
                        exportMp4File.getAbsolutePath(),
                        object: Mylib.Callback {
                            override fun onStart(isProgress: Boolean) {
                                // Each export callback posts its UI work with runOnUiThread.
                                // onStart picks a progress bar when the export reports progress
                                // and a plain loading spinner when it does not.
                                runOnUiThread(Runnable {
                                    if (isProgress) {
                                        showProgress()
                                    } else {
                                        showLoading()
                                    }
                                })
                            }

                            override fun onSuccess() {
                                runOnUiThread(Runnable {
                                    // Both indicators are hidden because onStart may have shown
                                    // either one. The share starts only after the copy exists.
                                    hideProgress()
                                    hideLoading()
                                    var intent: Intent = App.shareVideoIntent(baseContext, exportMp4File)
                                    safeStartActivity(intent)
                                })
                            }

                            override fun onFailed() {
                                runOnUiThread(Runnable {
                                    // On failure the indicators are hidden and nothing is shared;
                                    // no message is shown.
                                    hideProgress()
                                    hideLoading()
                                })
                            }

                            override fun onProgress(current: Int, total: Int) {
                                runOnUiThread(Runnable { updateProgress(current, total) })
                            }
                        },
                    )
                }
            }
        }
    }

    /**
     * Share is local-only, matching showBottomToolView, which shows the share button only in local
     * mode.
     */
    private fun onClickShare() {
        if (isLocal) {
            exeShare()
        }
    }

    /**
     * Runs after the save prompt is confirmed. It re-reads the selection and repeats the one-file
     * checks, since the selection can change while the dialog is open.
     */
    private fun exeSave() {
        val set: MutableSet<DvrFile> = DvrManager.getInstance().getSelect()
        if (set.isEmpty()) {
            toast(Gravity.CENTER, R.string.not_selected)
            return
        }
        if (set.size != 1) {
            toast(Gravity.CENTER, R.string.only_one_file_can_be_saved)
            return
        }

        val iter: Iterator<DvrFile> = set.iterator()
        if (iter.hasNext()) {
            App.select = iter.next();
        }

        var dvrFile: DvrFile = App.select
        App.select = null

        if (dvrFile.isJpg()) {
            // The target name joins displayName and datetime with an underscore. A file "clip"
            // with datetime "001" becomes clip_001.jpg, and clip_001.mp4 for any non-JPG file,
            // whatever its source format.
            var dstFile: File = App.getSavePicturesFile("${dvrFile.displayName}_${dvrFile.datetime}.jpg")
            // A non-empty file with that name counts as already saved and is not written again.
            if (dstFile.exists() && dstFile.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
            } else {
                App.saveImage(this, File(dvrFile.fileFilename), dstFile)
                toast(Gravity.CENTER, R.string.app_save_success)
            }
        } else {
            var dstFile: File = App.getSaveMoviesFile("${dvrFile.displayName}_${dvrFile.datetime}.mp4")
            if (dstFile.exists() && dstFile.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
            } else {
                // MP4 files are copied on a new thread. The loading spinner is posted before the
                // copy and the success toast after it.
                if (dvrFile.isMp4()) {
                    Thread() {
                        runOnUiThread {
                            showLoading()
                        }
                        App.saveVideo(this, File(dvrFile.fileFilename), dstFile)
                        runOnUiThread {
                            hideLoading()
                            toast(Gravity.CENTER, R.string.app_save_success)
                        }
                    }.start()
                } else {
                    // AVI, MOV and TS files are saved from their MP4 copy. An existing non-empty
                    // copy is copied on a background thread; otherwise the file is exported first.
                    if (dvrFile.isAvi() || dvrFile.isMov() || dvrFile.isTs()) {
                        var exportMp4File: File = AbstractDvr.getExportMp4File(dvrFile);
                        if (exportMp4File.exists() && exportMp4File.length() > 0) {
                            Thread() {
                                runOnUiThread {
                                    showLoading()
                                }
                                App.saveVideo(this, exportMp4File, dstFile)
                                runOnUiThread {
                                    hideLoading()
                                    toast(Gravity.CENTER, R.string.app_save_success)
                                }
                            }.start()
                        } else {
                            Mylib.export(
                                dvrFile.fileFilename,
                                exportMp4File.getAbsolutePath(),
                                object: Mylib.Callback {
                                    override fun onStart(isProgress: Boolean) {
                                        runOnUiThread(Runnable {
                                            if (isProgress) {
                                                showProgress()
                                            } else {
                                                showLoading()
                                            }
                                        })
                                    }

                                    override fun onSuccess() {
                                        // The copy to the movies folder runs in the export's
                                        // success callback before anything is posted to the UI
                                        // thread. The indicators are hidden and the toast shown
                                        // only after it.
                                        App.saveVideo(this@DvrListActivity, exportMp4File, dstFile)
                                        runOnUiThread(Runnable {
                                            hideProgress()
                                            hideLoading()
                                            toast(Gravity.CENTER, R.string.app_save_success)
                                        })
                                    }

                                    override fun onFailed() {
                                        runOnUiThread(Runnable {
                                            hideProgress()
                                            hideLoading()
                                        })
                                    }

                                    override fun onProgress(current: Int, total: Int) {
                                        runOnUiThread(Runnable { updateProgress(current, total) })
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Save is local-only. Before asking for confirmation it runs the same checks as exeSave, so an
     * empty, multiple or already-saved selection never opens the dialog.
     */
    private fun onClickSave() {
        if (!isLocal) {
            return
        }

        val set: MutableSet<DvrFile> = DvrManager.getInstance().getSelect()
        if (set.isEmpty()) {
            toast(Gravity.CENTER, R.string.not_selected)
            return
        }
        if (set.size != 1) {
            toast(Gravity.CENTER, R.string.only_one_file_can_be_saved)
            return
        }

        val iter: Iterator<DvrFile> = set.iterator()
        if (iter.hasNext()) {
            App.select = iter.next();
        }

        var dvrFile: DvrFile = App.select
        App.select = null

        var dest: File
        if (dvrFile.isJpg()) {
            dest = App.getSavePicturesFile("${dvrFile.displayName}_${dvrFile.datetime}.jpg")
            if (dest.exists() && dest.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
                return
            }
            // No new prompt is opened while the previous save or delete dialog is still showing.
            if (mDialog?.isShow() == true) {
                return
            }
        } else {
            dest = App.getSaveMoviesFile("${dvrFile.displayName}_${dvrFile.datetime}.mp4")
            if (dest.exists() && dest.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
                return
            }
            if (mDialog?.isShow() == true) {
                return
            }
        }

        // Confirming runs exeSave. Both buttons return false, which lets DialogX close the dialog
        // after the click.
        mDialog = MessageDialog.build()
            .setTheme(DialogX.THEME.LIGHT)
            .setTitle(R.string.confirm_save_file)
            .setCancelable(true)
            .setOkButton(
                R.string.app_common_confirm,
                object : OnDialogButtonClickListener<MessageDialog?> {
                    override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                        exeSave()
                        return false
                    }
                }
            )
            .setCancelButton(
                R.string.app_common_think_again,
                object : OnDialogButtonClickListener<MessageDialog?> {
                    override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                        return false
                    }
                }
            )
            .show()
    }

    /**
     * Delete asks for confirmation in both modes. Local files are removed through DvrManager,
     * remote ones through the device, and progress arrives at onLocalsCallback or onDeleteFile
     * respectively.
     */
    private fun onClickDelete() {
        if (isLocal) {
            val set: MutableSet<DvrFile> = DvrManager.getInstance().getSelect()
            if (set.isEmpty()) {
                toast(Gravity.CENTER, R.string.not_selected)
                return
            }
            if (mDialog?.isShow() == true) {
                return
            }

            mDialog = MessageDialog.build()
                .setTheme(DialogX.THEME.LIGHT)
                .setTitle(R.string.confirm_delete_file)
                .setCancelable(true)
                .setOkButton(
                    R.string.app_common_confirm,
                    object : OnDialogButtonClickListener<MessageDialog?> {
                        override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                            // The selection is read again when OK is pressed, and nothing is
                            // deleted if it became empty while the dialog was open.
                            val set: MutableSet<DvrFile> = DvrManager.getInstance().getSelect()
                            if (!set.isEmpty()) {
                                val list = ArrayList<DvrFile>()
                                val iter: Iterator<DvrFile> = set.iterator()
                                while (iter.hasNext()) {
                                    list.add(iter.next())
                                }
                                // Like downloads, deletions are passed in descending order of
                                // DvrFile's natural ordering.
                                Collections.sort(list, Collections.reverseOrder())
                                DvrManager.getInstance().runDeleteLocals(list)
                            }
                            return false
                        }
                    }
                )
                .setCancelButton(
                    R.string.app_common_think_again,
                    object : OnDialogButtonClickListener<MessageDialog?> {
                        override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                            return false
                        }
                    }
                )
                .show()
        } else {
            val set: MutableSet<DvrFile> = DvrManager.getInstance().getDvr().getSelect()
            if (set.isEmpty()) {
                toast(Gravity.CENTER, R.string.not_selected)
                return
            }
            if (mDialog?.isShow() == true) {
                return
            }

            mDialog = MessageDialog.build()
                .setTheme(DialogX.THEME.LIGHT)
                .setTitle(R.string.confirm_delete_file)
                .setCancelable(true)
                .setOkButton(
                    R.string.app_common_confirm,
                    object : OnDialogButtonClickListener<MessageDialog?> {
                        override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                            // Remote branch of the same flow: the device selection is re-read,
                            // copied, sorted in descending order and handed to the device's
                            // deleteFile.
                            val set: MutableSet<DvrFile> = DvrManager.getInstance().getDvr().getSelect()
                            if (!set.isEmpty()) {
                                val list = ArrayList<DvrFile>()
                                val iter: Iterator<DvrFile> = set.iterator()
                                while (iter.hasNext()) {
                                    list.add(iter.next())
                                }
                                Collections.sort(list, Collections.reverseOrder())
                                DvrManager.getInstance().getDvr().deleteFile(list)
                            }
                            return false
                        }
                    }
                )
                .setCancelButton(
                    R.string.app_common_think_again,
                    object : OnDialogButtonClickListener<MessageDialog?> {
                        override fun onClick(baseDialog: MessageDialog?, v: View?): Boolean {
                            return false
                        }
                    }
                )
                .show()
        }
    }

    /**
     * In remote mode, a GONE status for the device's TF card shows a toast and closes the screen,
     * since its file list no longer applies.
     */
    override fun onDvrStatus() {
        if (!isLocal) {
            if (DvrManager.getInstance().getDvr().getDvrStatus().mTFStatus == DvrStatus.TFStatus.GONE) {
                toast(Gravity.CENTER, R.string.tf_card_gone)
                finish()
            }
        }
    }

    /**
     * Remote-only. WAITING shows the spinner, SUCCESS makes the visible page load its data and
     * leaves the spinner as it is, and any other state hides the spinner.
     */
    override fun onLoadPlaybackList(state: AbstractDvr.EventState) {
        if (!isLocal) {
            if (state == AbstractDvr.EventState.WAITING) {
                showLoading()
            } else if (state == AbstractDvr.EventState.SUCCESS) {
                val pos = binding.viewPager2.getCurrentItem()
                fragments.get(pos)?.loadData()
            } else {
                hideLoading()
            }
        }
    }

    /**
     * Thumbnail events update only the visible page. STEP refreshes the single DvrFile passed in
     * obj. SUCCESS and any other final state refresh the whole page and hide the spinner.
     */
    override fun onDownloadThumbnail(state: AbstractDvr.EventState, obj: Any) {
        if (state == AbstractDvr.EventState.WAITING) {
            showLoading()
        } else if (state == AbstractDvr.EventState.SUCCESS) {
            val pos = binding.viewPager2.getCurrentItem()
            fragments.get(pos)?.refreshAll()
            hideLoading()
        } else if (state == AbstractDvr.EventState.STEP) {
            if (obj is DvrFile) {
                val pos = binding.viewPager2.getCurrentItem()
                fragments.get(pos)?.refreshByThumbnail(obj)
            }
        } else {
            val pos = binding.viewPager2.getCurrentItem()
            fragments.get(pos)?.refreshAll()
            hideLoading()
        }
    }

    override fun onDownloadFile(state: AbstractDvr.EventState, obj: Any) {
    }

    /**
     * Same shape as the thumbnail handler. STEP removes one deleted DvrFile from the visible page,
     * and the final states refresh the page and hide the spinner.
     */
    override fun onDeleteFile(state: AbstractDvr.EventState, obj: Any) {
        if (state == AbstractDvr.EventState.WAITING) {
            showLoading()
        } else if (state == AbstractDvr.EventState.SUCCESS) {
            val pos = binding.viewPager2.getCurrentItem()
            fragments.get(pos)?.refreshAll()
            hideLoading()
        } else if (state == AbstractDvr.EventState.STEP) {
            if (obj is DvrFile) {
                val pos = binding.viewPager2.getCurrentItem()
                fragments.get(pos)?.refreshByDelete(obj)
            }
        } else {
            val pos = binding.viewPager2.getCurrentItem()
            fragments.get(pos)?.refreshAll()
            hideLoading()
        }
    }

    /**
     * Progress of local deletes. Only LOCALS_DELETED hides the spinner, and any other what value
     * is ignored.
     */
    override fun onLocalsCallback(what: Int, obj: Any) {
        // what codes: show loading, refresh all, remove one deleted file
        if (what == DvrManager.LOCALS_DELETE_START) {
            showLoading()
        } else if (what == DvrManager.LOCALS_DELETED) {
            val pos = binding.viewPager2.getCurrentItem()
            fragments.get(pos)?.refreshAll()
            hideLoading()
        } else if (what == DvrManager.LOCALS_DELETE_ONE) {
            if (obj is DvrFile) {
                val pos = binding.viewPager2.getCurrentItem()
                fragments.get(pos)?.refreshByDelete(obj)
            }
        }
    }
}
