/*
 * Runs one batch download from the connected DVR and shows the state of each file in a list.
 * onCreate copies the chosen files, sets up the list and buttons, and starts download at index 0.
 * download passes to the DVR every remaining file that has no local path and resets its percent.
 * The DVR's STEP, SUCCESS and FAILURE reports arrive in onDownloadFile, which redraws rows. On
 * FAILURE it offers to run download again from the failed file or from the one after it.
 * Cancelling asks for confirmation only while the DVR says a download is running.
 */
package com.bd.phonedvr.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.Util
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityDownloadFileBinding
import com.bd.phonedvr.databinding.ItemDownloadFileBinding
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.bumptech.glide.Glide
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import org.greenrobot.eventbus.EventBus

/**
 * Downloads the DVR files handed over in App.selectArray into the local album, one row each with
 * its progress; the DVR reports each step through onDownloadFile.
 */
class DownloadFileActivity : BaseDvrActivity() {

    /**
     * Assigned first thing in onCreate; every other member reads it after that.
     */
    private lateinit var binding: ActivityDownloadFileBinding

    /**
     * The adapter holds this same list instance, so a notify call redraws rows from whatever the
     * DvrFile objects hold at that moment.
     */
    private val dataArray = ArrayList<DvrFile>()            // 下载清单
    /**
     * Shared by the cancel prompt and the failure prompt; each returns early while either one is
     * showing, so at most one is open.
     */
    private var mDialog: MessageDialog ?= null              // 消息确认框

