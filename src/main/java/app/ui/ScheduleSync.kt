package app.ui

import android.content.ContentValues
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream

class ScheduleSync {
    /** Session cookie sent with requests, or the todo sample database helper. */
    @JvmField
    var handle: Any? = null

    /**
     * Returns true only when a GET of the curriculum index page gets a status from 200 to 499 and
     * does not end on a login page. Every exception along the way yields false instead of
     * propagating.
     */
    fun isLoggedIn(): Boolean {
        val connection = try {
            openConnection(
                this,
                CampusHelper.withVpnHost(
                    VPN_BASE + "student/courseSelect/thisSemesterCurriculum/index".trimStart('/'),
                    VPN_HOST
                )
            )
        } catch (e: Exception) {
            return false
        }
        val responseCode = try {
            connection.responseCode
        } catch (e: Exception) {
            return false
        }
        try {
            // The body is read only to finish the request; failures here are ignored
            connection.inputStream?.use { it.readBytes() }
        } catch (e: Exception) {
        }
        return try {
            // Redirects are followed, so connection.url is the address after the last redirect,
            // and a bounce to a login page shows up in this string. Lowercasing makes the path
            // checks below case-insensitive.
            val finalUrl = connection.url.toString().lowercase(Locale.ROOT)
            connection.disconnect()
            // A redirect to a login page means the session is gone
            responseCode in 200..499 &&
                finalUrl.contains("/http/77726476706e69737468656265737421e9f34b8b3f232649641dc7a99c406d3621/") &&
                !finalUrl.contains("/login") &&
                !finalUrl.contains("/gotologin")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Downloads the schedule response and returns it as UTF-8 text. Failures to connect or read
     * propagate as IOException, including the one inputStream throws on an error status.
     */
    @Throws(IOException::class)
    fun fetchSchedule(): String {
        val connection = openConnection(
            this,
            CampusHelper.withVpnHost(
                VPN_BASE + "student/courseSelect/thisSemesterCurriculum/ajaxStudentSchedule/callback".trimStart('/'),
                VPN_HOST
            )
        )
        // These headers are set before contentEncoding is read below, because that read opens the
        // connection, and request headers cannot be changed afterwards.
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest")
        connection.setRequestProperty(
            "Referer",
            CampusHelper.withVpnHost(
                VPN_BASE + "student/courseSelect/thisSemesterCurriculum/index".trimStart('/'),
                VPN_HOST
            )
        )
        connection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01")
        val contentEncoding = connection.contentEncoding
        var input: InputStream = connection.inputStream
        // openConnection sets Accept-Encoding itself, so HttpURLConnection hands back the
        // compressed body unchanged, and gzip or deflate is unwrapped here by hand.
        if (contentEncoding != null && contentEncoding.contains("gzip", ignoreCase = true)) {
            input = GZIPInputStream(input)
        } else if (contentEncoding != null && contentEncoding.contains("deflate", ignoreCase = true)) {
            input = InflaterInputStream(input)
        }
        val output = ByteArrayOutputStream()
        input.use { stream ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = stream.read(buffer)
                // read returns -1 at end of stream. The buffer is never empty, so a value of 0 or
                // less only ever means the body is finished.
                if (read <= 0) {
                    break
                }
                output.write(buffer, 0, read)
            }
        }
        return String(output.toByteArray(), Charsets.UTF_8)
    }

    fun recordTodoSample(
        raw: String,
        engineTitle: String,
        engineDue: Long,
        finalTitle: String,
        finalDue: Long,
        editing: Boolean,
        todoId: String
    ) {
        if (raw.isBlank() && engineTitle.isBlank()) {
            return
        }
        // Titles are compared after trimming, so " Exam " and "Exam" count as kept.
        val titleKept = finalTitle.trim() == engineTitle.trim()
        val dueChanged = finalDue != engineDue
        if (titleKept && !dueChanged) {
            // Results the user left untouched are only sampled now and then
            if (Math.random() > 0.2) {
                return
            }
        } else if (!titleKept) {
            val engineText = engineTitle.trim()
            val finalText = finalTitle.trim()
            // A short addition to the engine's title alone is not worth a sample
            if (engineText.isNotEmpty() && finalText.isNotEmpty() && finalText.startsWith(engineText) &&
                finalText.length - engineText.length <= 12 && !dueChanged
            ) {
                return
            }
        }
        // The return statements inside this inline lambda leave recordTodoSample itself, so after
        // an update no new row is inserted and no pruning runs.
        runCatching {
            val db = (handle as TodoDbHelper).writableDatabase
            if (!todoId.isBlank()) {
                val sid = db.rawQuery(
                    "SELECT sid FROM todo_samples WHERE todo_id = ? AND sid != '' ORDER BY id DESC LIMIT 1",
                    arrayOf(todoId)
                ).use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
                if (sid != null) {
                    // Update the latest sample of this todo instead of adding a new one
                    val values = ContentValues()
                    // Only the user's final values, the time, the fixed flag and the upload flag
                    // are rewritten. raw, the engine fields and editing keep their first recorded
                    // values.
                    values.put("final_title", finalTitle.take(200))
                    values.put("final_due", finalDue)
                    values.put("at", System.currentTimeMillis())
                    // fixed is 1 when the user changed the title or the due time, and 0 when the
                    // engine's result was kept as is.
                    values.put("fixed", if (titleKept && !dueChanged) 0 else 1)
                    // Resetting uploaded to 0 marks the changed row as not uploaded again.
                    values.put("uploaded", 0)
                    db.update("todo_samples", values, "sid = ?", arrayOf(sid))
                    return
                }
            }
            val newSid = UUID.randomUUID().toString()
            val values = ContentValues()
            values.put("sid", newSid)
            values.put("todo_id", todoId)
            // Text is cut to 1500 characters for raw and 200 characters for the titles before
            // storing.
            values.put("raw", raw.take(1500))
            values.put("engine_title", engineTitle.take(200))
            values.put("engine_due", engineDue)
            values.put("final_title", finalTitle.take(200))
            values.put("final_due", finalDue)
            values.put("at", System.currentTimeMillis())
            values.put("editing", if (editing) 1 else 0)
            values.put("fixed", if (titleKept && !dueChanged) 0 else 1)
            values.put("uploaded", 0)
            db.insert("todo_samples", null, values)
            // Keep only the newest 400 samples
            db.execSQL("DELETE FROM todo_samples WHERE id NOT IN (SELECT id FROM todo_samples ORDER BY id DESC LIMIT 400)")
        }
    }

    companion object {
        /**
         * Base prefix that every request path is appended to. The paths are trimmed of a leading
         * '/', so no double slash appears.
         */
        private const val VPN_BASE =
            "https://webvpn.yzu.edu.cn/http/77726476706e69737468656265737421e9f34b8b3f232649641dc7a99c406d3621/"
        private const val VPN_HOST = "vpn-12-o1-ydjwxs.yzu.edu.cn"

        /**
         * Builds a configured but unconnected GET request. It connects on the first read of a
         * response property, so callers may still add headers before then.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(sync: ScheduleSync, url: String): HttpURLConnection {
            val connection = URL(url).openConnection() as HttpURLConnection
            // The timeouts are in milliseconds: 15 seconds to connect and 20 seconds for each
            // read.
            connection.connectTimeout = 15000
            connection.readTimeout = 20000
            connection.instanceFollowRedirects = true
            connection.requestMethod = "GET"
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 15; 23127PN0CC) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.188 Mobile Safari/537.36"
            )
            connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9")
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate")
            connection.doInput = true
            // The cookie header is sent only when handle holds a String.
            val cookie = sync.handle as? String
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie)
            }
            return connection
        }

        /** Parses the schedule JSON into period rows; returns null when no course is found. */
        @JvmStatic
        fun parseSchedule(text: String): CourseTable? {
            // Anything that is not a JSON object after trimming, or that fails to parse, yields
            // null.
            val trimmed = text.trim()
            if (!trimmed.startsWith("{")) {
                return null
            }
            val root = try {
                JSONObject(trimmed)
            } catch (e: Exception) {
                return null
            }
            val courses = ArrayList<JSONObject>()
            // Courses sit either directly in an entry or one level below its keys
            val selections = root.optJSONArray("xkxx")
            if (selections != null) {
                val length = selections.length()
                for (i in 0 until length) {
                    val entry = selections.optJSONObject(i) ?: continue
                    val keys = entry.keys()
                    var foundNested = false
                    while (keys.hasNext()) {
                        val nested = entry.optJSONObject(keys.next()) ?: continue
                        if (!nested.has("courseName")) {
                            continue
                        } else {
                            courses.add(nested)
                            foundNested = true
                        }
                    }
                    if (!foundNested && entry.has("courseName")) {
                        courses.add(entry)
                    }
                }
            }
            // The "dateList" layout is tried only when "xkxx" produced no course. Its entries are
            // used directly when they have a courseName, otherwise their nested objects are
            // searched.
            if (courses.isEmpty()) {
                val dates = root.optJSONArray("dateList")
                if (dates != null) {
                    val dateCount = dates.length()
                    for (i in 0 until dateCount) {
                        val selected = dates.optJSONObject(i)?.optJSONArray("selectCourseList") ?: continue
                        val selectedCount = selected.length()
                        for (j in 0 until selectedCount) {
                            val entry = selected.optJSONObject(j) ?: continue
                            if (entry.has("courseName")) {
                                courses.add(entry)
                            } else {
                                val keys = entry.keys()
                                while (keys.hasNext()) {
                                    val nested = entry.optJSONObject(keys.next()) ?: continue
                                    if (nested.has("courseName")) {
                                        courses.add(nested)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (courses.isEmpty()) {
                return null
            }
            // One row per entry in PeriodTimes.periodTimes, each with seven empty day slots, so a
            // row index is the period number minus 1 and a slot index is classDay minus 1.
            val rows = PeriodTimes.periodTimes.map { periodTime ->
                val section = periodTime.index
                CourseRow(PeriodSlot(section, "第${section}节", periodTime.section), arrayOfNulls<CourseCell>(7))
            }.toMutableList()

            var plan = ""
            for (course in courses) {
                val courseName = course.optString("courseName").trim()
                if (courseName.isBlank()) {
                    continue
                } else {
                    // The plan number is taken once, from the first named course that has one. It
                    // comes from the course's id object, or failing that from its first
                    // time-and-place entry with a non-blank number.
                    if (plan.isBlank()) {
                        var found: String? = course.optJSONObject("id")
                            ?.optString("executiveEducationPlanNumber")
                            ?.takeIf { !it.isBlank() }
                        if (found == null) {
                            val places = course.optJSONArray("timeAndPlaceList")
                            if (places != null) {
                                val length = places.length()
                                for (i in 0 until length) {
                                    val place = places.optJSONObject(i) ?: continue
                                    val number = place.optString("executiveEducationPlanNumber")
                                    if (number != null && !number.isBlank()) {
                                        found = number
                                        break
                                    }
                                }
                            }
                        }
                        plan = found ?: ""
                    }
                    val teacherText = course.optString("attendClassTeacher")
                    // Teacher names are split on runs of whitespace, commas, enumeration marks and
                    // semicolons, ASCII or full-width.
                    val pattern = Pattern.compile("[\\s,，、;；]+")
                    val matcher = pattern.matcher(teacherText)
                    val teacherParts: List<String>
                    if (!matcher.find()) {
                        teacherParts = listOf(teacherText)
                    } else {
                        var lastIndex = 0
                        val pieces = ArrayList<String>(10)
                        do {
                            pieces.add(teacherText.subSequence(lastIndex, matcher.start()).toString())
                            lastIndex = matcher.end()
                        } while (matcher.find())
                        pieces.add(teacherText.subSequence(lastIndex, teacherText.length).toString())
                        teacherParts = pieces
                    }
                    // Example: "Wang*, Li；Wang" splits into Wang*, Li, Wang. After trimming spaces
                    // and ASCII or full-width asterisks, and dropping blanks and repeats, this
                    // gives "Wang、Li".
                    val cleaned = teacherParts.map { it.trim().trim('*', '\uff0a') }
                    val teacher = cleaned.filter { !it.isBlank() }.distinct().joinToString("、")
                    val programPlanName = course.optString("programPlanName").trim()
                    val scheduleWeeks = course.optString("skzcs").trim()
                    val places = course.optJSONArray("timeAndPlaceList")
                    if (places != null) {
                        val placeCount = places.length()
                        for (p in 0 until placeCount) {
                            val place = places.optJSONObject(p) ?: continue
                            val day = place.optInt("classDay", 0)
                            if (day !in 1..7) {
                                continue
                            }

                            val sessions = place.optInt("classSessions", 0)
                            // classSessions is the 1-based first period of the class and must lie
                            // inside the table, otherwise this place is skipped.
                            if (sessions < 1 || sessions > PeriodTimes.periodTimes.size) {
                                continue
                            }
                            // continuingSession is the number of consecutive periods, clamped to
                            // between 1 and the table size, with 1 when it is missing.
                            val continuing = place.optInt("continuingSession", 1).coerceIn(1, PeriodTimes.periodTimes.size)
                            val teachingBuildingName = place.optString("teachingBuildingName").trim()
                            val classroomName = place.optString("classroomName").trim()
                            // Both parts give "building-room", otherwise whichever part is
                            // non-blank is used. When both are blank the location is empty.
                            val location = if (!teachingBuildingName.isBlank() && !classroomName.isBlank()) {
                                "$teachingBuildingName-$classroomName"
                            } else if (teachingBuildingName.isBlank()) {
                                classroomName
                            } else {
                                teachingBuildingName
                            }
                            val campusName = place.optString("campusName").trim()
                            val classWeek = place.optString("classWeek")
                            // A place without its own week text falls back to the course-level
                            // skzcs value.
                            var weekDescription = place.optString("weekDescription").ifBlank { scheduleWeeks }
                            val weekBits = classWeek.trim()
                            // Example: classWeek "0111" marks weeks 2, 3 and 4, so a missing
                            // description becomes "2-4周". A string with no '1' falls back to
                            // parsing the description text instead.
                            val parsed: WeekRange = if (weekBits.length > 0 && weekBits.contains('1')) {
                                // One character per week, starting at week 1; '1' marks a teaching week
                                val weekSet = LinkedHashSet<Int>()
                                var week = 0
                                for (ch in weekBits) {
                                    week += 1
                                    // Weeks past 30 are ignored. If every '1' lies beyond week 30
                                    // the set is empty, and a missing description stays empty.
                                    if (ch == '1' && week <= 30) {
                                        weekSet.add(week)
                                    }
                                }
                                if (weekDescription.isBlank()) {
                                    val first = weekSet.minOrNull() ?: 0
                                    val last = weekSet.maxOrNull() ?: 0
                                    weekDescription = if (first > 0) "$first-${last}周" else ""
                                }
                                WeekRange(weekDescription, weekSet)
                            } else {
                                if (!weekDescription.isBlank()) {
                                    CampusHelper.parseWeeks(weekDescription)
                                } else {
                                    WeekRange(weekDescription, emptySet<Int>())
                                }
                            }
                            // Program plan and campus are joined with " · ", and blank parts are
                            // left out.
                            val joined = listOf(programPlanName, campusName).filter { !it.isBlank() }.joinToString(" · ")
                            for (offset in 0 until continuing) {
                                // Example: classSessions 3 with continuingSession 2 fills row
                                // indices 2 and 3. A run that would pass the last period stops at
                                // the end of the table.
                                val index = sessions - 1 + offset
                                if (index < 0 || index >= rows.size) {
                                    break
                                }
                                var cell = CourseCell(courseName, joined, parsed, teacher, location, "", emptyList<CourseCell>())
                                val existing = rows[index].cells[day - 1]
                                // The first cell placed in a slot stays the primary one. A later
                                // cell is dropped when the primary cell or an entry already in
                                // existing.extras has the same name and room; otherwise it is
                                // appended to those extras.
                                if (existing != null) {
                                    // Same course in the same room is kept once; others are stacked as extras
                                    cell = if ((existing.name == cell.name && existing.room == cell.room) ||
                                        existing.extras.any { it.name == cell.name && it.room == cell.room }
                                    ) {
                                        existing
                                    } else {
                                        CourseCell.`copy$default`(existing, null, ArrayList(existing.extras + cell), 16)
                                    }
                                }
                                rows[index].cells[day - 1] = cell
                            }
                        }
                    }
                }
            }
            // The term name is built only from a plan number whose first two dash-separated parts
            // are 4 characters long and whose third part is 1, 2 or 3. For example,
            // "ABCD-EFGH-2-9" gives "ABCD-EFGH-2学期".
            val parts = if (plan.isBlank()) null else plan.split("-")
            val name = if (parts != null && parts.size >= 3 && parts[0].length == 4 && parts[1].length == 4 &&
                listOf("1", "2", "3").contains(parts[2])
            ) {
                "${parts[0]}-${parts[1]}-${parts[2]}学期"
            } else {
                null
            }
            // When the plan number is missing or does not match that form, the term name is an
            // empty string.
            return CourseTable(plan, name ?: "", ArrayList(rows))
        }
    }
}
