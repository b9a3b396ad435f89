/*
 * Adds a way to run the application on top of the Kotlin/JVM base plugin. It first performs all
 * base registrations, then registers a gradleRun task that delegates to run. That task is
 * published as the run target of the project path, bound to the main target.
 */
package org.melrator.kotlin

import com.android.tools.lightbuild.internal.api.Project
import com.android.tools.lightbuild.internal.api.RegisteredTarget
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType
import com.android.tools.lightbuild.private_.api.plugin.GradleDelegatingTask
import com.android.tools.lightbuild.private_.api.plugin.configureDelegation
import java.util.logging.Level
import java.util.logging.Logger

/**
 * ApplicationPlugin: Application focused Kotlin/JVM plugin.
 * Extends KotlinPlugin and adds a `run` target.
 */
class ApplicationPlugin : KotlinPlugin() {
    private val logger = Logger.getLogger(ApplicationPlugin::class.java.name)

    override fun apply(project: Project, metadata: CapabilityType) {
        logger.log(Level.FINE, "Applying ApplicationPlugin to {0}", project.name)

        super.apply(project, metadata)

        val gradlewPath: String? = null

        val runTaskName = "gradleRun"
        project.tasks.register(runTaskName, GradleDelegatingTask::class.java) { task: GradleDelegatingTask ->
            task.configureDelegation(project, "run", gradlewPath)
        }
        // Throws NullPointerException when the metadata has no main target, whereas the base
        // plugin just skips its output targets in that case.
        val mainTarget = metadata.targets["main"]!!
        val runTarget =
            RegisteredTarget(
                project,
                mainTarget,
                runTaskName,
                description = "run application",
            )

        project.targetManager.registerTarget(
            project.targetPath,
            "run",
            runTarget,
        )
    }
}
