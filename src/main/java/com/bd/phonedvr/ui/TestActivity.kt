/*
 * Drives a repeating Wi-Fi scan on the main looper and merges each batch of results into beans,
 * the list the RecyclerView adapter shows. Tests run one at a time. test() records the network in
 * testing and requests it with the preview bar's limit as timeout. The callback's onTested() then
 * stores the outcome, releases the request and, while isAuto is set, picks the next untested
 * network. testing is the only guard shared by the row buttons, the start button and the chained
 * auto runs. release() clears it and the callback together, and onDestroy() calls it so no request
 * outlives the screen.
 */
package com.bd.phonedvr.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bd.phonedvr.ApiCompat
import com.bd.phonedvr.Bean
import com.bd.phonedvr.R
import com.bd.phonedvr.databinding.ActivityTestBinding
import com.bd.phonedvr.databinding.ItemTestBinding
import com.bd.phonedvr.ui.base.BaseActivity

/**
 * Factory Wi-Fi test: scans for the cameras' networks by SSID prefix and signal limit, lists
 * them, and joins each one (by hand or all in turn), marking whether it came up within the
 * time limit.
 */
class TestActivity : BaseActivity() {

    private lateinit var binding: ActivityTestBinding

    /**
     * Only grows: a network stays listed after it drops out of later scans, rows are keyed by
     * SSID, and a row's result survives rescans.
     */
    private val beans = ArrayList<Bean>()                   // 扫描到的网络
    /**
     * Stop only clears this flag, so a running test still finishes, but testNext() then starts no
     * new one.
     */
    private var isAuto: Boolean = false                     // 自动测试中
    /**
     * Non-null while a request is pending; test() refuses a second one and onTested() ignores
     * callbacks for any other bean.
     */
    private var testing: Bean ?= null                       // 正在测试的网络
    /**
     * Kept so release() can unregister the pending request.
     */
    private var mNetworkCallback: ConnectivityManager.NetworkCallback ?= null

    private val mHandler = Handler(Looper.getMainLooper())
    private val mRefresh = object : Runnable {
        override fun run() {
            scan()
            // Reschedules itself with the refresh bar's seconds; a setting of 0 is raised to 1, so
            // scans come at most once a second.
            mHandler.postDelayed(this, Math.max(binding.refreshSeekBar.progress, 1) * 1000L)
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every scan-results broadcast merges the current results, whatever started the scan.
            onScanResults()
        }
    }

    //---------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolBar)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)
        binding.toolBar.setNavigationOnClickListener { finish() }
        binding.toolBarTitle.setText(R.string.app_settings_test)

        binding.ssidPrefixEdit.setHint(R.string.test_intput_ssid_prefix)

        // Signal limit in -dBm, time limit for a network to come up and scan period in seconds.
        initLimit(binding.signalSeekBar, binding.signalLimitTv, R.string.test_signal_limit, 100, 70)
        // The preview limit becomes requestNetwork's timeout in test(); the default 15 gives each
        // join 15000 ms.
        initLimit(binding.previewSeekBar, binding.previewLimitTv, R.string.test_preview_limit, 60, 15)
        initLimit(binding.refreshSeekBar, binding.refreshLimitTv, R.string.test_refresh_limit, 60, 10)

