/*
 * Exposes the view model's dialog toggle as a no-argument function value.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

internal fun toggleDialogReference(viewModel: UserRateViewModel): () -> Unit =
    viewModel::toggleDialog
