/*
 * Drawer menu adapter. Position 0 is a user card, and each later position p is a text row showing
 * items[p - 1]. The card is filled from the login state, the UkiInfo given at construction and
 * SyncHolder.lcgDisk's vipLevel. Tapping the card's VIP layout logs an event and starts a
 * deep-link intent. The second text row can carry a disclaimer suffix that depends on the CTA flag
 * and a stored preference.
 */
package com.syteza.filemanager

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.lenovo.lsf.lenovoid.UkiInfo
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.CircleImageView
import feature.FeatureFlags

/**
 * ukiInfo is fixed at construction, so notifyDataSetChanged redraws the card with this same value.
 */
internal class MainMenuAdapter(private val items: ArrayList<String>, private val activity: MainActivity, private val ukiInfo: UkiInfo?) : BaseAdapter() {
    override fun getCount(): Int {
        // One extra slot holds the user card, so an empty list still shows the card.
        return items.size + 1
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * There are two view types so ListView recycles each layout separately. Type 0 is the card at
     * position 0 and type 1 is every text row, so convertView always matches the layout being
     * asked for.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Every row, including the card, is enabled for clicks.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (getItemViewType(position)) {
            0 -> {
                getUserCardView(position, convertView, parent)
            }

            1 -> {
                getTextRowView(position, convertView, parent)
            }

            else -> {
                // Cannot be reached, because getItemViewType only returns 0 or 1.
                throw RuntimeException("do not support other type")
            }
        }
    }

    private fun getTextRowView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused when given. Its view type guarantees it is the text row
        // layout.
        val rowView = convertView ?: activity.layoutInflater.inflate(R.layout.drawer_list_item_text_item, parent, false)

