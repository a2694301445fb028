/*
 * Walks a CursorList by index in both directions, reading each element through list.get and
 * bounding moves by list.size; it cannot change the list, and with closeAtEnd it closes the list
 * as soon as the last element is returned.
 */
package greendao.query;

import java.util.NoSuchElementException;

public class CursorIterator implements CloseableListIterator {

    final CursorList list;
    private final boolean closeAtEnd;
    private int position;


    /**
     * position is the index that the next call to next() will return.
     */
    public CursorIterator(CursorList list, int position, boolean closeAtEnd) {
        this.list = list;
        this.position = position;
        this.closeAtEnd = closeAtEnd;
    }

    @Override
    public void add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        list.close();
    }

    @Override
    public boolean hasNext() {
        return this.position < this.list.size;
    }

    @Override
    public boolean hasPrevious() {
        return this.position > 0;
    }

    @Override
    public Object next() {
        if (this.position >= this.list.size) {
            throw new NoSuchElementException();
        }
        Object nextObject = this.list.get(this.position);
        this.position++;
        // With size 3, the call returning index 2 leaves position at 3 and closes the list when
        // closeAtEnd is set.
        if (this.position == this.list.size && this.closeAtEnd) {
            close();
        }
        return nextObject;
    }

    @Override
    public int nextIndex() {
        return this.position;
    }

    @Override
    public Object previous() {
        if (this.position <= 0) {
            throw new NoSuchElementException();
        }
        this.position--;
        return this.list.get(this.position);
    }

    @Override
    public int previousIndex() {
        // Gives -1 at the start, following the ListIterator convention.
        return this.position - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Object object) {
        throw new UnsupportedOperationException();
    }

}