        binding.refreshNowBtn.setText(R.string.test_refresh_now)
        binding.refreshNowBtn.setOnClickListener { scan() }
        binding.startTestBtn.setText(R.string.test_test_start)
        binding.startTestBtn.setOnClickListener {
            // Also starts the first untested network at once; if a test is already running,
            // testNext() does nothing and the chain goes on from onTested().
            isAuto = true
            testNext()
        }
        binding.stopTestBtn.setText(R.string.test_test_stop)
        binding.stopTestBtn.setOnClickListener { isAuto = false }
        binding.resetTestBtn.setText(R.string.test_test_reset)
        binding.resetTestBtn.setOnClickListener {
            for (bean in beans) {
                // 0 means untested: the row shows the unknown label and testNext() will pick it
                // again.
                bean.result = 0
            }
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        binding.toggleBtn.setText(R.string.test_test_toggle_hide)
        binding.toggleBtn.setOnClickListener {
            // The SSID row's visibility stands for all four rows, so they always toggle together.
            val show = binding.layoutSsid.visibility != View.VISIBLE
            for (v in arrayOf(binding.layoutSsid, binding.layoutSignal, binding.layoutPreview, binding.layoutRefresh)) {
                v.visibility = if (show) View.VISIBLE else View.GONE
            }
            binding.toggleBtn.setText(if (show) R.string.test_test_toggle_hide else R.string.test_test_toggle_show)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter holds this same beans list, so every change to it needs
        // notifyDataSetChanged() to show.
        binding.recyclerView.adapter = TestAdapter(beans) { bean -> test(bean) }

        // Registered before the first scan is posted, so that scan's results broadcast is not
        // missed.
        ApiCompat.registerReceiverForTestActivity(this, mReceiver,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), Context.RECEIVER_NOT_EXPORTED)
        mHandler.post(mRefresh)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending refresh so scan() cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null)
        unregisterReceiver(mReceiver)
        // Unregisters any pending network request.
        release()
    }

    //-----------------------------------------------------------------------------------

    private fun initLimit(seekBar: SeekBar, label: TextView, resId: Int, max: Int, value: Int) {
        // max is set before progress because progress is clamped to max; setting progress fires
        // onProgressChanged, which writes the label's first text.
        seekBar.max = max
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                label.text = getString(resId) + " " + progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        seekBar.progress = value
    }

    private fun scan() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The returned flag is ignored; results arrive only through mReceiver's broadcast.
        wifiManager.startScan()
    }

    /**
     * Adds the networks whose name starts with the prefix and whose signal reaches the limit, and
     * refreshes the level of those already listed.
     */
    private fun onScanResults() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // An empty prefix matches every SSID.
        val prefix = binding.ssidPrefixEdit.text?.toString() ?: ""
        // Only new beans get this password, so rows found before the saved password changed keep
        // the old one.
        val passwd = getSharedPreferences("app", Context.MODE_PRIVATE).getString("passwd", "") ?: ""
        for (result in wifiManager.scanResults) {
            val ssid = result.SSID
            // The signal bar holds a positive magnitude: with 70, a result at -75 dBm is skipped
            // and one at -65 is kept. Empty SSIDs are skipped too.
            if (TextUtils.isEmpty(ssid) || !ssid.startsWith(prefix) || result.level < -binding.signalSeekBar.progress) {
                continue
            }
            // Access points sharing one name merge into one row, whose level is that of the last
            // matching result.
            var bean = beans.find { it.ssid == ssid }
            if (bean == null) {
                bean = Bean(ssid, passwd)
                beans.add(bean)
            }
            bean.level = result.level
        }
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }

    //-----------------------------------------------------------------------------------

    private fun testNext() {
        // Both guards are needed: stop clears isAuto, and a running test must end first. When
        // every row has a result, find() gives null and the auto run ends.
        if (isAuto && testing == null) {
            beans.find { it.result == 0 }?.let { test(it) }
        }
    }

    /**
     * Asks the system to join the network; it passes when the network comes up within the time
     * limit.
     */
    private fun test(bean: Bean) {
        // A tap while a test is pending is ignored, not queued.
        if (testing != null) {
            return
        }
        testing = bean
        // result holds a string resource id; the running label shows until a callback arrives.
        bean.result = R.string.test_test_run
        binding.recyclerView.adapter?.notifyDataSetChanged()

        val builder = ApiCompat.newWifiNetworkSpecifierBuilder().setSsid(bean.ssid)
        // Without a saved password the specifier has no passphrase, so the request is for an open
        // network.
        if (!TextUtils.isEmpty(bean.passwd)) {
            builder.setWpa2Passphrase(bean.passwd)
        }
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .setNetworkSpecifier(builder.build())
            .build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Network callbacks do not arrive on the UI thread, hence the hop; onTested() then
                // checks that this bean is still under test.
                runOnUiThread { onTested(bean, R.string.test_result_ok) }
            }

            override fun onUnavailable() {
                runOnUiThread { onTested(bean, R.string.test_result_ng) }
            }
        }
        mNetworkCallback = callback
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Timeout in milliseconds, floored at 1 s: a bar value of 15 gives 15000.
        cm.requestNetwork(request, callback, Math.max(binding.previewSeekBar.progress, 1) * 1000)
    }

    private fun onTested(bean: Bean, result: Int) {
        // Identity check drops a late callback from an earlier request once testing has moved on.
        if (testing !== bean) {
            return
        }
        bean.result = result
        // Must come before testNext(), which only starts when testing is null; unregistering also
        // gives up the joined network.
        release()
        binding.recyclerView.adapter?.notifyDataSetChanged()
        testNext()
    }

    private fun release() {
        // Cleared first, so a callback already queued on the UI thread finds no match in
        // onTested().
        testing = null
        mNetworkCallback?.let {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                cm.unregisterNetworkCallback(it)
            } catch (e: IllegalArgumentException) {
                // already released by the system
            }
        }
        mNetworkCallback = null
    }

    //-----------------------------------------------------------------------------------

    //Adapter内部类
    private class TestAdapter(private val list: ArrayList<Bean>,
                              private val onTest: (Bean) -> Unit)
        : RecyclerView.Adapter<TestAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemTestBinding)
            : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemTestBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.binding.ssidTv.text = item.ssid
            holder.binding.passwdTv.text = item.passwd
            holder.binding.levelTv.text = item.level.toString()
            // 0 is no resource id, so it maps to the unknown label.
            if (item.result != 0) {
                holder.binding.rTv.setText(item.result)
            } else {
                holder.binding.rTv.setText(R.string.test_result_unknown)
            }
            holder.binding.oneTestBtn.setText(R.string.test_test_one)
            // Rebound on every bind, so a recycled row tests the bean now at its position.
            holder.binding.oneTestBtn.setOnClickListener { onTest(item) }
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
    //Adapter内部类End
}
