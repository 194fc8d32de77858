package reader

import kotlinx.coroutines.delay

suspend fun ReaderSearchFragment.scrollSettingCoroutine(){

    // Waits half a second before switching the setting to "scroll".
    delay(500)
    userSettings.update("scroll")

}
