// Stand-in for the build host's plugin API, not the host: only what the plugins call. Gradle is
// not here, so nothing runs the task that one of these stands for.
package com.android.tools.lightbuild.private_.api.plugin

import com.android.tools.lightbuild.internal.api.Project

/**
 * A host task that stands for a Gradle task.
 */
open class GradleDelegatingTask {
    /** The project whose Gradle build holds the task. */
    var project: Project? = null
    /** The name of the Gradle task. */
    var gradleTaskName: String? = null
    /** The Gradle wrapper that runs it; null: the project's own. */
    var gradlewPath: String? = null
}

/** Records that this task stands for Gradle's [gradleTaskName] in [project], run by [gradlewPath]. */
fun GradleDelegatingTask.configureDelegation(project: Project, gradleTaskName: String, gradlewPath: String?) {
    this.project = project
    this.gradleTaskName = gradleTaskName
    this.gradlewPath = gradlewPath
}
