/*
 * Walks a flat array of alternating keys and values as pairs, one pair per yield, through a single
 * reused MutablePair.
 */
package ca.ralvivio.ofys.client.util;

import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.MutablePair;

public class KeyValueYieldIterator extends YieldIterator<IPair<String,String>> {

    private int i;
    private String[] keyValuePairs;
    private int size;
    private MutablePair<String,String> mutablePair;

    public KeyValueYieldIterator(final String[] keyValuePairs)
    {
        this.keyValuePairs = keyValuePairs;
        // An odd length drops the last element, so five entries give two pairs; a null array gives
        // none.
        this.size = (keyValuePairs==null ? 0 : keyValuePairs.length/2);
        this.i = 0;
        // Each yield overwrites this same object, so callers must copy a pair before moving on.
        this.mutablePair = new MutablePair<>();
    }

    @Override
    protected IPair<String, String> yield() {
        if (i < size) {
            ++i;
            mutablePair.first = keyValuePairs[(i - 1) * 2];
            mutablePair.second = keyValuePairs[(i - 1) * 2 + 1];
            return mutablePair;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "KeyValueYieldIterator [size=" + size + "]";
    }
}
