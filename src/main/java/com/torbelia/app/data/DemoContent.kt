package com.torbelia.app.data

/** Kaynak eklemeden denemek için örnek yayınlar (herkese açık test akışları). */
object DemoContent {
    val channels = listOf(
        Channel("demo-1", "Big Buck Bunny", "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8", group = "Film", country = "US"),
        Channel("demo-2", "Tears of Steel", "https://demo.unified-streaming.com/k8s/features/stable/video/tears-of-steel/tears-of-steel.ism/.m3u8", group = "Film", country = "NL"),
        Channel("demo-3", "Apple Örnek Akış", "https://devstreaming-cdn.apple.com/videos/streaming/examples/img_bipbop_adv_example_fmp4/master.m3u8", group = "Belgesel", country = "US"),
        Channel("demo-4", "Sintel", "https://bitdash-a.akamaihd.net/content/sintel/hls/playlist.m3u8", group = "Film", country = "DE"),
    )
}
