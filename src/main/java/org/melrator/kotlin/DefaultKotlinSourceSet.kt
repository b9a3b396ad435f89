/*
 * Source set whose directories default from its name, e.g. test gives src/test/kotlin and
 * src/test/resources.
 */
package org.melrator.kotlin

open class DefaultKotlinSourceSet(
    override val name: String,
) : KotlinSourceSet {
    override var srcDir: String = "src/$name/kotlin"
    override var resourcesDir: String = "src/$name/resources"
    override val dependencies = mutableListOf<String>()
}
