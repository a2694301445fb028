package app.viewmodel.ext

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import function.Function0
import koincontext.KoinAndroidContext
import koinprovider.KoinProvider
import org.koin.core.Koin
import parameters.DefinitionParameters
import qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Returns the Koin instance of this [ViewModelStoreOwner], which must also be a [ComponentCallbacks]
 */
private fun ViewModelStoreOwner.getKoinScope(): Koin {
	// The cast throws ClassCastException when the owner is not also a ComponentCallbacks, so only
	// such owners may call this.
	return KoinAndroidContext.getScope(this as ComponentCallbacks)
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
	KoinProvider.resolveViewModel(getKoinScope(), this, clazz, qualifier, parameters)
