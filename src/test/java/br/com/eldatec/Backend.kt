package br.com.eldatec

import java.io.File

/**
 * Starts stubs/server once per JVM on a free localhost port and points the app's backend.url
 * setting (Retrofit base URLs and the Firebase stand-ins) at it.
 */
object Backend {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
            .directory(File(System.getProperty("user.dir")))
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val first = process.inputStream.bufferedReader().readLine() ?: error("stubs/server did not start")
        val url = "http://127.0.0.1:${first.substringAfterLast(' ').trim()}/"
        System.setProperty("backend.url", url)
        url
    }
}
