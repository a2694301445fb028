package com.syteza.filemanager.archive

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.archive.unzip.UnzipDialogFragment
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * Shows the entries of an archive and extracts it to a folder that the user picks; the picker
 * answers with the event "select_unzip_path" on eventBus.
 */
class ArchiveActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_PATH = "archive_path"

        /** The bus that the unzip-path picker posts its choice on. */
        @JvmField
        val eventBus: EventBus = EventBus.getDefault()

        @JvmStatic
        fun eventBus(): EventBus = eventBus

        @JvmStatic
        fun start(context: Context, path: String?) {
            if (path.isNullOrEmpty()) return
            val intent = Intent(context, ArchiveActivity::class.java).putExtra(EXTRA_PATH, path)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun actionStart(context: Context, path: String?) = start(context, path)
    }

    private lateinit var archivePath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH) ?: intent.data?.path
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        archivePath = path
        title = File(path).name

        val listView = ListView(this)
        val extractButton = Button(this).apply {
            setText(R.string.unzip_title)
            setOnClickListener { startUnzipPathSelect() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(extractButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        })

        val viewModel = getViewModel<ArchiveViewModel> {
            parametersOf(Uri.fromFile(File(path)), ViewModelType.VIEW())
        }
        viewModel.entriesLiveData.observe(this) { resource ->
            when (resource) {
                is Resource.Success -> listView.adapter = ArrayAdapter(this,
                    android.R.layout.simple_list_item_1, (resource.data ?: emptyList()).map { it.filePath })
                is Resource.Failure -> {
                    ToastUtil.show(this, R.string.invalid_zip_file)
                    finish()
                }
                else -> {}
            }
        }
        viewModel.loadEntries()
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onDestroy() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        super.onDestroy()
    }

    /** Opens the folder picker in its unzip mode. */
    private fun startUnzipPathSelect() {
        val intent = Intent().setClassName(this, "com.syteza.filemanager.PathSelectionsActivity")
        intent.putExtra("unzip_select_path", true)
        startActivity(intent)
    }

    @Subscribe
    fun onSelectUnzipPath(eventBusTag: EventBusTag) {
        if (eventBusTag.tag != EventBusTag.EVENT_SELECT_UNZIP_PATH) return
        val target = eventBusTag.content as? String ?: return
        // The picker is still on top when it posts; the dialog waits until this screen is back.
        lifecycleScope.launchWhenResumed {
            UnzipDialogFragment.newInstance(archivePath, target)
                .show(supportFragmentManager, "unzip")
        }
    }
}
