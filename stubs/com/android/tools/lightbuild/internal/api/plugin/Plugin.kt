// Stand-in for the build host's plugin API, not the host: only what the plugins call.
package com.android.tools.lightbuild.internal.api.plugin

import com.android.tools.lightbuild.internal.api.Project

/**
 * A plugin: the host calls [initialize] on a project, then [apply].
 */
interface Plugin {
    fun initialize(project: Project, metadata: CapabilityType, rawConfig: Map<String, Any?>)

    fun apply(project: Project, metadata: CapabilityType)
}

/**
 * What the host declares for a plugin: its [targets] by name.
 */
class CapabilityType(
    val targets: Map<String, Target>,
) {
    class Target(
        /** The artifacts by output name; null when the target declares none. */
        val outputs: Map<String, Output>? = null,
        /** The ways the outputs are packaged, by packaging name. */
        val packaging: Map<String, Packaging> = emptyMap(),
        /** The folder that the outputs go to; empty when none is set. */
        val outputLocation: String = "",
    )

    class Output(
        /** The artifact file's extension, such as "jar". */
        val extensionName: String? = null,
    )

    class Packaging(
        val isImplicit: Boolean,
        val isDefault: Boolean,
        /** The name of the output that this packaging builds by default. */
        val defaultOutput: String,
    )
}

/** Joins the words in camel case: ["assemble", "main", "jar"] gives "assembleMainJar". */
fun List<String>.toCamelCase(): String =
    mapIndexed { index, word -> if (index == 0) word else word.replaceFirstChar(Char::uppercaseChar) }.joinToString("")
