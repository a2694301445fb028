package com.syteza.filemanager.privacySpace

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emission calls the fragment's requestBiometric, whether the password check passed or
 * failed.
 */
class PasswordStateCollector(
    private val fragment: VerifyPasswordFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onPasswordChecked(value)
    }

    // The emitted value is ignored; every emission triggers the request.
    suspend fun onPasswordChecked(value: Boolean) {
        fragment.requestBiometric()
    }
}
