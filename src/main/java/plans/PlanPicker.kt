/*
 * Shows a card holding either the sign-in form or, once signed in, the stored plan and buttons for
 * the two paid plans. The signed-in flag starts from the logged_in preference. It turns true when
 * LoginForm reports success, so the card switches without rereading preferences.
 */
package plans

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.login.LoginForm
import network.ApiClient
import session.SessionManager

/** Signed out, the sign-in form; signed in, the current plan and the two plans to buy. */
@Composable
fun PlanPicker(api: ApiClient, prefs: SessionManager, onPro: () -> Unit, onVip: () -> Unit, onDismiss: () -> Unit) {
    // onDismiss runs when the picker leaves composition, whatever removed it.
    DisposableEffect(Unit) { onDispose(onDismiss) }
    // Read once, on first composition. Later preference writes don't change it; only LoginForm's
    // callback does.
    var loggedIn by remember { mutableStateOf(prefs.preferences.getBoolean("logged_in", false)) }
    Card(Modifier.padding(24.dp)) {
        Column(Modifier.padding(16.dp)) {
            if (!loggedIn) {
                LoginForm(api, prefs) { loggedIn = true }
            } else {
                // Shows the plan preference as stored, such as pro, and nothing after the label
                // when none was stored.
                Text("اشتراک فعلی: ${prefs.preferences.getString("plan", "")}")
                Button(onPro) { Text("Pro") }
                Button(onVip) { Text("VIP") }
            }
        }
    }
}
