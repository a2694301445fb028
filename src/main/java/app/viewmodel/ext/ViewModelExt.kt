package app.viewmodel.ext

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Returns the Koin instance of this [ViewModelStoreOwner], which must also be a [ComponentCallbacks]
 */
private fun ViewModelStoreOwner.getKoinScope(): Koin {
	// The cast throws ClassCastException when the owner is not also a ComponentCallbacks, so only
	// such owners may call this.
	return (this as ComponentCallbacks).getKoin()
}
/**
 * Gets or creates a ViewModel instance by Koin
 * @param clazz - class of Type T
 */
fun <T : ViewModel> ViewModelStoreOwner.getViewModel(
	clazz: KClass<T>,
	qualifier: Qualifier?,
	parameters: Function0<DefinitionParameters>?
): T =
	getKoinScope().getViewModel(this, clazz, qualifier, parameters)
