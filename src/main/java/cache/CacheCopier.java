/*
 * Holds no state or logic of its own; it only serves as the enclosing scope of the Entry
 * interface.
 */
package cache;

/**
 * Copies of tracks in the cache.
 */
public class CacheCopier {

    /**
     * A file whose copy in the cache is tracked: its size, how much of it is copied (-1: not
     * known yet) and its place in the cache.
     */
    public interface Entry {
        void setCopied(long total);

        long getSize();

        String getUrl();
    }
}
