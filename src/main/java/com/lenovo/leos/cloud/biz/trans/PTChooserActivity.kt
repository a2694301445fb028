/*
 * Declares an activity on BaseActivity that also acts as a view click listener.
 */
package com.lenovo.leos.cloud.biz.trans

import android.view.View
import com.syteza.filemanager.base.BaseActivity

class PTChooserActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }

}
