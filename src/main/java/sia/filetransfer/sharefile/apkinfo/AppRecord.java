/*
 * Serializable pair of an app name and a path, filled either by the constructor or directly
 * through the public fields.
 */
package sia.filetransfer.sharefile.apkinfo;

import java.io.Serializable;

public class AppRecord implements Serializable {

    public String name;
    public String path;

    public AppRecord() {
    }

    public AppRecord(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
