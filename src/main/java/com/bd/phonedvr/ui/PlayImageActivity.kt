/*
 * Shows a swipeable pager of DVR images for a selection that another screen leaves in App.select,
 * App.selectArray and App.selectIndex. onCreate copies that list, clears the shared array and
 * opens the pager at the chosen index. Swiping keeps dataIndex and dvrFile on the visible page, so
 * download, share, save and delete act on that page. updateViews switches between a portrait
 * layout, where the image area follows the DVR's aspect ratio, and a full-screen landscape layout.
 * For remote files the screen registers with EventBus: onDvrStatus closes it when the TF card is
 * gone, and onDownloadThumbnail refreshes the pages when thumbnails arrive.
 */
package com.bd.phonedvr.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrFile
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.DvrStatus
import com.bd.phonedvr.App
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityPlayImageBinding
import com.bd.phonedvr.databinding.PagePlayImageBinding
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.bumptech.glide.Glide
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBackPressedListener
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import java.io.File
import org.greenrobot.eventbus.EventBus

class PlayImageActivity : BaseDvrActivity() {

    companion object {
        private const val DEBUG = false
        private const val TAG ="Play"
    }

    //---------------------------------------------------------------

    private lateinit var binding: ActivityPlayImageBinding

    /**
     * Null until the first updateViews call, so that first call always applies a layout. After
     * that it is true when the screen is narrower than it is tall. The orientation button does
     * nothing while this is null.
     */
    private var isPortrait: Boolean ?= null                 // 横竖屏

    private lateinit var category : DvrFile.Category
    private lateinit var dvrFile: DvrFile                   // 当前显示的图片

    /**
     * Private copy of App.selectArray. The shared list is cleared right after copying, so the
     * pager and adapter index only into this list.
     */
    private lateinit var dataArray: ArrayList<DvrFile>
    private var dataIndex: Int = 0                          // 图片(数组+指针）

    /**
     * Shared by save and delete. While either confirm dialog is showing, both buttons ignore
     * clicks, so only one dialog is open at a time.
     */
    private var mDialog : MessageDialog?= null              // 消息确认框

    //---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //---------------------------------------------------------------

        binding = ActivityPlayImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.apply {
            setDefaultDisplayHomeAsUpEnabled(true)
        }
        binding.toolBar.setNavigationOnClickListener {
            finish()
        }

        //---------------------------------------------------------------

        category = App.select.category
        dvrFile = App.select
        // The copy must happen before the clear on the next line; otherwise the pager would be
        // empty.
        dataArray = ArrayList<DvrFile>().apply { addAll(App.selectArray) }
        App.selectArray.clear()
        dataIndex = App.selectIndex

        //---------------------------------------------------------------

        binding.orientationBtn.setOnClickListener {
            if (isPortrait == true) {
                forceOrientationLandscape()
            }else if (isPortrait == false) {
                forceOrientationPortrait()
            }
        }
        // The full-screen back button is only visible in landscape, so it returns to portrait
        // instead of closing the screen.
        binding.fullBackBtn.setOnClickListener {
            forceOrientationPortrait()
        }

        //---------------------------------------------------------------

        binding.downloadBtn.setOnClickListener {
            onClickDownload()
        }
        binding.shareBtn.setOnClickListener {
            onClickShare()
        }
        binding.saveBtn.setOnClickListener {
            onClickSave()
        }
        binding.deleteBtn.setOnClickListener {
            onClickDelete()
        }

        //---------------------------------------------------------------

