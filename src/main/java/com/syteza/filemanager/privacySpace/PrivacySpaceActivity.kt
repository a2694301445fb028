/*
 * Hosts the privacy space screens in one navigation graph, whose start destination and start
 * arguments depend on how the screen was opened. The static start method puts an EnterType into
 * the intent. onCreate reads it back, defaulting to PRIVACY_SPACE, and setupNavGraph inflates the
 * graph and picks the first fragment. The toolbar is bound to the nav controller only after the
 * graph is set, so the app bar treats the chosen start destination as top level. A destination
 * listener then sets the title and back icon on each change, and the up button goes through the
 * back dispatcher.
 */
package com.syteza.filemanager.privacySpace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import com.syteza.filemanager.R
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.privacySpace.viewModel.VerifyPasswordViewModel
import app.viewmodel.ext.getViewModel

class PrivacySpaceActivity : BaseActivity() {
    companion object {
        /**
         * When a launcher is given, the intent goes through it, so the caller receives this
         * activity's result; otherwise the activity starts with no way to return a result.
         */
        fun start(context: Context, enterType: EnterType, resultLauncher: ActivityResultLauncher<Intent>? = null) {
            val intent = Intent(context, PrivacySpaceActivity::class.java)
            intent.putExtra("enterType", enterType)
            resultLauncher?.launch(intent) ?: context.startActivity(intent)
        }
    }

    private lateinit var privacySpaceViewModel: PrivacySpaceViewModel
    private lateinit var verifyPasswordViewModel: VerifyPasswordViewModel
    private lateinit var enterType: EnterType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one that is not an EnterType, falls back to PRIVACY_SPACE.
        enterType = this.intent.getSerializableExtra("enterType") as? EnterType ?: EnterType.PRIVACY_SPACE
        // The layout must be set before setupNavGraph, because findNavController looks up the
        // NavHostFragment inside this layout.
        setContentView(R.layout.activity_privacy_space)

        // View models are resolved through the dependency container
        privacySpaceViewModel = getViewModel(PrivacySpaceViewModel::class, null, null)
        verifyPasswordViewModel = getViewModel(VerifyPasswordViewModel::class, null, null)

        setupNavGraph()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val navGraph = findNavController().graph
        // Built from the graph that setupNavGraph just installed, so that graph's start
        // destination counts as top level and gets no up arrow from setupWithNavController.
        val appBarConfiguration = AppBarConfiguration.Builder(navGraph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        toolbar.setupWithNavController(findNavController(), appBarConfiguration)
        // Replaces the click handler that setupWithNavController installed one line above, so up
        // behaves exactly like back, including any back callbacks the fragments register.
        toolbar.setNavigationOnClickListener { onNavigateUpClicked() }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Registered after setupWithNavController's own listener, so the title and icon chosen by
        // updateToolbar replace the ones that listener set on every destination change.
        findNavController().addOnDestinationChangedListener { controller, navDestination, _ ->
            updateToolbar(toolbar, controller, navDestination)
        }
    }

    /**
     * The privacy space list shows no navigation icon; every other destination shows the back
     * drawable. For example, starting at verifyPasswordFragment shows the back icon even though it
     * is the start destination.
     */
    private fun updateToolbar(toolbar: Toolbar, navController: NavController, destination: NavDestination) {
        toolbar.title = destination.label
        if (destination.id == R.id.privacySpaceFragment) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(R.drawable.zui_icon_back)
        }
    }

    private fun setupNavGraph() {
        LogUtil.d("devuser", enterType.toString())
        // Every branch inflates the same graph and changes only its start destination and start
        // arguments; for example, VERIFY_PASSWORD starts at verifyPasswordFragment with type
        // CLOSE_BACKUP.
        when (enterType) {
            EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE -> {
                val bundle = Bundle()
                bundle.putSerializable("enterType", SetPasswordFragment.EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE)
                val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                navGraph.setStartDestination(R.id.setPasswordFragment)
                findNavController().setGraph(navGraph, bundle)
            }

            // Differs from the branch above only in the enterType argument passed to
            // SetPasswordFragment.
            EnterType.SET_PASSWORD_FOR_CONFIRM -> {
                val bundle = Bundle()
                bundle.putSerializable("enterType", SetPasswordFragment.EnterType.SET_PASSWORD_FOR_CONFIRM)
                val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                navGraph.setStartDestination(R.id.setPasswordFragment)
                findNavController().setGraph(navGraph, bundle)
            }

            EnterType.PRIVACY_SPACE -> {
                // A recent entry skips verification and opens the list directly with no start
                // arguments.
                if (PrivacySpaceAccessHelper.isRecentlyEntered()) {
                    val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                    navGraph.setStartDestination(R.id.privacySpaceFragment)
                    findNavController().graph = navGraph
                } else {
                    val bundle = Bundle()
                    bundle.putSerializable("type", VerifyPasswordFragment.Type.ENTER)
                    val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                    navGraph.setStartDestination(R.id.verifyPasswordFragment)
                    findNavController().setGraph(navGraph, bundle)
                }
            }

            EnterType.VERIFY_PASSWORD -> {
                val bundle = Bundle()
                bundle.putSerializable("type", VerifyPasswordFragment.Type.CLOSE_BACKUP)
                val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                navGraph.setStartDestination(R.id.verifyPasswordFragment)
                findNavController().setGraph(navGraph, bundle)
            }

            EnterType.VERIFY_PASSWORD_FOR_FROM_BACKGROUND -> {
                val bundle = Bundle()
                bundle.putSerializable("type", VerifyPasswordFragment.Type.JUST_VERIFY)
                val navGraph = findNavController().navInflater.inflate(R.navigation.privacy_space_nav_graph)
                navGraph.setStartDestination(R.id.verifyPasswordFragment)
                findNavController().setGraph(navGraph, bundle)
            }
        }
    }

    private fun findNavController(): NavController {
        // The cast throws if the container does not hold a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_privacy_space) as NavHostFragment
        return navHostFragment.navController
    }

    private fun onNavigateUpClicked() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Enum constants are Serializable, which lets putExtra and getSerializableExtra carry them
     * through the intent.
     */
    enum class EnterType {
        PRIVACY_SPACE,
        SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE,
        SET_PASSWORD_FOR_CONFIRM,
        VERIFY_PASSWORD,
        VERIFY_PASSWORD_FOR_FROM_BACKGROUND,
    }
}
