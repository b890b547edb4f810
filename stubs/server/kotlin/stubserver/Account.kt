// A stand-in for the app's own server, used for tests and local runs: profile and avatar, platform
// messages, feedback and the app update check.
package stubserver

import org.json.JSONObject

/**
 * Serves the profile, announcements, feedback and update check from in-memory state. Every profile
 * change (a nickname edit, an avatar upload or an avatar removal) must send the current
 * profileVersion and otherwise gets 409 with the current version. On success the change bumps the
 * version and returns the new profile. An uploaded avatar must be PNG, JPEG or WebP of at most 5
 * MiB, and it is stored under a path that holds the version it creates. The messages route lists
 * only published announcements, newest first, with the user's read times, and marking an
 * announcement read keeps its first read time. The update check gives JSON null when there is no
 * release or the sent versionCode is already at or past it.
 */
private const val MAX_AVATAR_BYTES = 5 * 1024 * 1024

fun Router.accountRoutes() {
    on("GET", "/users/me") { call -> profileJson(requireUser(call)) }
    on("PATCH", "/users/me") { call ->
        val user = requireUser(call)
        requireProfileVersion(user, call.json.optInt("profileVersion", -1))
        user.nickname = call.json.text("nickname")
        profileChanged(user)
    }
    on("POST", "/users/me/avatar") { call ->
        val user = requireUser(call)
        val parts = multipartParts(call)
        requireProfileVersion(user, parts["profileVersion"]?.bytes?.toString(Charsets.UTF_8)?.trim()?.toIntOrNull() ?: -1)
        val avatar = parts["avatar"] ?: throw badRequest("Missing avatar part")
        val extension = when (avatar.contentType) {
            "image/png" -> "png"
            "image/jpeg", "image/jpg" -> "jpg"
            "image/webp" -> "webp"
            else -> throw badRequest("Avatar must be a PNG, JPEG or WebP image")
        }
        if (avatar.bytes.isEmpty()) throw badRequest("Avatar is empty")
        if (avatar.bytes.size > MAX_AVATAR_BYTES) throw HttpError(413, "AVATAR_TOO_LARGE", "Avatar is too large")
        user.avatar = StubAvatar("/uploads/avatars/${user.id}/${user.profileVersion + 1}.$extension", avatar.bytes, avatar.contentType)
        profileChanged(user)
    }
    on("DELETE", "/users/me/avatar") { call ->
        val user = requireUser(call)
        requireProfileVersion(user, call.json.optInt("profileVersion", -1))
        user.avatar = null
        profileChanged(user)
    }

    on("GET", "/messages") { call ->
        val user = requireUser(call)
        val now = now()
        val visible = announcements.filter { it.publishedAt <= now }.sortedByDescending { it.publishedAt }
        page(visible, call, 100) { message ->
            val readAt = user.readMessages[message.id]
            obj(
                "id" to message.id,
                "title" to message.title,
                "summary" to message.summary,
                "body" to message.body,
                "category" to message.category,
                "publishedAt" to isoOrNull(message.publishedAt),
                "isRead" to (readAt != null),
                "readAt" to isoOrNull(readAt),
            )
        }
    }
    on("POST", "/messages/read") { call ->
        val user = requireUser(call)
        val ids = call.json.optJSONArray("announcementIds") ?: throw badRequest("Missing announcementIds")
        if (ids.length() > 100) throw badRequest("At most 100 ids at a time")
        val known = announcements.filter { it.publishedAt <= now() }.map { it.id }.toSet()
        val read = (0 until ids.length()).map { ids.optString(it) }.filter { it in known }.distinct()
        read.forEach { user.readMessages.putIfAbsent(it, now()) }
        obj("readIds" to jsonArray(read) { it })
    }

    on("POST", "/feedback") { call ->
        val user = optionalUser(call)
        val type = call.json.text("type") ?: throw badRequest("请选择反馈类型", "FEEDBACK_INVALID")
        val content = call.json.text("content") ?: throw badRequest("请填写反馈内容", "FEEDBACK_INVALID")
        if (content.length > 2000) throw badRequest("反馈内容不能超过 2000 字", "FEEDBACK_INVALID")
        val entry = StubFeedback(newId(), user?.id, type, content, call.json.text("contact"), call.json.optString("appVersion"), now())
        feedback += entry
        // The app's parser reads the id under the blank key; "id" carries it too.
        obj("" to entry.id, "id" to entry.id, "status" to "received", "createdAt" to isoOrNull(entry.createdAt))
    }

    on("GET", "/app/update") { call ->
        val latest = release ?: return@on JSONObject.NULL
        val installed = call.query["versionCode"]?.toIntOrNull()
        if (installed != null && installed >= latest.versionCode) return@on JSONObject.NULL
        obj(
            "versionCode" to latest.versionCode,
            "versionName" to latest.versionName,
            "apkUrl" to "${call.origin}${StubServer.apiPrefix}/app/update/apk/${latest.versionCode}",
            "sha256" to latest.sha256,
            "changelog" to latest.changelog,
            "force" to (latest.force || (installed != null && installed < latest.minSupportedVersion)),
            "minSupportedVersion" to latest.minSupportedVersion,
        )
    }
    on("GET", "/app/update/apk/{versionCode}") { call ->
        val latest = release?.takeIf { it.versionCode.toString() == call.params[0] }
            ?: throw HttpError(404, "NOT_FOUND", "No such release")
        RawBody(latest.apk, "application/vnd.android.package-archive")
    }
}

/** The stored avatar at [path], for GET /uploads/... on the origin. */
fun StubState.avatarFile(path: String): RawBody? =
    users.values.mapNotNull { it.avatar }.firstOrNull { it.path == path }?.let { RawBody(it.bytes, it.mimeType) }

private fun requireProfileVersion(user: StubUser, version: Int) {
    if (version != user.profileVersion) {
        throw HttpError(409, "PROFILE_VERSION_CONFLICT", "Profile was changed elsewhere", mapOf("profileVersion" to user.profileVersion))
    }
}

private fun StubState.profileChanged(user: StubUser): JSONObject {
    user.profileVersion += 1
    user.profileUpdatedAt = now()
    return profileJson(user)
}

private fun StubState.profileJson(user: StubUser): JSONObject = obj(
    "userId" to user.id,
    "nickname" to user.nickname,
    "avatarUrl" to user.avatar?.path,
    "profileVersion" to user.profileVersion,
    "profileUpdatedAt" to isoOrNull(user.profileUpdatedAt),
)

private class Part(val contentType: String?, val bytes: ByteArray)

/** The parts of a multipart/form-data body, by name. */
private fun multipartParts(call: Call): Map<String, Part> {
    val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw badRequest("Expected multipart/form-data")
    // ISO-8859-1 maps every byte to one char and back, so binary parts survive the split.
    val text = String(call.body, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { raw ->
        val part = raw.removePrefix("\r\n")
        val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = part.substring(0, headerEnd).split("\r\n")
        val name = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }
            ?.let { Regex("name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) } ?: return@mapNotNull null
        val contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
            ?.substringAfter(':')?.trim()
        name to Part(contentType, part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}
