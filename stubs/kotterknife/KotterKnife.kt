// Stand-in for Kotterknife (Jake Wharton's view binding for Kotlin, package kotterknife), which
// Maven Central does not serve: only the Activity.bindView that the settings activities call.
package kotterknife

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lets an activity declare its views as properties before setContentView: the view with [id] is
 * looked up on the first read, after the layout is set, and kept for later reads.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = ViewBinding(id)

private class ViewBinding<V : View>(private val id: Int) : ReadOnlyProperty<Activity, V> {
    private var view: V? = null

    /** A missing view is a layout mistake, so it fails loudly with the property's name. */
    override fun getValue(thisRef: Activity, property: KProperty<*>): V {
        val bound = view
        if (bound != null) {
            return bound
        }
        @Suppress("UNCHECKED_CAST")
        val found = thisRef.findViewById<View>(id) as V?
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        view = found
        return found
    }
}
