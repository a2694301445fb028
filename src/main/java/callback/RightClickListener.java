package callback;

/**
 * Told when the entry at the right of a title bar is clicked.
 */
public interface RightClickListener {
    void onClick();
}
