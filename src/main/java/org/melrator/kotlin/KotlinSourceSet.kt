/*
 * One named source set: source and resource directories plus dependency strings.
 */
package org.melrator.kotlin

/**
 * KotlinSourceSet: Defines source directories.
 */
interface KotlinSourceSet {
    val name: String
    var srcDir: String
    var resourcesDir: String
    val dependencies: MutableList<String>
}
