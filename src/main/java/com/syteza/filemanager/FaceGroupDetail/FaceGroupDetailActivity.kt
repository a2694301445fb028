/*
 * Shows one face group: the group id arrives as an intent extra, and onCreate passes it to a
 * FaceGroupDetailFragment in the content container. The toolbar gets a custom back button once in
 * onCreate, while its title size and height are reapplied on each onResume.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.utils.DataFormatUtils

class FaceGroupDetailActivity: BaseActivity() {

    private var mBackButton: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_group_detail);
        setupToolbar();

        val personImageDetailId = intent.getStringExtra("extra_person_image_detail");
        // With no id there is nothing to show, so the screen closes before any fragment is added.
        if (personImageDetailId == null) {
            finish()
            Log.e("FaceGroupDetailActivity", "personImageDetailId is null");
            return
        }

        // After recreation the restored fragment keeps this tag, so adding it only when absent
        // avoids a second copy.
        if (supportFragmentManager.findFragmentByTag("GridImageListFragment") == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.content_fl,
                FaceGroupDetailFragment.newInstance(personImageDetailId),
                "GridImageListFragment"
            ).commit()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent);
        // Later reads of intent see the new extras, but the fragment added in onCreate stays
        // unchanged.
        setIntent(intent);
    }


    @SuppressLint("PrivateResource")
    override fun onResume() {
        super.onResume()
        val lp = getToolbar().layoutParams
        mActionBarTitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            this.getResources()
                .getDimensionPixelSize(R.dimen.general_module_actionitem_margin_start)
                .toFloat()
        )
        mActionBarTitle?.setVisibility(View.VISIBLE)
        // Height comes from a dimension resource and is written into the toolbar's current layout
        // params.
        lp.height = this.getResources()
            .getDimensionPixelOffset(R.dimen.general_module_action_bar_height)
    }

    private fun setupToolbar() {
        setActionBar()
        initBackButton()
        // The margin resource minus 6 dp becomes the right padding; the other sides are zero.
        var leftPadding =
            resources.getDimensionPixelSize(R.dimen.general_module_actionbar_margin_start)
        leftPadding -= DataFormatUtils.dpToPx(this, 6f)
        toolbar.setPadding(0, 0, leftPadding, 0)
        // The up arrow stays off because the custom back button calls finish.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }

    private fun initBackButton() {
        mBackButton = findViewById(R.id.back)
        mBackButton?.setOnClickListener(View.OnClickListener { v: View? ->
            finish()
        })
        mBackButton?.setVisibility(View.VISIBLE)
        if (mActionBarTitle != null) {
            mActionBarTitle.setVisibility(View.VISIBLE)
        }
    }

    companion object {
        /**
         * Launches only for a non-empty id; an empty one shows a short toast instead.
         */
        fun start(context: Activity, personImageDetailId: String) {
            if (!TextUtils.isEmpty(personImageDetailId)) {
                val intent = Intent(context, FaceGroupDetailActivity::class.java)
                intent.putExtra("extra_person_image_detail", personImageDetailId)
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "无效人脸组", Toast.LENGTH_SHORT).show()
            }
        }


    }
}
