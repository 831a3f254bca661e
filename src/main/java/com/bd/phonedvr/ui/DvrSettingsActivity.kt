/*
 * Shows the connected DVR's settings as one grouped, scrolling list and sends the user's edits
 * back through DvrManager. onCreate, and onLoadSettings on each STEP event, flatten the map
 * returned by initSettings into one list: every sorted group key becomes a header row followed by
 * that group's settings. That list is handed to DvrSettingAdapter. The adapter turns row taps and
 * switch flips into picker, confirm or input dialogs, and from those into postSetting calls.
 * onPostSetting then redraws the changed row. The EventBus registration and loadSettings in
 * onCreate are paired with unregister and exitSettings in onDestroy.
 */
package com.bd.phonedvr.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bd.dvrkit.AbstractDvr
import com.bd.dvrkit.DvrManager
import com.bd.dvrkit.DvrSetting
import com.bd.dvrkit.DvrStatus
import com.bd.dvrkit.R
import com.bd.phonedvr.App
import com.bd.phonedvr.databinding.ActivityDvrSettingsBinding
import com.bd.phonedvr.databinding.GroupDvrSettingBinding
import com.bd.phonedvr.databinding.ItemDvrSettingBinding
import com.bd.phonedvr.ui.adapter.MarkItemAdapter
import com.bd.phonedvr.ui.base.BaseActivity
import com.bd.phonedvr.ui.base.BaseDvrActivity
import com.bd.phonedvr.widget.UISwitchButton
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.dialogs.InputDialog
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBindView
import java.util.Collections
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

