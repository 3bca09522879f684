package com.torbelia.app.ui

import com.torbelia.app.data.RadioStation

/** Radyo listesinin durumu: yükleniyor, hazır ya da hata metni. */
sealed interface RadioState {
    data object Loading : RadioState
    data class Ready(val stations: List<RadioStation>) : RadioState
    data class Failed(val message: String) : RadioState
}
