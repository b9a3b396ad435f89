/*
 * Backs the kotlin extension: jvmTarget is not stored here but reads and writes the project's JVM
 * target as text, while apiVersion, the warnings flag and the source set map are fields with
 * defaults.
 */
package org.melrator.kotlin

import com.android.tools.lightbuild.internal.api.Project
import java.util.logging.Logger

open class DefaultKotlinExtension(
    private val project: Project,
) : KotlinExtension {
    private val logger = Logger.getLogger(DefaultKotlinExtension::class.java.name)

    override var jvmTarget: String
        get() = project.jvmTarget.toString()
        set(value) {
            project.jvmTarget = Project.parseJvmTarget(value)
        }

    override var apiVersion: String = "2.1"
    override var allWarningsAsErrors: Boolean = false
    override val sourceSets = mutableMapOf<String, KotlinSourceSet>()
}
