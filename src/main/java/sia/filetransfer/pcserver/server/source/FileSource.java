package sia.filetransfer.pcserver.server.source;

/**
 * Where the served files come from.
 */
public interface FileSource {
    enum FileSourceType implements FileSource {
        DEFAULT
    }
}
