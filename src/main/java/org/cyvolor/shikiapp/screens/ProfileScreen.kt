/*
 * Renders the profile tab by collecting the login response and view state from ProfileViewModel
 * and choosing a sub-screen for the current LoginResponse case. For a logged-in user it hands the
 * user, state, event handler, sign-out and navigation callbacks to UserView. When nobody is logged
 * in, LoginScreen checks whether the app's link domain is verified. If it is, LoginScreen offers a
 * button that opens the Shikimori OAuth authorization page in the browser. If it is not, it sends
 * the user to the app-links settings and checks again when they return.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.ktor.http.URLBuilder
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.viewModels.ProfileViewModel
import org.cyvolor.shikiapp.network.response.LoginResponse
import org.cyvolor.shikiapp.utils.AUTH_SCOPES
import org.cyvolor.shikiapp.utils.extensions.appLinksSettings
import org.cyvolor.shikiapp.utils.extensions.isDomainVerified
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun ProfileScreen(onNavigate: (Screen) -> Unit, visibility: NavigationBarVisibility) {
    val model = viewModel<ProfileViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // off-screen updates are not applied until the screen returns.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // Binding the delegated state to a local val lets each branch smart-cast it, for example to
    // read result.user in the Logged case.
    when (val result = response) {
        is LoginResponse.Logging -> LoadingScreen()

        is LoginResponse.Logged -> UserView(
            user = result.user,
            state = state,
            onEvent = model::onEvent,
            onNavigate = onNavigate,
            back = model::signOut,
            visibility = visibility,
        )

        is LoginResponse.NotLogged -> LoginScreen()
        is LoginResponse.NetworkError -> ErrorScreen(onRefresh = model::loadData)
        else -> {}
    }
}

@Composable
private fun LoginScreen() {
    val context = LocalContext.current
    // The verification check runs once when this composable enters composition. After that it is
    // refreshed only by the settings-result callback below, not on later recompositions.
    var canOpenLinks by remember {
        mutableStateOf(isDomainVerified(context))
    }

    // The result code from the settings screen is ignored. Returning from settings by any means
    // re-queries the domain verification and can switch the screen to the login button.
    val openAppLinksCallback =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            canOpenLinks = isDomainVerified(context)
        }

    // encodedParameters appends values without re-encoding them, so the "+" joiner stays literal.
    // For example, scopes with shikiValue "a" and "b" produce "scope=a+b", which a form decoder
    // reads as "a b".
    val uri = URLBuilder("https://shikimori.one/oauth/authorize").apply {
        encodedParameters.append("client_id", "YOUR_CLIENT_ID")
        encodedParameters.append("redirect_uri", "app://login")
        encodedParameters.append("response_type", "code")
        encodedParameters.append("scope", AUTH_SCOPES.joinToString("+") { it.shikiValue })
    }.let {
        Uri.parse(it.buildString())
    }

    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even if the composition's context is not
    // an Activity.
    val redirectToBrowser: () -> Unit = {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The explanatory header is pinned to the top and shown only while link handling is
        // unverified.
        if (!canOpenLinks) {
            Column(
                modifier = Modifier.align(Alignment.TopCenter),
                verticalArrangement = Arrangement.spacedBy(space = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    modifier = Modifier.size(56.dp),
                    painter = painterResource(R.drawable.vector_glass_tick),
                    contentDescription = null,
                )
                Text(
                    text = stringResource(R.string.text_pay_attention),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = stringResource(R.string.text_add_app_links),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // This column is centered and 240dp wide, so the login button's fillMaxWidth spans 240dp
        // and not the whole screen.
        Column(
            modifier = Modifier
                .width(240.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Login is offered only after verification, so the browser redirect can come back into
            // the app.
            if (canOpenLinks) {
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = redirectToBrowser
                ) {
                    Text(stringResource(R.string.text_login))
                }
                Text(
                    text = stringResource(R.string.text_forward_to_browser),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            } else {
                FilledTonalButton(
                    onClick = {
                        val intent = appLinksSettings(context)
                        openAppLinksCallback.launch(intent)
                    }
                ) {
                    Text(stringResource(R.string.text_open_settings))
                }
            }

        }
    }
}
