package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel

// Adapted reference: the second parameter of update keeps its default value
internal fun updateReference(viewModel: UserRateViewModel): (String) -> Unit =
    viewModel::update
