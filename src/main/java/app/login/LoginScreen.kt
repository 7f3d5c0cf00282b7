/*
 * Fills the padded area with the background colour and shows a WebPage for url, using the API
 * client's cookie manager. WebPage is placed first in the Box so that PlanPicker, when the view
 * model reports it visible, is drawn over it. While the picker is visible, the page is drawn at
 * 30% opacity. reloadKey's value is passed to WebPage on every composition.
 */
package app.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlin.enums.EnumEntries
import network.ApiClient
import plans.PlanPicker
import session.SessionManager
import theme.BackgroundColor
import util.isVisible
import viewmodel.LoginViewModel
import web.WebPage

@Composable
fun LoginScreen(
    padding: PaddingValues,
    api: ApiClient,
    picker: LoginViewModel,
    prefs: SessionManager,
    onPro: () -> Unit,
    onVip: () -> Unit,
    url: MutableState<String>,
    reloadKey: MutableIntState,
    tabs: EnumEntries<*>,
    selectedTab: MutableIntState,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(BackgroundColor),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The index callback from the page is clamped into tabs.indices before it is stored. With
        // three tabs, an index of 5 selects tab 2 and -1 selects tab 0.
        WebPage(
            url.value,
            api.cookieManager,
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = if (picker.isVisible) 0.3f else 1f },
            reloadKey.intValue,
            { index: Int -> selectedTab.intValue = index.coerceIn(tabs.indices) },
        )

        if (picker.isVisible) {
            // Reloads the page once the plan picker is dismissed
            PlanPicker(api, prefs, onPro, onVip) { reloadKey.intValue++ }
        }
    }
}
