/*
 * Wraps the view model's event handler as a function that takes rate events.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

internal fun onEventReference(viewModel: UserRateViewModel): (RateEvent) -> Unit =
    viewModel::onEvent
