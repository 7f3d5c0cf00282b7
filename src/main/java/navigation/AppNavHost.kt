/*
 * Builds the app's single destination: a scaffold with a bottom bar above LoginScreen. The bar
 * holds one item per Tab plus a subscription toggle. Choosing a tab updates selectedTab and url
 * together. The toggle flips the LoginViewModel's pickerShown flag. url, reloadKey, the tab list
 * and both PlanClickHandlers are passed to LoginScreen.
 */
package navigation

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.login.LoginScreen
import app.login.PlanClickHandler
import billing.BillingManager
import network.ApiClient
import session.SessionManager
import util.isVisible
import viewmodel.LoginViewModel

/** The bottom bar's tabs, each a page on the API's site. */
enum class Tab(val title: String, private val page: String) {
    Home("خانه", "/"),
    /**
     * ordinal is the index stored in selectedTab and sent by the page through TabBridge.select, so
     * reordering entries changes which page an index means.
     */
    Library("کتابخانه", "/library");

    val url: String get() = ApiClient.url.resolve(page).toString()
}

@Composable
fun AppNavHost(navController: NavHostController, api: ApiClient, session: SessionManager, billing: BillingManager,
               onMessage: (String) -> Unit) {
    NavHost(navController, startDestination = "main") {
        composable("main") {
            // Inside a NavHost destination, viewModel() is scoped to that back-stack entry, so
            // pickerShown survives recomposition and configuration changes.
            val picker: LoginViewModel = viewModel()
            // An index into Tab.entries. Its 0 is Home, matching url's starting value.
            val selectedTab = remember { mutableIntStateOf(0) }
            val url = remember { mutableStateOf(Tab.Home.url) }
            // A counter handed to LoginScreen next to url. WebPage reloads when the reloadKey it
            // receives changes while the url stays the same.
            val reloadKey = remember { mutableIntStateOf(0) }
            Scaffold(bottomBar = {
                NavigationBar {
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(selectedTab.intValue == tab.ordinal, {
                            selectedTab.intValue = tab.ordinal
                            url.value = tab.url
                        }, icon = {}, label = { Text(tab.title) })
                    }
                    // Selected exactly while the picker shows, and tapping it toggles the picker.
                    // It is not a Tab, so selectedTab and url stay as they are.
                    NavigationBarItem(picker.isVisible, { picker.pickerShown.value = !picker.isVisible },
                        icon = {}, label = { Text("اشتراک") })
                }
            }) { padding ->
                LoginScreen(
                    padding, api, picker, session,
                    PlanClickHandler(0, billing, onMessage, api), PlanClickHandler(1, billing, onMessage, api),
                    url, reloadKey, Tab.entries, selectedTab,
                )
            }
        }
    }
}
