/*
 * Turns playlist text into channels in one pass. Each #EXTINF line fills pending metadata, and the
 * next line that is not a comment becomes a channel's URL. The pending fields are cleared after
 * each channel, so a URL with no #EXTINF before it gets a generated id and takes its name from its
 * last path segment. Other lines starting with # are skipped and leave the pending metadata
 * unchanged.
 */
package com.torbelia.app.data

/** Parses an Extended M3U playlist into a list of [Channel]s. */
object M3uParser {

    /**
     * Captures key="value" pairs whose values hold no double quote. For example, tvg-id="a.de"
     * gives the key tvg-id and the value a.de.
     */
    private val attributeRegex = Regex("""([a-zA-Z0-9-]+)="([^"]*)"""")

    fun parse(content: String): List<Channel> {
        val channels = mutableListOf<Channel>()
        var pendingName = ""
        var pendingLogo: String? = null
        var pendingGroup: String? = null
        var pendingId: String? = null
        var pendingCountry: String? = null

        for (rawLine in content.lineSequence()) {
            val line = rawLine.trim()
            if (line.isEmpty()) continue

            if (line.startsWith("#EXTINF", ignoreCase = true)) {
                val attrs = mutableMapOf<String, String>()
                attributeRegex.findAll(line).forEach { match ->
                    attrs[match.groupValues[1].lowercase()] = match.groupValues[2]
                }
                // The name comes from the text after the comma, then from tvg-name, then from
                // Kanal plus the channel's one-based position, so it is Kanal 3 when two channels
                // already exist.
                pendingName = extractName(line).ifBlank { attrs["tvg-name"].orEmpty() }
                    .ifBlank { "Kanal ${channels.size + 1}" }
                pendingLogo = attrs["tvg-logo"]
                pendingGroup = attrs["group-title"]
                pendingId = attrs["tvg-id"]
                pendingCountry = detectCountry(attrs["tvg-country"], attrs["tvg-id"])
            } else if (!line.startsWith("#")) {
                // A blank or missing tvg-id becomes ch- plus the list index, so the first channel
                // gets ch-0.
                channels.add(
                    Channel(
                        id = pendingId?.takeIf { it.isNotBlank() } ?: "ch-${channels.size}",
                        name = pendingName.ifBlank { line.substringAfterLast('/') },
                        url = line,
                        logo = pendingLogo,
                        group = pendingGroup,
                        country = pendingCountry,
                    ),
                )
                pendingName = ""
                pendingLogo = null
                pendingGroup = null
                pendingId = null
                pendingCountry = null
            }
        }
        return channels
    }

    /**
     * The first two-letter entry in a tvg-country list split on commas or semicolons is used. If
     * there is none, the part after the last dot of tvg-id is used, so foo.de gives DE.
     */
    private fun detectCountry(countryAttr: String?, tvgId: String?): String? {
        countryAttr
            ?.split(',', ';')
            ?.map { it.trim().uppercase() }
            ?.firstOrNull { it.isCountryCode() }
            ?.let { return it }

        return tvgId
            ?.substringAfterLast('.', "")
            ?.trim()
            ?.uppercase()
            ?.takeIf { it.isCountryCode() }
    }

    private fun String.isCountryCode(): Boolean = length == 2 && all { it.isLetter() }

    /** The channel name follows the last `",` if present, otherwise the last comma. */
    private fun extractName(extinf: String): String {
        // Anchoring on the quote that closes the last attribute keeps commas inside the name. For
        // example, tvg-id="x",News, Live gives News, Live rather than just Live.
        val idx = extinf.lastIndexOf("\",")
        return if (idx >= 0) extinf.substring(idx + 2).trim() else extinf.substringAfterLast(',').trim()
    }
}