        binding.viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.viewPager2.adapter = PlayImageAdapter(this,dataArray)
        // Jumps to the tapped image without animation. The callback is registered after this call,
        // so dataIndex and dvrFile already match the starting page.
        binding.viewPager2.setCurrentItem(dataIndex,false)
        binding.viewPager2.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every action button reads dvrFile, so it has to follow the page the user swipes
                // to.
                dataIndex = position
                dvrFile = dataArray[dataIndex]
                binding.toolBarTitle.text = dvrFile.name
            }
        })

        //---------------------------------------------------------------

        binding.toolBarTitle.text = dvrFile.name
        initBottomToolView()
        updateViews()

        // Only remote files subscribe to EventBus; onDestroy unregisters under the same isLocal
        // test.
        if(!dvrFile.category.isLocal()){
            // register EventBus
            EventBus.getDefault().register(this)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Re-checks the orientation when the activity comes back into view. updateViews does
        // nothing if the orientation is unchanged.
        updateViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(!dvrFile.category.isLocal()){
            // unregister EventBus
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateViews()
    }

    //-----------------------------------------------------------------------------------

    private fun initBottomToolView(){
        // Runs only while the bar is not yet visible, so the button set is fixed after the first
        // call. Local files get share, save and delete; remote files get download and delete only.
        if(binding.bottomView.visibility != View.VISIBLE) {
            binding.bottomView.visibility = View.VISIBLE
            if(category.isLocal()){
                binding.downloadBtn.visibility = View.GONE
                binding.shareBtn.visibility = View.VISIBLE
                binding.saveBtn.visibility = View.VISIBLE
                binding.deleteBtn.visibility = View.VISIBLE
            }else{
                binding.downloadBtn.visibility = View.VISIBLE
                binding.shareBtn.visibility = View.GONE
                binding.saveBtn.visibility = View.GONE
                binding.deleteBtn.visibility = View.VISIBLE
            }
        }
    }

    private fun updateViews() {
        val dm = resources.displayMetrics
        // A square screen counts as landscape, because the test is strictly width < height.
        val isNewPortrait = (dm.widthPixels < dm.heightPixels)
        // The layout is rebuilt only when the orientation changes, so repeated calls from
        // onRestart and onConfigurationChanged are cheap.
        if(isPortrait != isNewPortrait) {
            isPortrait = isNewPortrait
            val portrait: Boolean = (isPortrait == true)
            binding.subLayout.visibility = if(portrait) View.VISIBLE else View.GONE
            binding.fullBackBtn.visibility = if(portrait) View.GONE else View.VISIBLE
            binding.orientationBtn.setImageResource(if(portrait)R.mipmap.landscape_btn else R.mipmap.portrait_btn)
            if (portrait) {
                changeToNotFullScreen()
                binding.toolBar.visibility = View.VISIBLE
                binding.subLayout.visibility = View.VISIBLE
                // 动态修改MainLayout的LayoutParams宽高
                val screenW: Int = dm.widthPixels
                val w: Int = DvrManager.getInstance().getDvr().getWidth()
                val h: Int = DvrManager.getInstance().getDvr().getHeight()
                // Keeps the DVR frame's aspect ratio at full screen width. For example, screenW
                // 1080 with a 1920x1080 DVR gives 1080*1080/1920 = 607 after integer truncation.
                // The multiplication is done before the division to keep precision.
                val screenH: Int = (screenW * h / w)
                val layoutParams = binding.mainLayout.getLayoutParams()
                layoutParams.width = screenW
                layoutParams.height = screenH
                binding.mainLayout.setLayoutParams(layoutParams)
            } else {
                changeToFullScreen()
                binding.toolBar.visibility = View.GONE
                binding.subLayout.visibility = View.GONE
                // 动态修改MainLayout的LayoutParams宽高(正数为动态设置宽高，-1那么便是MATCH_PARENT,-2那么便是WRAP_CONTENT)
                val layoutParams = binding.mainLayout.getLayoutParams()
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                binding.mainLayout.setLayoutParams(layoutParams)
            }
        }
    }

    //-----------------------------------------------------------------------------------

    private fun onClickDownload() {
        if (!category.isLocal()){
            // A download that is already running blocks a new one; the user only gets a toast.
            if (DvrManager.getInstance().getDvr().isDownloadFile()){
                toast(Gravity.CENTER, R.string.tip_downloading)
            }
            else {
                val filename = dvrFile.fileFilename
                // No local copy means the image still has to be fetched. This screen closes and
                // hands the single file to DownloadFileActivity through App.selectArray, the same
                // shared-list handoff that onCreate reads.
                if(TextUtils.isEmpty(filename) || !File(filename).exists()){
                    finish()
                    App.selectArray.clear()
                    App.selectArray.add(dvrFile)
                    safeStartActivity(Intent(this, DownloadFileActivity::class.java))
                }else{
                    toast(Gravity.CENTER,R.string.tip_downloaded)
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------

    private fun exeShare() {
        // Only JPEG files are shared; any other type is ignored without feedback.
        if (dvrFile.isJpg()) {
            val filename = dvrFile.fileFilename
            val srcFile = File(filename)
            val intent = App.shareImageIntent(this@PlayImageActivity, srcFile)
            safeStartActivity(intent)
        }
    }

    private fun onClickShare() {
        if(category.isLocal()){
            exeShare()
        }
    }

    //-----------------------------------------------------------------------------------

    private fun exeSave() {
        // 保存为文件名: 方便识别: "录制_AB-CD-EF.jpg"
        val saveName = dvrFile.displayName + "_" + dvrFile.datetime + ".jpg"
        // Repeats the existence check from onClickSave, because the target file may appear while
        // the confirm dialog is open. A zero-length file is not treated as an existing copy.
        val saveFile = App.getSavePicturesFile(saveName)
        if(saveFile.exists() && saveFile.length() > 0){
            toast(Gravity.CENTER,R.string.app_save_exists)
            return
        }

        if (dvrFile.isJpg()) {
            val srcFile = File(dvrFile.fileFilename)
            App.saveImage(this, srcFile, saveFile)
            toast(Gravity.CENTER, R.string.app_save_success)
        }
    }

    private fun onClickSave() {
        if (category.isLocal()) {
            // 保存为文件名: 方便识别: "录制_AB-CD-EF.jpg"
            val saveName = dvrFile.displayName + "_" + dvrFile.datetime + ".jpg"
            val saveFile = App.getSavePicturesFile(saveName)
            if (saveFile.exists() && saveFile.length() > 0) {
                toast(Gravity.CENTER, R.string.app_save_exists)
                return
            }

            // The empty branch is the guard: a click while any dialog is up does nothing.
            if (mDialog != null && mDialog!!.isShow) {
            } else {
                mDialog = MessageDialog.build()
                    .setTheme(DialogX.THEME.LIGHT)
                    .setTitle(R.string.confirm_save_file)
                    .setCancelable(true)
                    .setOkButton(R.string.app_common_confirm,
                        object : OnDialogButtonClickListener<MessageDialog> {
                            override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                                exeSave()
                                return false
                            }
                        })
                    .setCancelButton(R.string.app_common_think_again,
                        object : OnDialogButtonClickListener<MessageDialog> {
                            override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                                return false
                            }
                        })
                    .setOnBackPressedListener(object : OnBackPressedListener<MessageDialog> {
                        override fun onBackPressed(dialog: MessageDialog?): Boolean {
                            return false
                        }
                    })
                    .show()
            }
        }
    }

    //-----------------------------------------------------------------------------------

    private fun onClickDelete() {
        if (mDialog != null && mDialog!!.isShow) {
        } else {
            mDialog = MessageDialog.build()
                .setTheme(DialogX.THEME.LIGHT)
                .setTitle(R.string.confirm_delete_file)
                .setCancelable(true)
                .setOkButton(R.string.app_common_confirm,
                    object : OnDialogButtonClickListener<MessageDialog> {
                        override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                            // The screen closes before the delete starts, so the pager is not left
                            // showing the deleted image. Local files go through runDeleteLocals as
                            // a one-item list; remote files are deleted on the DVR.
                            finish()
                            if (category.isLocal()) {
                                val list = ArrayList<DvrFile>()
                                list.add(dvrFile)
                                DvrManager.getInstance().runDeleteLocals(list)
                            } else {
                                val dvr = DvrManager.getInstance().getDvr()
                                dvr.deleteFile(dvrFile)
                            }
                            return false
                        }
                    })
                .setCancelButton(R.string.app_common_think_again,
                    object : OnDialogButtonClickListener<MessageDialog> {
                        override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                            return false
                        }
                    })
                .setOnBackPressedListener(object : OnBackPressedListener<MessageDialog> {
                    override fun onBackPressed(dialog: MessageDialog?): Boolean {
                        return false
                    }
                })
                .show()
        }
    }

    //-----------------------------------------------------------------------------------

    override fun onDvrStatus() {
        // Local files do not depend on the DVR's card, so only screens showing remote files close
        // when the TF card reports GONE.
        if(!category.isLocal()){
            // TF卡不存在时,关闭界面
            val dvrStatus = DvrManager.getInstance().getDvr().getDvrStatus()
            if(dvrStatus.mTFStatus == DvrStatus.TFStatus.GONE){
                finish()
                return
            }
        }
    }

    override fun onDownloadThumbnail(
        state: AbstractDvr.EventState,
        obj: Any
    ) {
        // WAITING and SUCCESS bracket a thumbnail download with the loading indicator. Any state
        // other than these and STEP also hides the indicator, so it cannot stay up after a
        // failure.
        if(state == AbstractDvr.EventState.WAITING) {
            showLoading()
        } else if(state == AbstractDvr.EventState.SUCCESS) {
            // 完成
            binding.viewPager2.adapter?.notifyDataSetChanged()
            hideLoading()
        }else if(state == AbstractDvr.EventState.STEP) {
            // 进度
            if(obj is DvrFile) {
            }
        } else {
            // 异常
            hideLoading()
        }
    }

    //-----------------------------------------------------------------------------------

    //Adapter内部类
    private class PlayImageAdapter(private val context: Context,
                        private val list: ArrayList<DvrFile>)
        : RecyclerView.Adapter<PlayImageAdapter.ViewHolder>() {

        class ViewHolder(val binding: PagePlayImageBinding)
            : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        )
                : PlayImageAdapter.ViewHolder {
            val binding = PagePlayImageBinding.inflate(
                LayoutInflater.from(parent.context)
            )
            /**
             * Inflating without a parent leaves no layout params, and ViewPager2 requires pages
             * that fill it. The params are therefore set to MATCH_PARENT here.
             */
            binding.root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(
            holder: PlayImageAdapter.ViewHolder,
            position: Int
        ) {
            val item = list[position]

            var found = false
            // The view's tag records the position whose image it last loaded. When the holder is
            // rebound to that same position the load is skipped, so a refresh does not reload
            // pages that are already shown.
            if( holder.binding.thumbnail.tag is Int){
                val curPos = holder.binding.thumbnail.tag as Int
                if(curPos == position){
                    // nothing, 不需要加载
                    found = true
                }
            }
            if(!found) {
                // Cancels any earlier Glide load on a recycled view before it is reused for
                // another position.
                Glide.with(context).clear(holder.binding.thumbnail)
                // The full file is preferred; the thumbnail is only used when no full file is on
                // disk.
                if (!TextUtils.isEmpty(item.fileFilename) && File(item.fileFilename).exists()) {
                    holder.binding.thumbnail.tag = position
                    Glide.with(context).load(item.fileFilename)
                        .into(holder.binding.thumbnail)
                    found = true
                } else  if (!TextUtils.isEmpty(item.thumbnailFilename)) {
                    holder.binding.thumbnail.tag = position
                    Glide.with(context).load(item.thumbnailFilename)
                        .into(holder.binding.thumbnail)
                    found = true
                } else{
                    // A null tag forces a new attempt on the next bind, for example after a
                    // thumbnail download refreshes the pager.
                    holder.binding.thumbnail.tag = null
                    found = false
                }
            }

            // 自动下载
            if(!found && !item.category.isLocal()) {
                // A remote item with nothing on disk asks the DVR for its thumbnail. A local item
                // with no file just stays blank.
                DvrManager.getInstance().getDvr().downloadThumbnail(item)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
    //Adapter内部类End
    //-----------------------------------------------------------------------------------

}
