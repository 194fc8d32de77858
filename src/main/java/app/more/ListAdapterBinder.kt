/*
 * Replaces the RecyclerView's adapter with a new ItemAdapter for every observed value, rather than
 * updating the adapter it already has.
 */
package app.more

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemAdapter
import kotlin.jvm.internal.Lambda

class ListAdapterBinder(recyclerView: RecyclerView) :
    Observer<Any?>,
    Lambda<Unit>(1), Function1<Any?, Unit> {
  val recyclerView = recyclerView

  // Observed LiveData values are handed to invoke.
  override fun onChanged(value: Any?) = invoke(value)

  override fun invoke(t: Any?) {
    // The observed value must be a List, or the cast throws.
    val adapter = ItemAdapter(t as List<*>)
    this.recyclerView.adapter = adapter
  }
}
