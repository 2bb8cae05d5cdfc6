/*
 * Exposes the view model's increment method as a plain function value.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

internal fun incrementReference(viewModel: UserRateViewModel): (Long) -> Unit =
    viewModel::increment
