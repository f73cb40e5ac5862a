/*
 * Shows devices in a RecyclerView, with the OS, a last login time and a marker on the row whose id
 * matches the deviceId held by the adapter. Every holder the adapter creates receives that id.
 * onBindViewHolder passes each DeviceInfo along with the click callback, so tapping a row reports
 * the device shown on it.
 */
package com.sollenex.xueying.trade.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.DeviceInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DeviceListAdapter(val list: MutableList<DeviceInfo>,
                        private var deviceId:String,
                        private val context: Context,
                        private val clickListerner: (DeviceInfo) -> Unit
) : RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(deviceId,
                LayoutInflater.from(context).inflate(R.layout.activity_device_lock_item, parent, false))
    }

    override fun getItemCount(): Int {
        // Reads the live list, so the count follows whatever the list holds when the RecyclerView
        // asks.
        return list.size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bindDevice(list[position], clickListerner)
    }

    class DeviceViewHolder(private var deviceId:String,item: View): RecyclerView.ViewHolder(item) {

        @SuppressLint("SimpleDateFormat")
        private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        private val nameView = item.findViewById<TextView>(R.id.device_name)!!
        private val lastTimeView = item.findViewById<TextView>(R.id.device_last_time)!!
        private val lockTextView = item.findViewById<TextView>(R.id.deviceLockText)!!

        @SuppressLint("SetTextI18n")
        fun bindDevice(
                device: DeviceInfo,
                clickListerner: (DeviceInfo) -> Unit
        ) {
            // The zone is set again on every bind, so times always render in GMT+8 whatever the
            // phone's own zone is.
            dateFormat.timeZone = TimeZone.getTimeZone("GMT+8:00")
            nameView.text = device.deviceOs
            // updatedAt is taken as epoch milliseconds; for example, 0 renders as 1970-01-01 08:00
            // after the GMT+8 shift, after the last login label.
            lastTimeView.text = java.lang.String.format("%s %s", "最后登录时间", dateFormat.format(Date(device.updatedAt)))
            // Mark the entry that belongs to the current device
            if(deviceId == device.deviceId){
                lockTextView.visibility = View.VISIBLE
                lockTextView.text = "本机"
            }else{
                lockTextView.visibility = View.GONE
            }
            // The listener is replaced on each bind, so a recycled row reports the device it
            // currently shows.
            itemView.setOnClickListener { clickListerner(device) }
        }
    }

}
