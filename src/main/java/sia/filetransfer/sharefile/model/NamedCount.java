/*
 * Pairs a name with an integer count; the constructor takes the name first.
 */
package sia.filetransfer.sharefile.model;

public final class NamedCount {
    public int count;
    public String name;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
