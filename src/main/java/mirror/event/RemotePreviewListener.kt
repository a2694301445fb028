/*
 * Callback that receives each pooled PreviewEvent update from the preview dispatcher.
 */
package mirror.event

interface RemotePreviewListener {
    fun onPreviewEvent(previewEvent: PreviewEvent)
}
