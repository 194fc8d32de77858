/*
 * A delegate whose value is tied to the fragment's view. When the fragment is created it starts
 * watching the fragment's view lifecycles and clears the value when each view is destroyed.
 * Reading before a set or after that clear throws, so the value must be set again for every new
 * view.
 */
package delegates

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment property (a view binding) that is cleared when the fragment's view is destroyed.
 */
fun <T : Any> fragmentProperty(fragment: Fragment): ReadWriteProperty<Fragment, T> = FragmentProperty(fragment)

private class FragmentProperty<T : Any>(fragment: Fragment) : ReadWriteProperty<Fragment, T> {
    private var value: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Observed with the fragment as owner, so each view lifecycle the fragment gets,
                // including after recreation, gets its own destroy observer; a null owner is
                // skipped.
                fragment.viewLifecycleOwnerLiveData.observe(fragment) { viewOwner ->
                    viewOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            value = null
                        }
                    })
                }
            }
        })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: throw IllegalStateException("${property.name} is read while the fragment has no view")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
    }
}
