package org.melrator.kotlin

/**
 * KotlinExtension: Configuration DSL for Kotlin plugins.
 */
interface KotlinExtension {
    var jvmTarget: String
    var apiVersion: String
    var allWarningsAsErrors: Boolean
    /**
     * This is a read-only view. DefaultKotlinExtension backs it with a mutable map.
     */
    val sourceSets: Map<String, KotlinSourceSet>
}
