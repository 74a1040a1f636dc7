/*
 * A NanoHTTPD server that resolves each request URI against root and streams that file back, with
 * a MIME type guessed from its name.
 */
package expo.modules.internalhttpserver

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

// Serves the files under root (default: the process's working directory) by request path; 404 if missing.
class InternalHttpServer(host: String, port: Int, private val root: File = File(".")) : NanoHTTPD(host, port) {
    override fun serve(session: IHTTPSession): Response {
        val file = File(root, session.uri)
        // A directory fails isFile too, so a request for one also gets the 404.
        if (!file.isFile) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
        }
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.name), FileInputStream(file), file.length())
    }
}
