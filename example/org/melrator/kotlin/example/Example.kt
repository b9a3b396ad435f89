// Plays the build host's part: applies one of the plugins to a stand-in project and prints what it registers.
package org.melrator.kotlin.example

import com.android.tools.lightbuild.internal.api.Project
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType
import com.android.tools.lightbuild.private_.api.plugin.GradleDelegatingTask
import org.melrator.kotlin.ApplicationPlugin
import org.melrator.kotlin.KotlinExtension
import org.melrator.kotlin.KotlinPlugin
import kotlin.system.exitProcess

/**
 * Drives one plugin through the host's order (initialize, then apply) on a project built from the
 * arguments, then prints every target it registered and the resulting Kotlin options.
 */
fun main(args: Array<String>) {
    val plugin =
        when (args.getOrNull(0)) {
            "kotlin" -> KotlinPlugin()
            "application" -> ApplicationPlugin()
            else -> null
        }
    // Exits with status 2 on an unknown plugin name or fewer than three arguments; for example,
    // "kotlin app" has two arguments and stops here.
    if (plugin == null || args.size < 3) {
        System.err.println("usage: kotlin|application <name> <target path> [jvm target]")
        exitProcess(2)
    }
    val project = Project(args[1], args[2])
    // The capability that the host declares for these plugins.
    val metadata =
        CapabilityType(
            mapOf(
                "main" to
                    CapabilityType.Target(
                        outputs = mapOf("jar" to CapabilityType.Output("jar")),
                        packaging = mapOf("default" to CapabilityType.Packaging(true, true, "jar")),
                        outputLocation = "build/libs",
                    ),
                "test" to CapabilityType.Target(),
                "testFixtures" to CapabilityType.Target(),
            ),
        )
    // The next line reads the "kotlin" extension that initialize creates, so this call must come
    // first; the raw config is empty.
    plugin.initialize(project, metadata, emptyMap())
    val extension = project.extensions["kotlin"] as KotlinExtension
    // The optional fourth argument overrides the JVM target after initialize and before apply, so
    // apply runs with it.
    args.getOrNull(3)?.let { extension.jvmTarget = it }
    plugin.apply(project, metadata)

    // Keys are (path, name) pairs in registration order, and one target can be listed under
    // several keys; the cast throws if a registered task is not a GradleDelegatingTask.
    project.targetManager.targets.forEach { (key, targets) ->
        targets.forEach { target ->
            val task = project.tasks[target.taskName] as GradleDelegatingTask
            println(
                "${key.first} ${key.second}: ${target.taskName} (Gradle ${task.gradleTaskName}) " +
                    "${target.outputPaths} ${target.description}",
            )
        }
    }
    // Printed after apply, so it shows the values apply ran with, defaults included.
    println(
        "kotlin: jvmTarget ${extension.jvmTarget}, apiVersion ${extension.apiVersion}, " +
            "allWarningsAsErrors ${extension.allWarningsAsErrors}",
    )
}
