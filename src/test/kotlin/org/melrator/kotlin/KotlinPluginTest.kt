/*
 * Checks what KotlinPlugin and ApplicationPlugin register on a Project for a given CapabilityType.
 * Each test runs initialize and then apply through the apply helper, and reads the
 * RegisteredTarget lists back from the target manager by their (path, name) key. A target's
 * taskName looks up its host task, which is cast to GradleDelegatingTask to compare the Gradle
 * task it delegates to. assertSame checks that registrations keep the very Target objects passed
 * in. Tests that need clean registrations build a second Project.
 */
package org.melrator.kotlin

import com.android.tools.lightbuild.internal.api.Project
import com.android.tools.lightbuild.internal.api.RegisteredTarget
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType.Output
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType.Packaging
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType.Target
import com.android.tools.lightbuild.private_.api.plugin.GradleDelegatingTask
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import kotlin.test.assertTrue

class KotlinPluginTest {
    /**
     * Its name "app" gives artifact names such as app.jar, and ":app" prefixes every expected
     * target path.
     */
    private val project = Project("app", ":app")

    /**
     * Has one "jar" output, one packaging that is both implicit and default, and the folder
     * build/libs.
     */
    private val main =
        Target(
            outputs = mapOf("jar" to Output("jar")),
            packaging = mapOf("default" to Packaging(true, true, "jar")),
            outputLocation = "build/libs",
        )

    /**
     * Returns the metadata so that tests can compare registered targets with its Target objects by
     * identity.
     */
    private fun apply(
        plugin: KotlinPlugin,
        targets: Map<String, Target>,
        project: Project = this.project,
    ): CapabilityType {
        val metadata = CapabilityType(targets)
        plugin.initialize(project, metadata, emptyMap())
        plugin.apply(project, metadata)
        return metadata
    }

    /**
     * An unregistered key gives an empty list, so tests can assert emptiness or use single()
     * directly.
     */
    private fun targets(
        path: String,
        name: String,
        project: Project = this.project,
    ): List<RegisteredTarget> =
        project.targetManager.targets[path to name].orEmpty()

    /**
     * Looks tasks up in the shared project only, so it cannot read targets of a second Project.
     */
    private fun gradleTask(target: RegisteredTarget) =
        (project.tasks[target.taskName] as GradleDelegatingTask).gradleTaskName

    private val withTests = mapOf("test" to Target(), "testFixtures" to Target())

    @Test
    fun mainArtifacts() {
        apply(KotlinPlugin(), withTests + ("main" to main))
        // The task name is the camel case of assemble, main, jar and default.
        val jar = targets(":app:app.jar", "build").single()
        assertEquals("assembleMainJarDefault", jar.taskName)
        assertEquals("assemble", gradleTask(jar))
        assertSame(main, jar.target)
        val path = jar.outputPaths.single()
        assertTrue(path.startsWith("build/libs/") && path.endsWith("/app.jar"), path)
        // The same object is expected under the project path too.
        assertTrue(jar in targets(":app", "build"))
    }

    @Test
    fun unitTests() {
        apply(KotlinPlugin(), withTests + ("main" to main))
        for (path in listOf(":app:test", ":app")) {
            // Under ":app" the build list also holds the main jar, which is why the target is
            // picked by task name.
            val build = targets(path, "build").single { it.taskName == "testClasses" }
            assertEquals("testClasses", gradleTask(build))
            val test = targets(path, "test").single()
            assertEquals("gradleTest", test.taskName)
            assertEquals("test", gradleTask(test))
        }
    }

    @Test
    fun testFixtures() {
        val metadata = apply(KotlinPlugin(), withTests + ("main" to main))
        // The fixtures artifact is expected under its file path and under ":app:testFixtures" as
        // one shared object.
        val fixtures = targets(":app:app-test-fixtures.jar", "build").single()
        assertSame(fixtures, targets(":app:testFixtures", "build").single())
        assertEquals("testFixturesJar", gradleTask(fixtures))
        assertEquals(listOf("build/testFixtures/app-test-fixtures.jar"), fixtures.outputPaths)
        assertSame(metadata.targets["testFixtures"], fixtures.target)
    }