        val itemTextView = rowView.findViewById<TextView>(R.id.drawer_item_text)
        // Row positions are one past the item index: position 1 shows items[0], position 2 shows
        // items[1], and so on.
        when (position) {
            1 -> {
                itemTextView.text = items[position - 1]
            }

            2 -> {
                // The tip is added only when the CTA flag is on and cta_feedback_allow is stored
                // as false. A missing value reads as true, so no tip is shown.
                val showDisclaimer = FeatureFlags.isCtaEnabled() &&
                    !SettingTools.readBoolean("cta_feedback_allow", true)
                if (showDisclaimer) {
                    itemTextView.text = items[position - 1] +
                        activity.resources.getString(R.string.feedback_and_suggestion_disclaimer_tip)
                } else {
                    // Every branch sets the text, so a recycled row never keeps a tip from an
                    // earlier bind.
                    itemTextView.text = items[position - 1]
                }
            }

            3 -> {
                itemTextView.text = items[position - 1]
            }

            else -> {
                itemTextView.text = items[position - 1]
            }
        }
        return rowView
    }

    private fun getUserCardView(position: Int, convertView: View?, parent: ViewGroup): View {
        var vc = convertView

        if (vc == null) {
            // Inflated without attaching to parent, because ListView attaches the returned view
            // itself.
            vc = LayoutInflater.from(activity).inflate(R.layout.drawer_list_item_user_item, parent, false)
        }

        val itemApp = vc.findViewById<View>(R.id.root_view)
        val itemAvatar = vc.findViewById<CircleImageView>(R.id.iv_avatar)
        val itemNameTop = vc.findViewById<TextView>(R.id.tv_userName)
        val itemNameBottom = vc.findViewById<TextView>(R.id.tv_userNickName)
        val itemMengerCenter = vc.findViewById<TextView>(R.id.action)
        val itemTvValidDate = vc.findViewById<TextView>(R.id.user_expired)
        val ivVipLogo = vc.findViewById<ImageView>(R.id.vip_tag)
        val ivCurLevel = vc.findViewById<ImageView>(R.id.vip_level_icon)
        val llLeVip = vc.findViewById<View>(R.id.user_vip_layout)

        // Hidden first. Only vipLevel 1 to 3 shows it again, so a recycled card never keeps a
        // stale badge.
        ivVipLogo.visibility = View.GONE

        // The login state picks one of two full fillings of the card. The logged-in branch sets
        // avatar, nickname and VIP fields, and the other branch hides the VIP views and restores
        // default texts.
        if (LsfWrapper.isLoggedIn()) {
            //头像
            if (ukiInfo != null && ukiInfo.avatar != null) {
                itemAvatar.setImageBitmap(ukiInfo.avatar)
            } else {
                itemAvatar.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_profile_head))
            }

            //昵称
            if (ukiInfo != null && !android.text.TextUtils.isEmpty(ukiInfo.getAlias())) {
                itemNameBottom.text = ukiInfo.getAlias()
            } else {
                // A missing UkiInfo or an empty alias shows the unknown-name string.
                itemNameBottom.text = activity.resources.getString(R.string.name_unknow)
            }


            // A null lcgDisk gives a null level, which, like any level outside 0 to 3, goes to the
            // else branch.
            when (SyncHolder.lcgDisk?.vipLevel) {
                0 -> {
                    // Level 0 shows the no-SVIP line and an enable prompt, hides both badges and
                    // uses the app name as the title.
                    itemTvValidDate.text = activity.resources.getString(R.string.no_svip)
                    itemMengerCenter.text = activity.resources.getString(R.string.enable_svip)
                    ivCurLevel.visibility = View.GONE
                    ivVipLogo.visibility = View.GONE
                    itemNameTop.text = activity.resources.getString(R.string.app_name)
                    itemNameTop.setTextColor(activity.resources.getColor(R.color.text_content))
                    itemAvatar
                        .setBorderColor(activity.resources.getColor(R.color.vip_expired))
                }

                // Levels 1, 2 and 3 differ only in level icon, title string, title colour and
                // avatar border colour.
                1 -> {
                    ivCurLevel.setImageResource(R.drawable.vip_level_vip)
                    ivCurLevel.visibility = View.VISIBLE
                    // Each '-' in the expiry string becomes '/', so YYYY-MM-DD is shown as
                    // YYYY/MM/DD inside valid_for_days.
                    itemTvValidDate
                        .text = activity.resources
                        .getString(R.string.valid_for_days, SyncHolder.lcgDisk!!.expired.replace("-", "/"))
                    itemMengerCenter.text = activity.resources.getString(R.string.expire_renew)
                    ivVipLogo.visibility = View.VISIBLE
                    itemNameTop.text = activity.resources.getString(R.string.vip_title)
                    itemNameTop.setTextColor(activity.resources.getColor(R.color.vip_text))
                    itemAvatar.setBorderColor(activity.resources.getColor(R.color.vip_bg))
                }

                2 -> {
                    ivCurLevel.visibility = View.VISIBLE
                    ivCurLevel.setImageResource(R.drawable.vip_level_svip)
                    itemTvValidDate
                        .text = activity.resources
                        .getString(R.string.valid_for_days, SyncHolder.lcgDisk!!.expired.replace("-", "/"))
                    itemMengerCenter.text = activity.resources.getString(R.string.expire_renew)
                    ivVipLogo.visibility = View.VISIBLE
                    itemNameTop.text = activity.resources.getString(R.string.svip_title)
                    itemNameTop.setTextColor(activity.resources.getColor(R.color.svip_text))
                    itemAvatar.setBorderColor(activity.resources.getColor(R.color.svip_bg))
                }

                3 -> {
                    ivCurLevel.setImageResource(R.drawable.vip_level_svip_plus)
                    ivCurLevel.visibility = View.VISIBLE
                    itemTvValidDate
                        .text = activity.resources
                        .getString(R.string.valid_for_days, SyncHolder.lcgDisk!!.expired.replace("-", "/"))
                    itemMengerCenter.text = activity.resources.getString(R.string.expire_renew)
                    ivVipLogo.visibility = View.VISIBLE
                    itemNameTop.text = activity.resources.getString(R.string.svip_plus_title)
                    itemNameTop.setTextColor(activity.resources.getColor(R.color.svip_plus_text))
                    itemAvatar.setBorderColor(activity.resources.getColor(R.color.svip_plus_bg))
                }

                else -> {
                    // Only the level icon and date text are changed here. The title, its colour
                    // and the avatar border stay as they were.
                    ivCurLevel.visibility = View.GONE
                    itemTvValidDate.text = ""
                }
            }


            // Background and the three VIP views are set on every logged-in bind, because a
            // recycled card may come from the logged-out branch, which hides them.
            itemApp.background = activity.resources.getDrawable(R.drawable.personal_center_background)

            itemMengerCenter.visibility = View.VISIBLE
            itemTvValidDate.visibility = View.VISIBLE
            llLeVip.visibility = View.VISIBLE
        } else {
            // Hides every VIP view and restores the default background, texts and head image.
            ivVipLogo.visibility = View.GONE
            ivCurLevel.visibility = View.GONE
            llLeVip.visibility = View.GONE
            itemMengerCenter.visibility = View.GONE
            itemTvValidDate.visibility = View.GONE

            itemApp.background = activity.resources.getDrawable(R.drawable.default_background)

            itemNameBottom.text = activity.resources.getString(R.string.name_not_login)
            itemNameTop.text = activity.resources.getString(R.string.name_unknow_top)
            itemAvatar.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_profile_head))

        }

        // Set on each bind. When logged out, llLeVip is GONE, so the listener cannot fire.
        llLeVip.setOnClickListener { view -> openMemberCenter(activity, view) }

        return vc
    }

    private fun openMemberCenter(activity: MainActivity, view: View) {
        TrackEvents.logHashTwo("My_VIP", "app")
        val intent = Intent()
        // CLEAR_TOP brings an existing instance of the target activity in the task to the top and
        // finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.data = Uri.parse("filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fmember.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.example&get_privacy=true")
        activity.startActivity(intent)
    }
}
