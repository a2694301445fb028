package com.syteza.cores.obmeza;

/**
 * Called by the gesture service once a pay gesture is recognised (transaction 1, as the
 * tree's obmeza.GestureCallback answers it).
 */
interface IObmeZaPayCallback {
    void obmezaCallback();
}
