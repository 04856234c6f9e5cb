/*
 * Seeds a docs folder in internal storage, builds the PC-transfer web server and drives it over
 * HTTP on loopback port 7777, the way its page does. The page, downloads and previews are fetched
 * with GET, while JSON actions and multipart uploads are POSTed to the handler route. request does
 * the HTTP on a worker thread while the main looper is idled, and action wraps the JSON route and
 * returns the reply's "result" element.
 */
package code.jobs.other.filesTransferOnPC

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import code.SuperCleanerApp
import code.utils.tools.StorageTools
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.lingala.zip4j.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The PC-transfer server as WebServerService starts it, asked on loopback like the page asks it. */
@RunWith(RobolectricTestRunner::class)
class WebServerTest {

    /**
     * One HTTP reply: status, Content-Type, Content-Disposition and raw body. text decodes the
     * body with the platform charset.
     */
    class Reply(val code: Int, val type: String?, val disposition: String?, val body: ByteArray) {
        val text get() = String(body)
    }

    private lateinit var server: WebServer
    private lateinit var docs: File

    @Before
    fun setUp() {
        // The server shows this folder as /Internal/docs, so every request path below maps under
        // it. It starts with a.txt holding "hello" and an empty sub folder.
        docs = File(StorageTools.getInternalStoragePathM(), "docs")
        File(docs, "sub").mkdirs()
        File(docs, "a.txt").writeText("hello")
        server = WebServer(SuperCleanerApp.appContext)
    }

    @After
    fun tearDown() {
        // Stopped after each test, so the next test's server can take the same fixed port.
        server.stop()
    }

