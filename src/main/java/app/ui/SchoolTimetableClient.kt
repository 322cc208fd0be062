/*
 * Talks to a student timetable system through a web VPN gateway, using a session cookie that the
 * caller puts in cookie before making requests. Every request is built by openConnection and read
 * by readBody, which handles gzip and deflate. decryptAes then turns the body into text, or
 * returns it as it came when it is not encrypted. fetchTerms returns the term list and
 * fetchTimetable returns the timetable text for one term, which parseCourses turns into a
 * CourseTable by pulling labelled fields out of HTML-like cell strings. isSessionValid loads an
 * index page to tell whether the cookie still opens the system.
 */
package app.ui

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class SchoolTimetableClient {
    /**
     * Sent unchanged as the Cookie header on every connection; when it is null, no cookie is sent.
     */
    var cookie: String? = null

    fun fetchTerms(): ArrayList<TermInfo> {
        // The timestamp goes into the _ parameter so that each request URL is distinct.
        val ts = System.currentTimeMillis()
        val targetUrl = CampusHelper.vpnUrlFor("gmis/student/default/bindterm?_=$ts")
        val url = CampusHelper.appendQueryParam(targetUrl, "vpn-12-o1-yjsglxt.yzu.edu.cn")

        val conn = openConnection(url, followRedirects = true)
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest")

        val responseBody = readBody(conn)
        val decrypted = decryptAes(responseBody)

        val terms = arrayListOf<TermInfo>()
        // Parse errors are swallowed, so the caller gets the terms collected before the failure,
        // possibly none.
        try {
            val termsJson = JSONArray(decrypted)
            for (i in 0 until termsJson.length()) {
                val term = termsJson.getJSONObject(i)
                terms.add(TermInfo(
                    term.optString("termcode"),
                    term.optString("termname"),
                    term.optBoolean("selected", false)
                ))
            }
        } catch (_: Exception) { }
        return terms
    }

    fun fetchTimetable(termCode: String): String {
        val targetUrl = CampusHelper.vpnUrlFor("gmis/student/pygl/py_kbcx_ew")
        val url = CampusHelper.appendQueryParam(targetUrl, "vpn-12-o1-yjsglxt.yzu.edu.cn")

        // A form-encoded body with a fixed kblx value and the term code inserted as given.
        val payload = "kblx=xs&termcode=$termCode"
        val conn = openConnection(url, followRedirects = true, isPost = true)
        conn.setRequestProperty("Referer", CampusHelper.appendQueryParam(CampusHelper.vpnUrlFor("gmis/student/pygl/xskbcx"), "vpn-12-o1-yjsglxt.yzu.edu.cn"))
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest")
        conn.setRequestProperty("Origin", CampusHelper.vpnOrigin())

        // Getting the output stream connects, so every header above must be set before this line
        // or setting it throws.
        conn.outputStream.use { it.write(payload.toByteArray(StandardCharsets.UTF_8)) }

        // For error statuses the input stream throws, and fetchTimetable does not catch it, so the
        // exception reaches the caller.
        val responseBody = readBody(conn)
        return decryptAes(responseBody)
    }

    fun isSessionValid(): Boolean {
        val targetUrl = CampusHelper.vpnUrlFor("gmis/student/default/index")
        val url = CampusHelper.appendQueryParam(targetUrl, "vpn-12-o1-yjsglxt.yzu.edu.cn")
        return try {
            val conn = openConnection(url, followRedirects = true)
            // Reading responseCode sends the request and follows any redirects.
            val code = conn.responseCode
            try {
                // The body is drained and read errors are ignored; only the status and the final
                // URL decide the result.
                conn.inputStream?.use { it.readBytes() }
            } catch (_: Exception) { }
            // The session is valid when the redirects end inside the VPN path and not on a login page
            val finalUrl = conn.url.toString().lowercase()
            conn.disconnect()
            // 4xx statuses also pass if the URL checks hold; a redirect chain ending on a login
            // page fails even with status 200.
            val ok = code in 200..499 &&
                finalUrl.contains("/http/77726476706e69737468656265737421e9fd529b2b287c1e67129ce29d51367b05dc/") &&
                !finalUrl.contains("/login") &&
                !finalUrl.contains("stulogin")
            ok
        } catch (_: Exception) {
            // Any connection error counts as an invalid session.
            false
        }
    }

    /**
     * Every request uses a 15 s connect timeout and a 20 s read timeout, and output is enabled
     * only for POST.
     */
    fun openConnection(url: String, followRedirects: Boolean, isPost: Boolean = false): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 20000
        conn.instanceFollowRedirects = followRedirects
        conn.requestMethod = if (isPost) "POST" else "GET"
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 15; 23127PN0CC) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.188 Mobile Safari/537.36")
        conn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01")
        conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9")
        // Because this header is set explicitly, responses can arrive compressed, and readBody
        // unpacks gzip and deflate itself.
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate")
        conn.doInput = true
        if (isPost) conn.doOutput = true
        cookie?.let { conn.setRequestProperty("Cookie", it) }
        return conn
    }

    fun readBody(conn: HttpURLConnection): String {
        val enc = conn.contentEncoding
        val raw = conn.inputStream
        val stream = if (enc != null && enc.contains("gzip", ignoreCase = true)) GZIPInputStream(raw)
            else if (enc != null && enc.contains("deflate", ignoreCase = true)) InflaterInputStream(raw) else raw
        val bos = ByteArrayOutputStream()
        stream.use {
            val buf = ByteArray(8192)
            var n: Int
            // read returns -1 at end of stream, which ends the loop.
            while (it.read(buf).also { n = it } > 0) bos.write(buf, 0, n)
        }
        // The whole body is decoded as UTF-8 at once, so multi-byte characters split across buffer
        // reads stay intact.
        return String(bos.toByteArray(), StandardCharsets.UTF_8)
    }

    companion object {
        /**
         * The single key every decryptAes call uses; ECB mode needs no IV.
         */
        val aesKey = "AES_KEY_16_BYTES".toByteArray(StandardCharsets.UTF_8)
        /**
         * Cell JSON keys in column order, so cells[col] is read from columnKeys[col].
         */
        val columnKeys = arrayOf("z1", "z2", "z3", "z4", "z5", "z6", "z7")

        // Responses may be AES-encrypted Base64; anything that fails to decrypt is returned as it came
        fun decryptAes(base64: String): String {
            // Surrounding whitespace and quotes are removed, so a body sent as a quoted JSON
            // string still decodes.
            val cleaned = base64.trim().trim('"')
            if (cleaned.isEmpty()) return ""
            return try {
                val decoded = Base64.decode(cleaned, Base64.DEFAULT)
                val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"))
                String(cipher.doFinal(decoded), StandardCharsets.UTF_8)
            } catch (_: Exception) {
                // Input that is not valid Base64 or fails to decrypt comes back trimmed and
                // unquoted, so plain JSON passes through.
                cleaned
            }
        }

        /**
         * Returns null when the text is not a JSON object or has no rows array; exceptions from
         * parseRows also end in null.
         */
        fun parseCourses(text: String, termCode: String, termName: String?): CourseTable? {
            try {
                val root = JSONObject(text)
                val rowsJson = root.optJSONArray("rows")
                if (rowsJson != null) {
                    return parseRows(rowsJson, termCode, termName)
                }
            } catch (_: Exception) { }
            return null
        }

        fun parseRows(rowsJson: JSONArray, termCode: String, termName: String?): CourseTable {
            val rows = arrayListOf<CourseRow>()
            for (i in 0 until rowsJson.length()) {
                val row = rowsJson.getJSONObject(i)
                val label = row.optString("mc")
                val section = row.optString("sjbz")
                // Rows with a blank label are dropped and use no period index, because the index
                // comes from rows.size.
                if (label.isBlank()) continue

                // Columns with no recognisable course stay null.
                val cells = arrayOfNulls<CourseCell>(7)
                for (col in 0 until 7) {
                    val raw = row.optString(columnKeys[col], "")
                    // JSON null comes back from optString as the text null, so both that text and
                    // blank count as empty.
                    if (raw.isBlank() || raw == "null") continue

                    // Line-break tags become newlines so that fields ending at a newline can be
                    // cut there.
                    val clean = raw
                        .replace("<br/>", "\n")
                        .replace("<br>", "\n")
                        .replace("&nbsp;", " ")

                    // The course name is the text inside the book-title brackets; a cell without
                    // it is skipped.
                    val name = extractSegment(clean, "课程：《", "》")
                    if (name.isBlank()) continue

                    val className = extractBetween(clean, "班级：", "\n")
                    val weeksStr = extractSegment(clean, "时间：[", "]")
                    // The bracketed week text is turned into week numbers by
                    // CampusHelper.parseWeeks.
                    val weeks = CampusHelper.parseWeeks(weeksStr)
                    // The teacher field ends at the next semicolon, not at a line break.
                    val teacher = extractBetween(clean, "教师：", ";")
                    val location = extractSegment(clean, "地址：[", "]")
                    val department = extractBetween(clean, "开课学院：", "\n")

                    // The last argument is an empty list of other courses.
                    cells[col] = CourseCell(
                        name,
                        className,
                        weeks,
                        teacher,
                        location,
                        department,
                        emptyList<CourseCell>()
                    )
                }

                rows.add(CourseRow(
                    PeriodSlot(rows.size + 1, label, section),
                    cells
                ))
            }
            return CourseTable(termCode, termName, rows)
        }

        /**
         * Returns the trimmed text between the first start marker and the next end marker, or up
         * to the end when no end follows; for "a[x]b" with [ and ] it gives x.
         */
        fun extractSegment(text: String, start: String, end: String): String {
            val i = text.indexOf(start)
            if (i < 0) return ""
            val from = i + start.length
            val j = text.indexOf(end, from)
            return if (j < 0) text.substring(from).trim() else text.substring(from, j).trim()
        }

        /**
         * Same lookup as extractSegment, used here for labels whose value runs to a newline or
         * semicolon.
         */
        fun extractBetween(text: String, start: String, end: String): String {
            val i = text.indexOf(start)
            if (i < 0) return ""
            val from = i + start.length
            val j = text.indexOf(end, from)
            return if (j < 0) text.substring(from).trim() else text.substring(from, j).trim()
        }
    }
}
