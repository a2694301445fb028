/*
 * Sets up a three-page screen in which tabs and swipeable pages stay in step. A ViewPager2 adapter
 * builds one fragment per position, 0 to 2, and TabLayoutMediator asks tabConfigurationStrategy
 * for each tab's title by the same position. Page count, fragment choice and title list therefore
 * all have to agree on three entries.
 */
package com.syteza.filemanager.faceCluster.test

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syteza.filemanager.faceCluster.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestActivity : FragmentActivity() {

    /**
     * Looks titles up by page position, so position must be 0 to 2. A fourth page would throw
     * IndexOutOfBoundsException here.
     */
    private fun tabConfigurationStrategy(tab: TabLayout.Tab, position: Int) {
        val titles = listOf("聚类结果", "人脸检测", "测试")
        tab.text = titles[position]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cluster_activity_test)
        findViewById<TabLayout>(R.id.tabLayout).let { tabLayout ->
            findViewById<ViewPager2>(R.id.viewPager).let { vp ->
                vp.adapter = object : FragmentStateAdapter(this) {
                    // Has to match the size of the titles list, or giving a tab its title fails.
                    override fun getItemCount(): Int = 3

                    override fun createFragment(position: Int): Fragment {
                        return when (position) {
                            0 -> ClusterResultFragment()
                            1 -> DetectFragment()
                            2 -> TestFragment()
                            else -> Fragment()
                        }
                    }
                }
                val tabLayoutMediator = TabLayoutMediator(tabLayout, vp) { tab, position ->
                    tabConfigurationStrategy(tab, position)
                }
                // Runs after the adapter is set, because attach needs the pager's adapter to
                // create one tab per page and keep the two in sync.
                tabLayoutMediator.attach()
            }
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
            }
        }
    }
}
