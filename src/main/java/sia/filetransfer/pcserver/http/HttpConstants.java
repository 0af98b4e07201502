/*
 * An empty final class in the http package, with no members.
 */
package sia.filetransfer.pcserver.http;

public final class HttpConstants {
}
