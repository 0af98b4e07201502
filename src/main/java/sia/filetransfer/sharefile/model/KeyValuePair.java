/*
 * Serializable pair of two strings, a key and a value, both public and mutable.
 */
package sia.filetransfer.sharefile.model;

import java.io.Serializable;

public final class KeyValuePair implements Serializable {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
