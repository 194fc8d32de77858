package app.bookshelf

import android.app.Activity
import id.b2_2
import `in`.ralmerio.ebookreader.model.Book
import java.io.ByteArrayInputStream
import kotlin.jvm.internal.Lambda

/**
 * One class serves several callers: kind picks the branch, and receiver, argument and extra are
 * cast to the types that branch expects, so a mismatched value throws ClassCastException.
 */
class MultiActionLambda(val receiver: Any?, val argument: Any?, val extra: Any?, val kind: Int) :
    Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // logs the event and opens the book through the view model
            val viewModel = receiver as BookshelfViewModel
            val book = argument as Book
            viewModel.sortingPreferences.logEvent("Open book ${book.title}")
            viewModel.openBook(extra as Activity, book.identifier)
            Unit
        }

        1 -> {
            // finds the Java superclass or interface type that matches the supertype
            val cls = (receiver as df.c0_2).x0().f()
            if (cls !is od.f) {
                throw nc.h("Supertype not a class: $cls", 2)
            }
            val jClass = b2_2.j(cls) ?: throw nc.h(
                "Unsupported superclass of ${argument as id.y_2}: $cls", 2
            )
            val selfReflection = extra as id.b0_2
            // A direct superclass match returns the generic superclass. Otherwise the position in
            // interfaces indexes genericInterfaces, because both arrays list the interfaces in the
            // same declared order.
            if (selfReflection.d_3.superclass == jClass) {
                selfReflection.d_3.genericSuperclass
            } else {
                val index = selfReflection.d_3.interfaces.indexOf(jClass)
                // indexOf returns -1 when jClass is not among the directly implemented interfaces.
                if (index < 0) {
                    throw nc.h(
                        "No superclass of ${argument as id.y_2} in Java reflection for $cls", 2
                    )
                }
                selfReflection.d_3.genericInterfaces[index]
            }
        }

        else -> {
            // parses the stream with the registry taken from the given components
            val extractor = receiver as ne.z_2
            val inputStream = argument as ByteArrayInputStream
            val protoMessage = (extra as bf.q_2).b.c as ze.m_2
            (extractor as ne.c_2).a(inputStream, protoMessage.p)
        }
    }
}