    //---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDownloadFileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.apply {
            setDefaultDisplayHomeAsUpEnabled(true)
        }
        binding.toolBar.setNavigationOnClickListener {
            onClickCancel()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onClickCancel()
            }
        })
        binding.toolBarTitle.setText(R.string.download_album_title)

        // The list is copied, so App.selectArray is free again for other screens.
        dataArray.addAll(App.selectArray)
        App.selectArray.clear()

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Hands over dataArray itself, not a copy, so changes to its files appear after a notify
        // call.
        binding.recyclerView.adapter = DownloadFileAdapter(this, dataArray)

        binding.tipTv.setText(R.string.do_not_disconnect_during_downloading)
        binding.cancelBtn.setText(R.string.btn_cancel_download)
        binding.cancelBtn.setOnClickListener { onClickCancel() }
        binding.localBtn.setText(R.string.local_album_title)
        binding.localBtn.setOnClickListener {
            // This screen closes first, then the list screen opens with the same extras as in the
            // preview's playback entry, except that isLocal is true.
            finish()
            val intent = Intent(this, DvrListActivity::class.java)
            intent.putExtra("isLocal", true)
            intent.putExtra("isEvent", true)
            intent.putExtra("index", 0)
            safeStartActivity(intent)
        }
        binding.bottomView.visibility = View.VISIBLE
        // Stays hidden until onDownloadFinished swaps it in for the cancel button.
        binding.localBtn.visibility = View.GONE

        EventBus.getDefault().register(this)

        // Starts from the first entry; download skips entries that already have a local file.
        download(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    //-----------------------------------------------------------------------------------

    /**
     * Downloads the files from index on that are not local yet.
     */
    private fun download(index: Int) {
        // Collects entries from index onward that have no local file name, e.g. with [a, b(local),
        // c, d], download(1) sends c and d. Entries before index are not looked at, even when they
        // are not local yet.
        val list = ArrayList<DvrFile>()
        for (i in index ..< dataArray.size) {
            if (TextUtils.isEmpty(dataArray[i].fileFilename)) {
                // The reset clears a -2 failure mark or an old percent, so the row shows 0% again.
                dataArray[i].percent = 0
                list.add(dataArray[i])
            }
        }
        // Redraws every row so the reset percents appear before the DVR reports any progress.
        binding.recyclerView.adapter?.notifyDataSetChanged()
        if (list.isEmpty()) {
            // Nothing left to fetch, so the finished state is shown without calling the DVR.
            onDownloadFinished()
        } else {
            binding.tipTv.setText(R.string.do_not_disconnect_during_downloading)
            binding.cancelBtn.visibility = View.VISIBLE
            binding.localBtn.visibility = View.GONE
            // The list holds the same DvrFile objects as dataArray, so the objects the DVR reports
            // back can be found there with indexOf.
            DvrManager.getInstance().getDvr().downloadFile(list)
        }
    }

    /**
     * Replaces the cancel button with the local-album button.
     */
    private fun onDownloadFinished() {
        binding.tipTv.setText(R.string.tip_downloaded)
        binding.cancelBtn.visibility = View.GONE
        binding.localBtn.visibility = View.VISIBLE
    }

    private fun onClickCancel() {
        val dvr = DvrManager.getInstance().getDvr()
        // With no download running, the screen closes without asking.
        if (!dvr.isDownloadFile()) {
            finish()
            return
        }
        // Repeated back presses while a prompt is up are ignored.
        if (mDialog?.isShow == true) {
            return
        }
        mDialog = MessageDialog.build()
            .setTheme(DialogX.THEME.LIGHT)
            .setTitle(R.string.confirm_cancel_download)
            .setCancelable(true)
            .setOkButton(R.string.app_common_confirm) { _, _ ->
                DvrManager.getInstance().getDvr().downloadFileCancel()
                // The screen closes after the DVR is told to cancel.
                finish()
                false
            }
            .setCancelButton(R.string.app_common_think_again) { _, _ -> false }
            .show()
    }

    //-----------------------------------------------------------------------------------

    override fun onDownloadFile(state: AbstractDvr.EventState, obj: Any) {
        // A progress step redraws only the row of the file it names.
        if (state == AbstractDvr.EventState.STEP) {
            // 进度
            val index = dataArray.indexOf(obj)
            // indexOf gives -1 for an object not in the list, and such a report is ignored.
            if (index >= 0) {
                binding.recyclerView.adapter?.notifyItemChanged(index)
            }
        } else if (state == AbstractDvr.EventState.SUCCESS) {
            // 完成
            binding.recyclerView.adapter?.notifyDataSetChanged()
            // SUCCESS is taken to mean the whole batch is done.
            onDownloadFinished()
        } else if (state == AbstractDvr.EventState.FAILURE) {
            // 异常: 重试这一个, 或跳过它接着下载
            binding.recyclerView.adapter?.notifyDataSetChanged()
            // index is -1 when the failed object is not found. Retry then uses max(-1, 0) = 0 and
            // next uses -1 + 1 = 0, so both restart from the top. For a failure at 2, retry calls
            // download(2) and next calls download(3).
            val index = dataArray.indexOf(obj)
            // While another prompt is open, this failure is not shown to the user.
            if (mDialog?.isShow == true) {
                return
            }
            // Not cancelable, so the user has to choose either retry or next.
            mDialog = MessageDialog.build()
                .setTheme(DialogX.THEME.LIGHT)
                .setTitle(R.string.download_failed)
                .setCancelable(false)
                .setOkButton(R.string.download_retry) { _, _ ->
                    download(Math.max(index, 0))
                    false
                }
                .setCancelButton(R.string.download_next) { _, _ ->
                    download(index + 1)
                    false
                }
                .show()
        }
    }

    override fun onDisconnected() {
        // Losing the connection shows a failure toast and closes the screen.
        toast(Gravity.CENTER, R.string.download_failed)
        finish()
    }

    //-----------------------------------------------------------------------------------

    //Adapter内部类
    private class DownloadFileAdapter(private val context: Context,
                                      private val list: ArrayList<DvrFile>)
        : RecyclerView.Adapter<DownloadFileAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemDownloadFileBinding)
            : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            /**
             * attachToParent is false because RecyclerView adds each row view itself.
             */
            return ViewHolder(ItemDownloadFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.binding.nameLabel.text = item.displayName
            holder.binding.datetimeLabel.text = item.displayDate + " " + item.displayTime
            // size is widened to Long for the formatter.
            holder.binding.sizeLabel.text = Util.byte2FitMemorySize(item.size.toLong())
            if (!TextUtils.isEmpty(item.thumbnailFilename)) {
                Glide.with(context).load(item.thumbnailFilename).into(holder.binding.thumbnail)
            } else {
                // Clearing stops a recycled row from keeping the previous file's thumbnail.
                Glide.with(context).clear(holder.binding.thumbnail)
            }
            // A local file is done; -2 marks a failed download, otherwise the percent so far.
            if (!TextUtils.isEmpty(item.fileFilename)) {
                holder.binding.tipTv.setText(R.string.tip_downloaded)
            } else if (item.percent == -2) {
                holder.binding.tipTv.setText(R.string.download_failed)
            } else {
                // The percent is shown as is, e.g. 37 becomes "37%".
                holder.binding.tipTv.text = "${item.percent}%"
            }
        }

        override fun getItemCount(): Int {
            // Same length as dataArray, because it is the same list.
            return list.size
        }
    }
    //Adapter内部类End
}