    @Test
    fun application() {
        apply(ApplicationPlugin(), withTests + ("main" to main))
        val run = targets(":app", "run").single()
        assertEquals("gradleRun", run.taskName)
        assertEquals("run", gradleTask(run))
        assertSame(main, run.target)
        // There are two: the main jar and testClasses; run adds no build target.
        assertEquals(2, targets(":app", "build").size)
    }

    @Test
    fun kotlinOptions() {
        // Only initialize runs, so the extension alone has to carry the jvmTarget into
        // project.jvmTarget, for both "1.8" and "11".
        KotlinPlugin().initialize(project, CapabilityType(withTests), emptyMap())
        val kotlin = project.extensions["kotlin"] as KotlinExtension
        for (version in listOf("1.8", "11")) {
            kotlin.jvmTarget = version
            assertEquals(Project.parseJvmTarget(version), project.jvmTarget)
            assertEquals(version, kotlin.jvmTarget)
        }
    }

    @Test
    fun sourceSets() {
        KotlinPlugin().initialize(project, CapabilityType(withTests), emptyMap())
        val kotlin = project.extensions["kotlin"] as DefaultKotlinExtension
        kotlin.sourceSets["test"] = DefaultKotlinSourceSet("test")
        // A write through DefaultKotlinExtension must be visible through the KotlinExtension view,
        // with directories derived from the set's name.
        val test = (kotlin as KotlinExtension).sourceSets.getValue("test")
        test.dependencies += "org.example:lib:1.0"
        assertEquals("src/test/kotlin", test.srcDir)
        assertEquals("src/test/resources", test.resourcesDir)
        assertEquals(listOf("org.example:lib:1.0"), kotlin.sourceSets.getValue("test").dependencies)
    }

    @Test
    fun packagingVariants() {
        // Fat is implicit but not default; explicit is default but not implicit.
        val packaging =
            mapOf(
                "default" to Packaging(true, true, "classes"),
                "fat" to Packaging(true, false, "classes"),
                "explicit" to Packaging(false, true, "classes"),
            )
        apply(KotlinPlugin(), withTests + ("main" to Target(mapOf("classes" to Output()), packaging, "build/out")))
        val byFile = targets(":app:app.classes", "build")
        // Only the implicit packagings get tasks, in map order. The "classes" output has no
        // extension name, so each file ends in "/app".
        assertEquals(listOf("assembleMainClassesDefault", "assembleMainClassesFat"), byFile.map { it.taskName })
        assertTrue(byFile.all { it.outputPaths.single().endsWith("/app") })
        assertEquals(null, project.tasks["assembleMainClassesExplicit"])
        // Only the default packaging also reaches the project path.
        assertEquals(listOf("assembleMainClassesDefault", "testClasses"), targets(":app", "build").map { it.taskName })
    }

    @Test
    fun mainWithoutOutputsOrLocation() {
        // Without an outputLocation the jar is still registered, but with no output paths.
        apply(KotlinPlugin(), withTests + ("main" to Target(main.outputs, main.packaging)))
        assertEquals(emptyList(), targets(":app:app.jar", "build").single().outputPaths)

        val other = Project("other", ":other")
        // With null outputs no main artifact is registered. A separate project keeps the first
        // run's targets out of this check.
        apply(KotlinPlugin(), withTests + ("main" to Target(null, main.packaging)), other)
        assertEquals(listOf("testClasses"), targets(":other", "build", other).map { it.taskName })
    }

    @Test
    fun missingTargets() {
        val metadata = apply(KotlinPlugin(), mapOf("test" to Target()))
        assertEquals(listOf("testClasses"), targets(":app", "build").map { it.taskName })
        // Without a testFixtures target, the fixtures path is expected to point at the test
        // target.
        assertSame(metadata.targets["test"], targets(":app:testFixtures", "build").single().target)

        // Without a "test" target, apply is expected to fail with a NullPointerException.
        assertFailsWith<NullPointerException> { apply(KotlinPlugin(), mapOf("main" to main), Project("other", ":other")) }
    }

    @Test
    fun applicationWithoutMain() {
        // The failure is expected after testClasses is registered but before any run target.
        assertFailsWith<NullPointerException> { apply(ApplicationPlugin(), withTests) }
        assertEquals(listOf("testClasses"), targets(":app", "build").map { it.taskName })
        assertEquals(emptyList(), targets(":app", "run"))
    }
}
