/*
 * Combines ListIterator with Closeable so one object can be walked and then closed.
 */
package greendao.query;

import java.io.Closeable;
import java.util.ListIterator;

public interface CloseableListIterator extends ListIterator, Closeable {
}