    /** Sends the request from another thread while the main looper runs (Glide hands results on through it). */
    private fun request(path: String, type: String? = null, body: ByteArray? = null): Reply {
        var reply: Reply? = null
        var error: Throwable? = null
        val thread = Thread {
            try {
                val c = URL("http://127.0.0.1:7777$path").openConnection() as HttpURLConnection
                if (body != null) {
                    c.requestMethod = "POST"
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", type)
                    c.outputStream.use { it.write(body) }
                }
                // A status of 400 or above carries its body on the error stream, which may be
                // null; that gives an empty body.
                val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
                reply = Reply(c.responseCode, c.contentType, c.getHeaderField("Content-Disposition"),
                        stream?.use { it.readBytes() } ?: ByteArray(0))
            } catch (e: Throwable) {
                error = e
            }
        }
        thread.start()
        val end = System.currentTimeMillis() + 20000
        // Idling the main looper lets the work the server posts there finish, so the worker thread
        // gets its answer. A plain join would stall it.
        while (thread.isAlive && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A failure on the worker thread is rethrown with its own cause. If the 20 s run out,
        // reply is still null and the !! fails instead.
        error?.let { throw it }
        return reply!!
    }

    private fun action(json: String): JsonElement {
        val reply = request("/bridges/php/handler.php", "application/json", json.toByteArray())
        assertEquals(200, reply.code)
        return JsonParser.parseString(reply.text).asJsonObject["result"]
    }

    /**
     * Passes the result JSON as the message, so a failed assertion shows what the server said.
     */
    private fun assertSuccess(result: JsonElement) = assertTrue(result.toString(), result.asJsonObject["success"].asBoolean)

    private fun entry(list: JsonElement, name: String): JsonObject =
            list.asJsonArray.map { it.asJsonObject }.first { it["name"].asString == name }

    @Test
    fun servesThePageThatSpeaksTheHandlerRoute() {
        val page = request("/")
        assertEquals(200, page.code)
        assertTrue(page.type!!.startsWith("text/html"))
        assertTrue(page.text.contains("/bridges/php/handler.php"))
        assertEquals(404, request("/missing.css").code)
    }

    @Test
    fun listsTheStorageRootsThenAFolder() {
        val roots = action("""{"action":"list","path":"/"}""")
        assertEquals("dir", entry(roots, "Internal")["type"].asString)

        val files = action("""{"action":"list","path":"/Internal/docs"}""")
        // Exactly the two entries setUp made. Size comes back as a string: 5 bytes for "hello".
        assertEquals(2, files.asJsonArray.size())
        assertEquals("file", entry(files, "a.txt")["type"].asString)
        assertEquals("5", entry(files, "a.txt")["size"].asString)
        assertEquals("dir", entry(files, "sub")["type"].asString)

        // Sent through request rather than action, so the status is not asserted. An action the
        // handler does not know only has to report success false.
        val unknown = request("/bridges/php/handler.php", "application/json", """{"action":"chmod"}""".toByteArray())
        assertFalse(JsonParser.parseString(unknown.text).asJsonObject["result"].asJsonObject["success"].asBoolean)
    }

    @Test
    fun createsCopiesRenamesMovesAndRemoves() {
        assertSuccess(action("""{"action":"createFolder","newPath":"/Internal/docs/new"}"""))
        assertTrue(File(docs, "new").isDirectory)
        // Creating a folder that already exists reports failure.
        assertFalse(action("""{"action":"createFolder","newPath":"/Internal/docs/new"}""").asJsonObject["success"].asBoolean)

        assertSuccess(action("""{"action":"copy","items":["/Internal/docs/a.txt"],"newPath":"/Internal/docs/new"}"""))
        assertEquals("hello", File(docs, "new/a.txt").readText())
        assertTrue(File(docs, "a.txt").exists())
        // a second copy of the one file is refused and leaves the copy there as it is
        File(docs, "a.txt").writeText("changed")
        assertFalse(action("""{"action":"copy","items":["/Internal/docs/a.txt"],"newPath":"/Internal/docs/new"}""").asJsonObject["success"].asBoolean)
        assertEquals("hello", File(docs, "new/a.txt").readText())

        assertSuccess(action("""{"action":"rename","item":"/Internal/docs/new/a.txt","newItemPath":"/Internal/docs/new/b.txt"}"""))
        assertEquals("hello", File(docs, "new/b.txt").readText())
        assertFalse(File(docs, "new/a.txt").exists())

        assertSuccess(action("""{"action":"move","items":["/Internal/docs/new/b.txt"],"newPath":"/Internal/docs/sub"}"""))
        assertEquals("hello", File(docs, "sub/b.txt").readText())
        assertFalse(File(docs, "new/b.txt").exists())

        // remove takes several items at once, here the emptied folder and a file.
        assertSuccess(action("""{"action":"remove","items":["/Internal/docs/new","/Internal/docs/sub/b.txt"]}"""))
        assertFalse(File(docs, "new").exists())
        assertFalse(File(docs, "sub/b.txt").exists())
    }

    @Test
    fun compressesExtractsAndZipsADownload() {
        // compressedFilename has no extension, yet the archive appears as pack.zip in destination,
        // with a.txt at its top level.
        assertSuccess(action("""{"action":"compress","items":["/Internal/docs/a.txt"],"destination":"/Internal/docs/sub","compressedFilename":"pack"}"""))
        assertEquals(listOf("a.txt"), ZipFile(File(docs, "sub/pack.zip")).fileHeaders.map { it.fileName })

        assertSuccess(action("""{"action":"extract","item":"/Internal/docs/sub/pack.zip","destination":"/Internal/docs","folderName":"out"}"""))
        assertEquals("hello", File(docs, "out/a.txt").readText())

        val item = URLEncoder.encode("/Internal/docs/a.txt", "UTF-8")
        // downloadMultiple takes URL-encoded paths. It answers with the file-system path of a zip
        // it wrote beside the items, in docs here.
        val zipPath = action("""{"action":"downloadMultiple","items":["$item"]}""").asString
        assertEquals(docs.path, File(zipPath).parent)
        assertEquals(listOf("a.txt"), ZipFile(zipPath).fileHeaders.map { it.fileName })
    }

    @Test
    fun uploadsFilesIntoAFolder() {
        val boundary = "----pcjobs"
        // A hand-built multipart body: a destination field names the target folder, and one file
        // part's filename becomes the stored name.
        val body = ("--$boundary\r\nContent-Disposition: form-data; name=\"destination\"\r\n\r\n/Internal/docs/sub\r\n" +
                "--$boundary\r\nContent-Disposition: form-data; name=\"file-0\"; filename=\"up.txt\"\r\n" +
                "Content-Type: text/plain\r\n\r\nuploaded\r\n--$boundary--\r\n").toByteArray()
        // action would send the body as JSON, so the upload goes through request and the result is
        // unwrapped here.
        val reply = request("/bridges/php/handler.php", "multipart/form-data; boundary=$boundary", body)
        assertSuccess(JsonParser.parseString(reply.text).asJsonObject["result"])
        assertEquals("uploaded", File(docs, "sub/up.txt").readText())
    }

    @Test
    fun downloadsAndPreviewsAFile() {
        // A download is a GET with the action and an encoded path in the query. It is answered
        // with the raw bytes as an attachment named after the file.
        val download = request("/bridges/php/handler.php?action=download&path=" + URLEncoder.encode("/Internal/docs/a.txt", "UTF-8"))
        assertEquals("hello", download.text)
        assertEquals("attachment; filename=\"a.txt\"", download.disposition)

        val picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        File(docs, "p.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val preview = request("/bridges/php/handler.php?action=preview&path=" + URLEncoder.encode("/Internal/docs/p.png", "UTF-8"))
        assertEquals(200, preview.code)
        // Bytes 1 to 3 of a PNG signature spell PNG, so the preview is sent as a PNG.
        assertEquals("PNG", String(preview.body, 1, 3))
        val bitmap = BitmapFactory.decodeByteArray(preview.body, 0, preview.body.size)
        // The preview comes back at 90 x 51 rather than the source's 400 x 300.
        assertEquals(90, bitmap.width)
        assertEquals(51, bitmap.height)
    }
}