class DvrSettingsActivity : BaseDvrActivity() {
    private lateinit var binding: ActivityDvrSettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDvrSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }

        // Headers and settings share one flat list; the adapter tells them apart only by form ==
        // GROUP_ONLY, which getItemViewType maps to view type -1.
        val dataList = ArrayList<DvrSetting>()
        val groupMap = DvrManager.getInstance().dvr.initSettings()
        val optionList = ArrayList<DvrSetting.Option>()
        for(option in groupMap.keys) {
            optionList.add(option)
        }
        // Sorting uses the natural ordering of DvrSetting.Option, so group order does not depend
        // on the map's key iteration order.
        Collections.sort(optionList)
        for(option in optionList) {
            // A header is a bare DvrSetting whose only data is the group's display text; it is
            // never posted to the device.
            val setting = DvrSetting().apply {
                name = option.valueText
                form = DvrSetting.Form.GROUP_ONLY
            }
            val list = groupMap[option]
            // A key whose value is null adds neither a header nor any rows.
            if(list != null) {
                dataList.add(setting)
                dataList.addAll(list)
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Pool sizes follow the row counts so every header and setting row can be recycled without
        // being re-inflated. Example: 3 groups holding 4, 5 and 2 settings give dataList.size 14,
        // which means 3 headers and 11 setting rows.
        binding.recyclerView.recycledViewPool.setMaxRecycledViews(-1, optionList.size)
        binding.recyclerView.recycledViewPool.setMaxRecycledViews(0, dataList.size - optionList.size)
        binding.recyclerView.adapter = DvrSettingAdapter(this, dataList)

        // Registered before loadSettings is called, and unregistered in onDestroy; the two calls
        // must stay paired or the activity stays subscribed after it is destroyed.
        EventBus.getDefault().register(this)
        DvrManager.getInstance().dvr.loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Tells the DVR the settings screen is closed, after this activity has stopped listening
        // for events.
        DvrManager.getInstance().dvr.exitSettings()
    }

    /**
     * STEP rebuilds the list exactly as onCreate does and installs a new adapter, so dialog
     * handles held by the old adapter are dropped. WAITING shows the spinner, and every other
     * state hides it.
     */
    override fun onLoadSettings(state: AbstractDvr.EventState) {
        if(state == AbstractDvr.EventState.STEP) {
            val dataList = ArrayList<DvrSetting>()
            val groupMap = DvrManager.getInstance().dvr.initSettings()
            val optionList = ArrayList<DvrSetting.Option>()
            for(option in groupMap.keys) {
                optionList.add(option)
            }
            Collections.sort(optionList)
            for(option in optionList) {
                val setting = DvrSetting().apply {
                    name = option.valueText
                    form = DvrSetting.Form.GROUP_ONLY
                }
                val list = groupMap[option]
                if(list != null) {
                    dataList.add(setting)
                    dataList.addAll(list)
                }
            }
            // The pool limits are reset because the number of groups and rows may differ from the
            // first build.
            binding.recyclerView.recycledViewPool.setMaxRecycledViews(-1, optionList.size)
            binding.recyclerView.recycledViewPool.setMaxRecycledViews(0, dataList.size - optionList.size)
            binding.recyclerView.adapter = DvrSettingAdapter(this, dataList)
        } else if(state == AbstractDvr.EventState.WAITING) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * The spinner is shown for a pending post only once the settings are loaded, so it does not
     * interfere with the loading spinner that onLoadSettings controls.
     */
    override fun onPostSetting(state: AbstractDvr.EventState, obj: Any) {
        if(state == AbstractDvr.EventState.WAITING) {
            if(DvrManager.getInstance().dvr.isSettingsLoaded)
                showLoading()
        } else if(state == AbstractDvr.EventState.SUCCESS || state == AbstractDvr.EventState.TIMEOUT || state == AbstractDvr.EventState.UPDATE) {
            // SUCCESS, TIMEOUT and UPDATE all redraw the affected row, but only SUCCESS and
            // TIMEOUT can show the format-complete toast.
            if(obj is DvrSetting) {
                val adapter = binding.recyclerView.adapter
                if(adapter is DvrSettingAdapter)
                    adapter.refreshBy(obj)
                if(state != AbstractDvr.EventState.UPDATE && DvrManager.getInstance().dvr.isFormatTFCard(obj))
                    toast(Gravity.BOTTOM, "${getString(R.string.dvr_setting_format_tf_card)} [${getString(com.bd.phonedvr.R.string.app_common_complete)}] ")
            }
            if(DvrManager.getInstance().dvr.isSettingsLoaded)
                hideLoading()
        }
    }

    /**
     * Owns the flat list built by the activity. Row positions are stored as view tags so that the
     * two shared listeners can find their setting without holding a reference to a view holder.
     */
    class DvrSettingAdapter(val context: Context, private val list: ArrayList<DvrSetting>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each field keeps the last dialog of its kind so that a repeated tap while that dialog is
         * still showing returns instead of stacking a second one.
         */
        private var mDialogConfirm: MessageDialog? = null
        private var mDialogInput: MessageDialog? = null
        private var mBottomDialog: BottomDialog? = null

        fun refreshBy(dvrSetting: DvrSetting) {
            // Settings with these two str keys always trigger a full rebind rather than a
            // single-row update.
            if("adas_en".equals(dvrSetting.str) || "bsd_en".equals(dvrSetting.str)) {
                notifyDataSetChanged()
                return
            }
            // indexOf relies on DvrSetting equality; a setting that is not in the list (-1) also
            // falls back to a full rebind.
            val index = list.indexOf(dvrSetting)
            if(index != -1)
                notifyItemChanged(index)
            else
                notifyDataSetChanged()
        }

        private val mOnClickListener = View.OnClickListener { view ->
            val tag = view.tag
            // The tag was set in onBindViewHolder; the range check drops clicks whose tag is
            // missing or outside the list.
            if(tag is Int && tag > -1 && tag < list.size) {
                val setting = list[tag]
                // Only option lists with at least two choices open a picker; a list with one
                // option ignores the tap.
                if(setting.form == DvrSetting.Form.OPTION_LIST && setting.options.size > 1) {
                    // With no dialogContent the picker opens at once; otherwise a confirm dialog
                    // is shown first and the same picker opens from its OK button.
                    if(TextUtils.isEmpty(setting.dialogContent)) {
                        if(mBottomDialog != null && mBottomDialog!!.isShow)
                            return@OnClickListener
                        val optionNames = ArrayList<String>()
                        // The current choice is matched by valueText; if no option matches, the
                        // index stays -1, no row is marked, and any pick counts as a change.
                        var selectedIndex = -1
                        for(i in 0 until setting.options.size) {
                            optionNames.add(setting.options[i].valueText)
                            if(setting.currOption.valueText.equals(setting.options[i].valueText))
                                selectedIndex = i
                        }
                        mBottomDialog =  BottomDialog
                            .build()
                            .setTheme(DialogX.THEME.LIGHT)
                            .setCancelable(true)
                            .setCustomView(object: OnBindView<BottomDialog>(com.bd.phonedvr.R.layout.bottom_dialog_recycler_view) {
                                override fun onBind(dialog: BottomDialog?, v: View) {
                                    if(v is RecyclerView) {
                                        v.layoutManager = LinearLayoutManager(context)
                                        v.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                                        v.recycledViewPool.setMaxRecycledViews(0, optionNames.size)
                                        v.adapter = MarkItemAdapter(optionNames, selectedIndex, object : MarkItemAdapter.OnItemClickListener {
                                            override fun onItemClick(v: View, position: Int) {
                                                dialog?.dismiss()
                                                // Picking the row that is already marked only closes
                                                // the sheet.
                                                if(position == selectedIndex)
                                                    return
                                                val option = setting.options[position]
                                                // The pick is staged in postOption and posted only
                                                // when the setting is enabled and its par differs.
                                                // Example: currOption.par 1 and a picked par of 3
                                                // posts; a different text with the same par does
                                                // not.
                                                setting.postOption.mark(option)
                                                if(setting.isEnable && setting.currOption.par != setting.postOption.par)
                                                    DvrManager.getInstance().dvr.postSetting(setting)
                                            }
                                        })
                                    }
                                }
                            })
                            .show()
                    } else {
                        if(mDialogConfirm != null && mDialogConfirm!!.isShow)
                            return@OnClickListener
                        mDialogConfirm = MessageDialog
                            .build()
                            .setTheme(DialogX.THEME.LIGHT)
                            .setTitle(setting.dialogTitle)
                            .setMessage(setting.dialogContent)
                            .setCancelable(true)
                            .setOkButton(com.bd.phonedvr.R.string.app_common_confirm) { _, _ ->
                                if(mBottomDialog != null && mBottomDialog!!.isShow)
                                    return@setOkButton false
                                val optionNames = ArrayList<String>()
                                var selectedIndex = -1
                                for(i in 0 until setting.options.size) {
                                    optionNames.add(setting.options[i].valueText)
                                    if(setting.currOption.valueText.equals(setting.options[i].valueText))
                                        selectedIndex = i
                                }
                                mBottomDialog =  BottomDialog
                                    .build()
                                    .setTheme(DialogX.THEME.LIGHT)
                                    .setCancelable(true)
                                    .setCustomView(object: OnBindView<BottomDialog>(com.bd.phonedvr.R.layout.bottom_dialog_recycler_view) {
                                        override fun onBind(dialog: BottomDialog?, v: View) {
                                            if(v is RecyclerView) {
                                                v.layoutManager = LinearLayoutManager(context)
                                                v.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                                                v.recycledViewPool.setMaxRecycledViews(0, optionNames.size)
                                                v.adapter = MarkItemAdapter(optionNames, selectedIndex, object : MarkItemAdapter.OnItemClickListener {
                                                    override fun onItemClick(v: View, position: Int) {
                                                        dialog?.dismiss()
                                                        if(position == selectedIndex)
                                                            return
                                                        val option = setting.options[position]
                                                        setting.postOption.mark(option)
                                                        if(setting.isEnable && setting.currOption.par != setting.postOption.par)
                                                            DvrManager.getInstance().dvr.postSetting(setting)
                                                    }
                                                })
                                            }
                                        }
                                    })
                                    .show()
                                // Returning false lets DialogX close the confirm dialog once the
                                // picker is shown.
                                false
                            }
                            .setCancelButton(com.bd.phonedvr.R.string.app_common_think_again) { _, _ -> false }
                            .show()
                    }
                } else if(setting.form == DvrSetting.Form.DIALOG_CONFIRM) {
                    // For a format request while the TF status is at or below GONE, a toast is
                    // shown; the code then still goes on to build the confirm dialog below.
                    if(DvrManager.getInstance().dvr.isFormatTFCard(setting)
                        && DvrManager.getInstance().dvr.dvrStatus.mTFStatus.rawValue <= DvrStatus.TFStatus.GONE.rawValue)
                        if(context is BaseActivity)
                            context.toast(Gravity.BOTTOM, com.bd.phonedvr.R.string.tf_card_gone)
                    if(mDialogConfirm != null && mDialogConfirm!!.isShow)
                        return@OnClickListener
                    mDialogConfirm = MessageDialog
                        .build()
                        .setTheme(DialogX.THEME.LIGHT)
                        .setTitle(setting.dialogTitle)
                        .setMessage(setting.dialogContent)
                        .setCancelable(true)
                        .setOkButton(com.bd.phonedvr.R.string.app_common_confirm) { _, _ ->
                            DvrManager.getInstance().dvr.postSetting(setting)
                            if(DvrManager.getInstance().dvr.isRestoreFactorySettings(setting)) {
                                val bean = App.beans[0].apply {
                                    ssid = ""
                                    passwd = ""
                                }
                                val sharedPreferences: SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
                                val editor = sharedPreferences.edit()
                                editor.putString("ssid", bean.ssid)
                                editor.putString("passwd", bean.passwd)
                                editor.apply()
                                editor.commit()
                            }
                            false
                        }
                        .setCancelButton(com.bd.phonedvr.R.string.app_common_think_again) { _, _ -> false }
                        .show()
                } else if(setting.form == DvrSetting.Form.DIALOG_INPUT) {
                    if(mDialogInput != null && mDialogInput!!.isShow)
                        return@OnClickListener
                    // The input dialog is kept in the MessageDialog-typed field, which is why the
                    // cast further down is needed.
                    mDialogInput = InputDialog
                        .build()
                        .setTheme(DialogX.THEME.LIGHT)
                        .setTitle(setting.dialogTitle)
                        .setMessage(setting.dialogContent)
                        .setCancelable(true)
                        .setOkButton(com.bd.phonedvr.R.string.app_common_confirm) { dialog, _ ->
                            val input = dialog.inputText
                            // Checks run in order: a non-empty regex that the input fails shows
                            // setting.tips; input equal to the current text shows a no-change
                            // toast; only other input is staged and posted. An empty regex skips
                            // validation.
                            if(!TextUtils.isEmpty(setting.regex) && !Pattern.matches(setting.regex, input)) {
                                if(context is BaseActivity)
                                    context.toast(Gravity.BOTTOM, setting.tips)
                            } else if(setting.currOption.valueText.equals(input)) {
                                if(context is BaseActivity)
                                    context.toast(Gravity.BOTTOM, com.bd.phonedvr.R.string.app_common_no_change)
                            } else {
                                // postOption carries the new text so that postSetting sends the
                                // typed value and not the current one.
                                setting.postOption.valueText = input
                                DvrManager.getInstance().dvr.postSetting(setting)
                                // After an SSID change the saved pair is the new SSID with the
                                // DVR's current password; after a password change it is the DVR's
                                // displayName with the new password. Either way, both keys are
                                // rewritten together.
                                if(DvrManager.getInstance().dvr.isModifySSID(setting)) {
                                    val bean = App.beans[0].apply {
                                        ssid = input
                                        passwd = DvrManager.getInstance().dvr.passwd
                                    }
                                    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
                                    val editor = sharedPreferences.edit()
                                    editor.putString("ssid", bean.ssid)
                                    editor.putString("passwd", bean.passwd)
                                    editor.apply()
                                    editor.commit()
                                } else if(DvrManager.getInstance().dvr.isModifyPasswd(setting)) {
                                    val bean = App.beans[0].apply {
                                        ssid = DvrManager.getInstance().dvr.displayName
                                        passwd = input
                                    }
                                    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
                                    val editor = sharedPreferences.edit()
                                    editor.putString("ssid", bean.ssid)
                                    editor.putString("passwd", bean.passwd)
                                    editor.apply()
                                    editor.commit()
                                }
                            }
                            false
                        }
                        .setCancelButton(com.bd.phonedvr.R.string.app_common_think_again) { _, _ -> false }
                        .show()
                    (mDialogInput as InputDialog).setInputText(setting.currOption.valueText)
                }
            }
        }

        /**
         * A checked switch stages par 1 and an unchecked one par 0. The post is skipped when the
         * setting is disabled or the staged par equals the device's current par, so a switch that
         * returns to the device's value sends nothing.
         */
        private val mOnCheckedChangeListener = UISwitchButton.OnCheckedChangeListener { buttonView, isChecked ->
            val tag = buttonView.tag
            if(tag is Int && tag > -1 && tag < list.size) {
                val setting = list[tag]
                if(setting.form == DvrSetting.Form.OPTION_SWITCH) {
                    setting.postOption.par = if(isChecked) 1 else 0
                    if(setting.isEnable && setting.currOption.par != setting.postOption.par)
                        DvrManager.getInstance().dvr.postSetting(setting)
                }
            }
        }

        /**
         * Holder for a setting row: name, value text and switch.
         */
        class ViewHolderItem(val binding: ItemDvrSettingBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Holder for a group header showing only its label.
         */
        class ViewHolderGroup(val binding: GroupDvrSettingBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The listeners are attached once per inflated setting row; which setting they act on
         * comes from the tags written at bind time. Header rows get no listeners.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if(viewType == 0) {
                val binding = ItemDvrSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                binding.root.setOnClickListener(mOnClickListener)
                binding.switchButton.setOnCheckedChangeListener(mOnCheckedChangeListener)
                return ViewHolderItem(binding)
            } else {
                val binding = GroupDvrSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewHolderGroup(binding)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(getItemViewType(position) == 0) {
                if(holder is ViewHolderItem) {
                    // Both views are tagged because the click listener reads the row's tag and the
                    // switch listener reads the switch's tag.
                    holder.binding.root.tag = position
                    holder.binding.switchButton.tag = position
                    val setting = list[position]
                    holder.binding.nameLabel.text = setting.name
                    holder.binding.root.isEnabled = setting.isEnable

                    // Non-switch rows show the current option text; switch rows hide the text and
                    // show the switch instead.
                    if(setting.form != DvrSetting.Form.OPTION_SWITCH) {
                        holder.binding.infoLabel.visibility = View.VISIBLE
                        holder.binding.switchButton.visibility = View.GONE
                        holder.binding.infoLabel.text = "${setting.currOption.valueText} "
                    } else {
                        holder.binding.infoLabel.visibility = View.GONE
                        holder.binding.switchButton.visibility = View.VISIBLE

                        // An enabled switch is synced to currOption.valueEnable, and a disabled
                        // one is always shown unchecked. toggle is called only on a mismatch, so a
                        // row that already agrees is left untouched.
                        holder.binding.switchButton.setEnabled(setting.isEnable)
                        if(setting.isEnable) {
                            if(holder.binding.switchButton.isChecked != setting.currOption.valueEnable)
                                holder.binding.switchButton.toggle(false)
                        } else {
                            if(holder.binding.switchButton.isChecked)
                                holder.binding.switchButton.toggle(false)
                        }
                    }
                }
            } else if(holder is ViewHolderGroup) {
                // Header rows only display the group name that the activity copied from the
                // option's valueText.
                val setting = list[position]
                holder.binding.groupLabel.text = setting.name
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        // Group headers use view type -1, setting rows use 0.
        override fun getItemViewType(position: Int): Int {
            // These two values are the view types sized in the activity's recycled view pool and
            // split on in onCreateViewHolder.
            return if(list[position].form == DvrSetting.Form.GROUP_ONLY)
                -1
            else
                0
        }

    }

}
