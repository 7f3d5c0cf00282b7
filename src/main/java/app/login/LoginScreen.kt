package app.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import java.net.CookieManager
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
    loadingState: LoginViewModel,
    prefs: SessionManager,
    onPlanChanged: () -> Unit,
    onDone: () -> Unit,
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
        WebPage(
            url.value,
            api.cookieManager as CookieManager,
            Modifier
                .fillMaxSize()
                .graphicsLayer(remember(loadingState) {
                    val block: GraphicsLayerScope.() -> Unit = {
                        alpha = if (loadingState.isVisible) 0.3f else 1f
                    }
                    block
                }),
            reloadKey.intValue,
            { index: Int -> selectedTab.intValue = index.coerceIn(tabs.indices) },
        )

        // While visible, the picker overlays the page, which is dimmed to 0.3 alpha.
        if (loadingState.isVisible) {
            // Reloads the page once the plan picker is dismissed
            val onDismiss: () -> Unit = remember { { reloadKey.intValue++ } }
            PlanPicker(api, prefs, onPlanChanged, onDone, onDismiss)
        }
    }
}
