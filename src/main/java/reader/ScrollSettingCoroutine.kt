/*
 * Waits half a second, then applies the "scroll" user setting.
 */
package reader

import kotlinx.coroutines.delay

suspend fun ReaderFragment.scrollSettingCoroutine(){

    delay(500)
    userSettings.applySetting("scroll")

}
