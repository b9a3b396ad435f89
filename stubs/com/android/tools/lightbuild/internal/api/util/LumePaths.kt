// Stand-in for the build host's plugin API, not the host: only what the plugins call.
package com.android.tools.lightbuild.internal.api.util

import com.android.tools.lightbuild.internal.api.Project

object LumePaths {
    /** The project's name with each character that a file name can't hold replaced by "_". */
    fun getSafeArtifactName(project: Project): String = project.name.replace(Regex("[^A-Za-z0-9._-]"), "_")

    /** The artifact's path under [outputLocation], one folder for each output and packaging. */
    fun getOutputFilePath(
        outputLocation: String,
        outputName: String,
        packagingName: String,
        safeArtifactName: String,
        extensionName: String,
    ): String {
        val fileName = if (extensionName.isEmpty()) safeArtifactName else "$safeArtifactName.$extensionName"
        return "$outputLocation/$outputName/$packagingName/$fileName"
    }
}
