package app.media

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zziv
import delivery.EventTransport
import engine.RecyclerCallback
import engine.Resource
import events.Event
import events.Priority
import media.Constants
import media.FlagSet

class Latch(var store: Any?, var opened: Boolean) {


    constructor() : this(null, false)

    /**
     * Type 2 stores the shared instance, type 3 a SparseBooleanArray to collect into, and any
     * other type a main-looper Handler.
     */
    constructor(type: Int) : this(
        when (type) {
            2 -> {
                val instance = Constants.SHARED_INSTANCE
                instance
            }
            3 -> {
                SparseBooleanArray()
            }
            else -> {
                Handler(Looper.getMainLooper(), RecyclerCallback(0))
            }
        }, false
    )

    fun add(i: Int) {
        // Adding is only allowed before build, and build works once.
        kotlin.jvm.internal.l_2.h(!opened)
        (this.store as SparseBooleanArray).append(i, true)
    }
    
    fun build(): FlagSet {
        kotlin.jvm.internal.l_2.h(!opened)
        opened = true
        return FlagSet(
            this.store as SparseBooleanArray
        )
    }

    @Synchronized
    fun open(): Boolean {
        // Only the first caller gets true. Threads waiting on this monitor are woken.
        if (opened) {
            return false
        }
        opened = true
        (this as java.lang.Object).notifyAll()
        return true
    }

    @Synchronized
    fun dispatch(resource: Resource, deferred: Boolean) {
        // A recycle during another recycle, or a deferred one, is posted to the handler instead of
        // running here.
        if (opened || deferred) {(this.store as Handler).obtainMessage(1, resource).sendToTarget()
            return
        }
        // The flag marks that a recycle is in progress.
        opened = true
        
        resource.recycle()
        opened = false
    }

    fun log(zziv: zziv) {
        if (opened) {
            zzb.zzk("BillingLogger", "Skipping logging since initialization failed.")
            return
        }
        // Any failure is logged and swallowed, so logging never throws to the caller.
        try {
            val b = store as EventTransport
            val a = Event(zziv, Priority.DEFAULT, null)
            b.schedule(a, androidx.compose.ui.graphics.colorspace.a_2(22))
        } catch (e: Throwable) {
            zzb.zzk("BillingLogger", "logging failed.")
        }
    }
}
