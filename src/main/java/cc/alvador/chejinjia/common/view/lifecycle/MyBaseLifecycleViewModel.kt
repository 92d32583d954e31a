/*
 * Holds four observable channels that subclasses write to and that LifecycleObserverBinder turns
 * into loading views, toasts and activity finishing. Subclasses post through the protected
 * helpers. The toastMessage and finishEvent channels have no helper here, so they are set through
 * the public fields.
 */
package cc.alvador.chejinjia.common.view.lifecycle

import cc.alvador.lib.lifecycle.livedata.VersionedLiveData
import cc.alvador.lib.lifecycle.viewmodel.BaseLifecycleViewModel

open class MyBaseLifecycleViewModel : BaseLifecycleViewModel() {

        val progressMessage: VersionedLiveData<String> = VersionedLiveData()
        
        val toastMessage: VersionedLiveData<String> = VersionedLiveData()
        
        val statusMessage: VersionedLiveData<String> = VersionedLiveData()
        
        val finishEvent: VersionedLiveData<Boolean> = VersionedLiveData()
        
        protected fun postProgressMessage(message: String) {
                progressMessage.postValue(message)
        }
        
        protected fun postStatusMessage(message: String) {
                statusMessage.postValue(message)
        }

        protected fun clearStatusMessage() {
                // Posting null, not an empty string, is what makes the binder hide the loading
                // view.
                statusMessage.postValue(null)
        }
}
