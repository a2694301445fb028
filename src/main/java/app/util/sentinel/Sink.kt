/*
 * Interface with no members; NoOp is a shared singleton implementation that does nothing.
 */
package app.util.sentinel

interface Sink {

    object NoOp : Sink
}
