package app.ui.click

/** Told when a click it wrapped has been handled; [source] says which kind of click it was. */
interface ClickController {
    fun onClickHandled(source: Int)
}

/** A [ClickController] given as a plain function. */
fun interface ListenerClickController : ClickController
