// Stands in for every outside server the app reaches: one HTTP server on 127.0.0.1 that answers
// from the data files under stubdata/ on the class path. Also serves what no other stub file
// covers: static files (M3U hosts, podcast RSS feeds, user lists), remote images and media bytes.
package com.torbelia.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

internal class Reply(val code: Int, val type: String, val body: ByteArray) {
    constructor(json: Any) : this(200, "application/json; charset=utf-8", json.toString().toByteArray())
}

object StubServer {
    // System properties are shared by every class loader, so Robolectric sandboxes reuse one server.
    private const val PORT_KEY = "torbelia.stub.port"
    private const val FAIL_KEY = "torbelia.stub.fail"

    /** Starts the server once per JVM and sends https://HOST/PATH to http://127.0.0.1:PORT/HOST/PATH. */
    fun start(): Int = synchronized(System.getProperties()) {
        System.getProperty(PORT_KEY)?.toIntOrNull() ?: launch()
    }

    private fun launch(): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> try { respond(ex) } finally { ex.close() } }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        // Started from a daemon thread so that the dispatcher thread it creates is a daemon too.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        System.setProperty(PORT_KEY, server.address.port.toString())
        try {
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection =
                        URL("$baseUrl/${u.host}${u.path}" + (u.query?.let { "?$it" } ?: "")).openConnection()
                }
            }
        } catch (_: Error) {
            // A factory was already set in this JVM; it can be set only once.
        }
        return server.address.port
    }

    val baseUrl: String get() = "http://127.0.0.1:${start()}"

    /** While set, every request whose first path segment is [host] answers HTTP 500. */
    fun failHost(host: String, fail: Boolean = true) {
        synchronized(System.getProperties()) {
            val hosts = failing().let { if (fail) it + host else it - host }
            System.setProperty(FAIL_KEY, hosts.joinToString(","))
        }
    }

    private fun failing() = System.getProperty(FAIL_KEY).orEmpty().split(',').filter { it.isNotEmpty() }.toSet()

    private fun respond(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val first = path.removePrefix("/").substringBefore('/')
        val ext = path.substringAfterLast('.', "").lowercase()
        val reply = runCatching {
            when {
                first in failing() -> Reply(500, "text/plain", "stub: $first fails".toByteArray())
                first.endsWith(".api.radio-browser.info") -> Radio.handle(path.removePrefix("/$first"), query)
                first == "itunes.apple.com" -> Itunes.handle(path.removePrefix("/$first"), query)
                first == "xtream" -> Xtream.handle(ex.requestURI.rawPath.removePrefix("/$first"), query)
                ext == "png" || ext == "jpg" -> data("logo.png")?.let { Reply(200, "image/png", it) }
                else -> data("www$path")?.let { Reply(200, if (ext == "xml") "application/rss+xml" else "audio/x-mpegurl", it) }
                    ?: hls(path.substringAfterLast('/').substringBefore('.')).takeIf { ext == "m3u8" }
                    ?: segment.takeIf { ext == "ts" }
                    ?: Reply(200, "audio/wav", silence).takeIf { ext in setOf("mp3", "aac", "mp4", "wav") }
            }
        }.getOrElse { Reply(500, "text/plain", it.toString().toByteArray()) }
            ?: Reply(404, "text/plain", "stub: no $path".toByteArray())
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
        ex.responseBody.write(reply.body)
    }

    internal fun data(name: String): ByteArray? =
        StubServer::class.java.getResourceAsStream("/stubdata/$name")?.use { it.readBytes() }

    internal fun objects(name: String): List<JSONObject> =
        JSONArray(String(data(name)!!)).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** A tiny two-segment HLS media playlist whose segments are [name]-N.ts ([segment]). */
    internal fun hls(name: String) = Reply(
        200, "application/vnd.apple.mpegurl",
        ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            (0..1).joinToString("") { "#EXTINF:1.0,\n$name-$it.ts\n" } + "#EXT-X-ENDLIST\n").toByteArray(),
    )

    /**
     * One HLS segment: a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes
     * each; all-zero side info decodes as silence). HLS carries TS, fMP4 or packed audio, not WAV.
     */
    internal val segment = Reply(200, "audio/mpeg", ByteArray(417 * 39).also { frames ->
        for (at in frames.indices step 417) byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x64).copyInto(frames, at)
    })

    /** One second of silent 8 kHz 16-bit mono WAV, answered for any other media file. */
    internal val silence: ByteArray = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray()).putInt(16)
        putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        put("data".toByteArray()).putInt(16000)
    }.array()
}
