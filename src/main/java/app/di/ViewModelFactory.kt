/*
 * Adapts a Provider to ViewModelProvider.Factory by returning provider.get() cast to the requested
 * class, without checking modelClass.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Provider

class ViewModelFactory<T : ViewModel>(
    private val provider: Provider<T>,
) : ViewModelProvider.Factory {
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        @Suppress("UNCHECKED_CAST")
        return provider.get() as VM
    }
}
