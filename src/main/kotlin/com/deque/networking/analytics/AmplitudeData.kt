package com.deque.networking.analytics

// Used as the payload for Amplitude

data class AmplitudeData (val api_key: String,
                          val events: List<AmplitudeEvent>
)
