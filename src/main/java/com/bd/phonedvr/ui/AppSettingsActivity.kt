/*
 * Settings screen for the app language, storage usage and clearing, offline maps, and a
 * code-guarded test screen. onCreate fills in the language and storage summaries, wires the row
 * clicks, and registers on EventBus; onDestroy unregisters it. Clearing storage is started through
 * DvrManager.runClearLocals, and its start and finish arrive in onLocalsCallback, which toggles
 * the loading indicator and recomputes the storage text. Picking a different language saves and
 * applies it, resets DVR settings, re-wraps each DVR's context, and restarts the app.
 */
package com.bd.phonedvr.ui

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.InputType
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.Util
import com.bd.phonedvr.App
import com.bd.phonedvr.AppState
import com.bd.phonedvr.LanguageUtil
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityAppSettingsBinding
import com.bd.phonedvr.ui.adapter.MarkItemAdapter
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.InputDialog
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.kongzue.dialogx.util.InputInfo
import org.greenrobot.eventbus.EventBus

 class AppSettingsActivity: BaseDvrActivity() {

    internal lateinit var binding: ActivityAppSettingsBinding

    /**
     * Kept so a second tap can't open another language sheet while one is showing.
     */
    private var mBottomDialog: BottomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }

        initLanguage()
        initStorage()

        binding.languageLayout.setOnClickListener{clickLanguage()}
        binding.storageLayout.setOnClickListener{clickStorage()}
        binding.testLayout.setOnClickListener{clickTest()}
        binding.offlineMapLayout.setOnClickListener{
            safeStartActivity(Intent(this, MapOfflineActivity::class.java))
        }

        // This must be paired with the unregister in onDestroy so the bus drops its reference to
        // this activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initLanguage(){
        binding.languageContext.setText(LanguageUtil.getLabel(this))
    }

    private fun initStorage(){
        val path = Environment.getExternalStorageDirectory().absolutePath
        val sf = StatFs(path)
        val blockSizeLong = sf.blockSizeLong // 单个区块大小
        val blockCountLong = sf.blockCountLong // 总的区块数量
        val availableBlocksLong = sf.availableBlocksLong // 可用（非系统的实际可存放文件的）区块数量
        val freeBlocksLong = sf.freeBlocksLong // 剩余区块总数
        // Example: 4096-byte blocks, 1,000,000 total and 250,000 available give 4,096,000,000
        // total bytes and 1,024,000,000 available bytes, so "used" is 3,072,000,000.
        val totalBytes: Long = blockCountLong * blockSizeLong
        val availableBytes: Long = availableBlocksLong * blockSizeLong
        val freeBytes: Long = freeBlocksLong * blockSizeLong
        // "Used" comes from available blocks while "free" comes from free blocks, so the two
        // figures need not add up to the total.
        binding.storageContext.setText(getString(R.string.app_settings_storage_used) + Util.byte2FitMemorySize(totalBytes - availableBytes) + " / "
            + getString(R.string.app_settings_storage_free) + Util.byte2FitMemorySize(freeBytes))
    }

    private fun clickLanguage(){
        if(mBottomDialog?.isShow == true) return
        // The current language index marks the selected row and lets a re-pick of the same
        // language be ignored.
        val index = LanguageUtil.indexOfLanguage(AppState.getContext())
        val labels = LanguageUtil.getLabels(AppState.getContext())
        mBottomDialog = BottomDialog.build().setTheme(DialogX.THEME.LIGHT).setCancelable(true)
            .setCustomView(object : OnBindView<BottomDialog>(R.layout.bottom_dialog_recycler_view){
                override fun onBind(dialog: BottomDialog?, v: View) {
                    if (v is RecyclerView) {
                        val rv: RecyclerView = v
                        rv.setLayoutManager(LinearLayoutManager(baseContext))
                        rv.addItemDecoration(DividerItemDecoration(baseContext, DividerItemDecoration.VERTICAL))
                        // This lets the pool keep as many view-type-0 rows as there are labels.
                        rv.getRecycledViewPool().setMaxRecycledViews(0, labels.size)
                        val onItemClickListener: MarkItemAdapter.OnItemClickListener = object : MarkItemAdapter.OnItemClickListener{
                            override fun onItemClick(v: View, position: Int) {
                                dialog?.dismiss()
                                // Tapping the already active language only closes the sheet.
                                if(position!=index){
                                    binding.languageContext.setText(labels[position])

                                    val language = LanguageUtil.valueByLanguageIndex(AppState.getContext(), position)
                                    LanguageUtil.saveLanguage(AppState.getContext(), language)
                                    LanguageUtil.applyLanguage(AppState.getContext(), language)
                                    // Resets the DVR settings and re-wraps each DVR's context in
                                    // the new language. Every array entry is cast to AbstractDvr,
                                    // so any other type would throw.
                                    DvrManager.getInstance().resetSettingsInit()
                                    for(dvr in DvrManager.getInstance().getDvrArray()){
                                        val dvrItem = dvr as AbstractDvr
                                        dvrItem.mContext = LanguageUtil.attachBaseContext(dvrItem.mContext, language)
                                    }
                                    // Waits 500 ms, posted on the root view, before restarting the
                                    // application.
                                    binding.root.postDelayed({ App.restart(this@AppSettingsActivity.application) }, 500)
                                }
                            }
                        }
                        rv.setAdapter(MarkItemAdapter(labels, index, onItemClickListener))
                    }
                }
            }).show()
    }

    private var mDialog: MessageDialog? = null
    /**
     * Confirming starts the clear; progress is reported back through onLocalsCallback rather than
     * here.
     */
    private fun clickStorage(){
        if(mDialog?.isShow == true) return
        mDialog = MessageDialog.build().setTheme(DialogX.THEME.LIGHT)
            .setTitle(R.string.app_settings_storage_empty)
            .setCancelable(true)
            .setOkButton(R.string.app_common_confirm, { _, v ->
                DvrManager.getInstance().runClearLocals()
                false
            })
            .setCancelButton(R.string.app_common_think_again, { _, v -> false })
            .setOnBackPressedListener { baseDialog -> false }
            .show()
    }

    /**
     * Takes numeric input and opens TestActivity only when the typed text matches a fixed code.
     * Returning false lets the dialog close either way.
     */
    private fun clickTest(){
        InputDialog.build()
            .setInputInfo(InputInfo().setInputType(InputType.TYPE_CLASS_NUMBER))
            .setTheme(DialogX.THEME.LIGHT)
            .setTitle(R.string.app_settings_test)
            .setMessage(R.string.app_settings_test_password)
            .setCancelable(true)
            .setOkButton(R.string.app_common_confirm, { dialog, view ->
                if("8888" == dialog.getInputText()){
                    safeStartActivity(Intent(this, TestActivity::class.java))
                }
                false
            })
            .setCancelButton(R.string.app_common_cancel, { _, v -> false })
            .show()
    }

    /**
     * Only the clear-start and cleared codes are handled; other codes and obj are ignored.
     */
    override fun onLocalsCallback(what: Int, obj: Any) {
        when(what){
            DvrManager.LOCALS_CLEAR_START -> {
                showLoading()
            }
            DvrManager.LOCALS_CLEARED -> {
                hideLoading()
                // Recomputes the storage text so it shows the space freed by clearing.
                initStorage()
            }
        }
    }
}
