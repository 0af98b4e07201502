/*
 * Carries a name and a list of file-path strings between Android components as a Parcelable. count
 * is recorded as the size of the list when the object is built. The public constructor is used on
 * the sending side, and CREATOR rebuilds an instance from a parcel through the private
 * constructor.
 */
package sia.filetransfer.sharefile.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class FileListParcel implements Parcelable {
    public static final Parcelable.Creator<FileListParcel> CREATOR = new Parcelable.Creator() {
        public final FileListParcel createFromParcel(Parcel parcel) {
            return new FileListParcel(parcel);
        }

        public final FileListParcel[] newArray(int size) {
            return new FileListParcel[size];
        }
    };

    private String name;

    private List<String> files;

    private int count;

    /**
     * Reads the fields in the order writeToParcel writes them: name, string list, count. Changing
     * one order without the other misreads the parcel.
     */
    private FileListParcel(Parcel parcel) {
        this.name = "";
        this.files = new ArrayList();
        this.count = 0;
        this.name = parcel.readString();
        this.files = parcel.createStringArrayList();
        this.count = parcel.readInt();
    }

    /**
     * files must be non-null because count is taken from its size; three paths give a count of 3.
     * The list reference is kept as passed.
     */
    public FileListParcel(String name, List<String> files) {
        this.name = "";
        this.files = new ArrayList();
        this.count = 0;
        this.name = name;
        this.files = files;
        this.count = files.size();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        // Written as a string list so that createStringArrayList can read it back
        parcel.writeStringList(this.files);
        parcel.writeInt(this.count);
    }
}
