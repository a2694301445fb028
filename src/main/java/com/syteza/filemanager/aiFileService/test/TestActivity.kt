/*
 * Hosts four test fragments in a ViewPager2 with matching tabs, and keeps a shared token in
 * default SharedPreferences. The adapter builds each page's fragment by position, and the
 * TabLayoutMediator labels the tabs through configureTab.
 */
package com.syteza.filemanager.aiFileService.test

import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.sharedPreferenceStringOrDefault

class TestActivity : FragmentActivity() {

    companion object {
        /**
         * Created when the companion is first initialised, so ContextUtil must already supply a
         * context by then.
         */
        private val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(ContextUtil.getContext())

        // Stored under the fixed preference key "ai_file_token"
        var token by preferences.sharedPreferenceStringOrDefault { "ai_file_token" }

        /**
         * Labels are indexed by position, so this list must follow the same order and length as
         * createFragment and getItemCount; for example, position 2 gets the third label and the
         * VectorizeFragment page.
         */
        private fun configureTab(tab: TabLayout.Tab, position: Int) {
            val strings = listOf("权限/功能", "搜索", "向量化","测试搜索数据搜集")
            tab.text = strings[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)

        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                // Must match the four branches in createFragment and the four labels in
                // configureTab, or indexing goes out of range.
                return 4
            }

            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> PermissionFragment()
                    1 -> SearchFragment()
                    2 -> VectorizeFragment()
                    3 -> DataCollectionFragment()
                    else -> Fragment()
                }
            }
        }

        // attach() needs the adapter already set on the ViewPager2, so this has to come after the
        // adapter assignment above.
        TabLayoutMediator(tabLayout, viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            configureTab(
                tab,
                position
            )
        }.attach()
    }
}
