/*
 * Hosts CoverReplaceFragment under a custom toolbar, passing on the image-detail id and the
 * read-only flag received as Intent extras. enterDetail builds that Intent and launches it.
 * onCreate reads the extras, closes at once when the id is missing, and adds the fragment only if
 * none with its tag exists yet.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.utils.DataFormatUtils

class FaceCoverReplaceActivity : BaseActivity() {

    private var backButton: ImageView?=null

    companion object {
        fun enterDetail(
            context: Activity,
            personImageDetailId: String,
            launcher: ActivityResultLauncher<Intent>? = null,
            isOnlyRead:Boolean = false
        ) {
            // A null or empty id shows a toast and opens nothing.
            if (!TextUtils.isEmpty(personImageDetailId)) {
                val intent = Intent(context, FaceCoverReplaceActivity::class.java)
                intent.putExtra("extra_person_image_detail", personImageDetailId)
                intent.putExtra("extra_is_only_read", isOnlyRead)
                try {
                    // A launcher lets the caller receive the RESULT_OK and ReplaceResult extra
                    // that CoverReplaceFragment sets; startActivity discards any result.
                    if (launcher!=null){
                         launcher?.launch(intent)
                    }else{
                        context.startActivity(intent)
                    }

                } catch (e: Exception) {
                    // Launch failures are logged and swallowed, and the caller gets no signal.
                    Log.e(
                        "FaceGroupDetailActivity",
                        "enterDetail error: +e is:" + e.message
                    )
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(ContextUtil.getContext(), "无效人脸组", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_image_list)
        setupToolbar()

        val personImageDetailId = intent.getStringExtra("extra_person_image_detail")
        val isOnlyRead = intent.getBooleanExtra("extra_is_only_read", false)

        // A missing extra closes the activity before any fragment is added.
        if (personImageDetailId == null) {
            finish()
            Log.e("FaceGroupDetailActivity", "personImageDetailId is null")
            return
        }

        // On recreation the fragment manager has already restored the tagged fragment, so adding
        // is skipped. That restored fragment relies on its saved state and ViewModel for its
        // values.
        if (supportFragmentManager.findFragmentByTag("GridImageListFragment") == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.container, CoverReplaceFragment.newInstance(personImageDetailId,isOnlyRead),
                "GridImageListFragment"
            ).commit()
        }



    }

    private fun setupToolbar() {
        setActionBar()
        initBackButton()
        // Right padding is the bottom_tab_text dimension minus 6dp. If the dimension were 40px and
        // 6dp came to 18px, the padding would be 22px.
        val extraHeight =
            resources.getDimensionPixelSize(R.dimen.bottom_tab_text) - DataFormatUtils.dpToPx(this, 6f)
        toolbar.setPadding(
            0, 0, extraHeight, 0
        )
        // The system up arrow is turned off; the R.id.home view set in initBackButton finishes the
        // activity instead.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }

    private fun initBackButton() {
        backButton = findViewById(R.id.home)

        backButton?.setOnClickListener {
            finish()
        }
        backButton?.visibility = View.VISIBLE
        mActionBarTitle?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        val layoutParams = getToolbar().layoutParams
        // The title size and toolbar height are set again on every resume.
        mActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
            .getDimensionPixelSize(R.dimen.sp_17).toFloat()
        )
        mActionBarTitle?.visibility = View.VISIBLE

        layoutParams.height = resources.getDimensionPixelOffset(R.dimen.action_bar_height)
    }
}
