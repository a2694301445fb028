package app.util.sentinel

interface Sink2 {

    /**
     * Implementation that keeps every default of the interface unchanged.
     */
    object NoOp : Sink2
}
