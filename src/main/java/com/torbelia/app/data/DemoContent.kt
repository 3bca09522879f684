/*
 * Offers a fixed list of five sample MP4 channels, all served from one public storage bucket, so
 * playback can be tried before any source is added.
 */
package com.torbelia.app.data

/** Kaynak eklemeden denemek için örnek yayınlar (herkese açık örnek videolar, MP4). */
object DemoContent {
    private const val BUCKET = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample"

    /**
     * The URLs are fixed, so favorites and play counts, which are keyed by URL, stay matched
     * across launches.
     */
    val channels = listOf(
        Channel("demo-1", "Big Buck Bunny", "$BUCKET/BigBuckBunny.mp4", group = "Film", country = "NL"),
        Channel("demo-2", "Tears of Steel", "$BUCKET/TearsOfSteel.mp4", group = "Film", country = "NL"),
        Channel("demo-3", "Sintel", "$BUCKET/Sintel.mp4", group = "Film", country = "NL"),
        Channel("demo-4", "Elephants Dream", "$BUCKET/ElephantsDream.mp4", group = "Animasyon", country = "NL"),
        Channel("demo-5", "For Bigger Blazes", "$BUCKET/ForBiggerBlazes.mp4", group = "Tanıtım", country = "US"),
    )
}
