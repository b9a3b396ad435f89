/*
 * Base Kotlin/JVM plugin: initialize creates the kotlin extension, and apply turns the capability
 * metadata into registered targets, each backed by a delegating task. For every output of the main
 * target paired with each implicit packaging, it registers an assemble task and a build target. It
 * then registers test-class building, test running and a test-fixtures jar. Each RegisteredTarget
 * goes into the project's target manager, usually under two paths, such as the project path and a
 * derived sub-path.
 */
package org.melrator.kotlin

import com.android.tools.lightbuild.internal.api.Project
import com.android.tools.lightbuild.internal.api.RegisteredTarget
import com.android.tools.lightbuild.internal.api.plugin.CapabilityType
import com.android.tools.lightbuild.internal.api.plugin.Plugin
import com.android.tools.lightbuild.internal.api.plugin.toCamelCase
import com.android.tools.lightbuild.internal.api.util.LumePaths
import com.android.tools.lightbuild.private_.api.plugin.GradleDelegatingTask
import com.android.tools.lightbuild.private_.api.plugin.configureDelegation
import java.util.logging.Level
import java.util.logging.Logger

/**
 * KotlinPlugin: Base plugin class for Kotlin/JVM.
 */
open class KotlinPlugin : Plugin {
    private val logger = Logger.getLogger(KotlinPlugin::class.java.name)

    override fun initialize(
        project: Project,
        metadata: CapabilityType,
        rawConfig: Map<String, Any?>,
    ) {
        // The extension is created under "kotlin" with project as its constructor argument.
        project.extensions.create("kotlin", DefaultKotlinExtension::class.java, project)
    }

    override fun apply(
        project: Project,
        metadata: CapabilityType,
    ) {
        logger.log(Level.FINE, "Applying KotlinPlugin to {0}", project.name)

        val gradlewPath: String? = null

        // The safe artifact name feeds both the main output file paths and the test-fixtures jar
        // name.
        val safeArtifactName = LumePaths.getSafeArtifactName(project)

        // A missing main target is tolerated: no assemble tasks or output targets are registered,
        // but the test targets below are still set up.
        val mainTarget = metadata.targets["main"]
        if (mainTarget != null) {
            // Null outputs skip the loop entirely, and packagings that are not implicit get no
            // task or target.
            mainTarget.outputs?.forEach { (outputName, output) ->
                mainTarget.packaging.forEach { (packagingName, packaging) ->
                    if (packaging.isImplicit) {
                        // One task per output and implicit packaging pair, named by passing
                        // assemble, main, the output name and the packaging name to toCamelCase,
                        // while every such task delegates to the same assemble name.
                        val taskName = listOf("assemble", "main", outputName, packagingName).toCamelCase()
                        project.tasks.register(taskName, GradleDelegatingTask::class.java) {
                                task: GradleDelegatingTask,
                            ->
                            task.configureDelegation(project, "assemble", gradlewPath)
                        }

                        // Create structured outputs
                        val outputPaths =
                            if (mainTarget.outputLocation.isNotEmpty()) {
                                // With an output location set, a single path is built from
                                // location, output, packaging, artifact name and extension, using
                                // an empty extension when the output has none.
                                listOf(
                                    LumePaths.getOutputFilePath(
                                        mainTarget.outputLocation,
                                        outputName,
                                        packagingName,
                                        safeArtifactName,
                                        output.extensionName ?: "",
                                    ),
                                )
                            } else {
                                // Without an output location the target declares no output paths.
                                emptyList()
                            }

                        val registeredTarget =
                            RegisteredTarget(
                                project,
                                mainTarget,
                                taskName,
                                outputPaths = outputPaths,
                                description = "$outputName output for $packagingName packaging",
                            )

                        // Both conditions must hold; every other pair is reachable only through
                        // the file-named path registered below.
                        if (outputName == packaging.defaultOutput && packaging.isDefault) {
                            // The default output of the default packaging is also built for the project path
                            project.targetManager.registerTarget(
                                project.targetPath,
                                "build",
                                registeredTarget,
                            )
                        }

                        // Uses the output's extension, falling back to the output name: artifact
                        // mylib with extension jar gives path targetPath:mylib.jar, and with no
                        // extension and output classes gives mylib.classes. Two implicit
                        // packagings of one output yield the same path here.
                        val artifactFileName = "$safeArtifactName.${output.extensionName ?: outputName}"
                        project.targetManager.registerTarget(
                            "${project.targetPath}:$artifactFileName",
                            "build",
                            registeredTarget,
                        )
                    }
                }
            }
        }

        // Unlike main, a missing test target throws NullPointerException here, after the main
        // output targets are already registered.
        val testTarget = metadata.targets["test"]!!
        val testBuildTaskName = "testClasses"

        // testClasses is both the registered task name and the name passed to configureDelegation.
        project.tasks.register(testBuildTaskName, GradleDelegatingTask::class.java) { task: GradleDelegatingTask ->
            task.configureDelegation(project, testBuildTaskName, gradlewPath)
        }

        val unitTestTarget =
            RegisteredTarget(
                project,
                testTarget,
                testBuildTaskName,
                description = "build unit tests",
            )

        project.targetManager.registerTarget(
            "${project.targetPath}:test",
            "build",
            unitTestTarget,
        )
        // With this, the project path holds build registrations from both the main default output
        // and the test classes.
        project.targetManager.registerTarget(
            project.targetPath,
            "build",
            unitTestTarget,
        )

        val testTaskName = "test"
        // Registered as gradleTest but delegating to test; the RegisteredTarget below repeats the
        // literal gradleTest, so renaming one needs the other changed too.
        project.tasks.register("gradleTest", GradleDelegatingTask::class.java) { task: GradleDelegatingTask ->
            task.configureDelegation(project, testTaskName, gradlewPath)
        }
        val unitTestRunTarget =
            RegisteredTarget(
                project,
                testTarget,
                "gradleTest",
                description = "run unit tests",
            )

        // Run-tests registrations mirror the build ones above: the test action at targetPath:test
        // and at the project path.
        project.targetManager.registerTarget(
            "${project.targetPath}:test",
            "test",
            unitTestRunTarget,
        )
        project.targetManager.registerTarget(
            project.targetPath,
            "test",
            unitTestRunTarget,
        )

        val testFixturesTaskName = "testFixturesJar"
        project.tasks.register(testFixturesTaskName, GradleDelegatingTask::class.java) { task ->
            task.configureDelegation(project, testFixturesTaskName, gradlewPath)
        }

        // For artifact mylib this gives mylib-test-fixtures.jar, declared at
        // build/testFixtures/mylib-test-fixtures.jar.
        val testFixturesJarFileName = "$safeArtifactName-test-fixtures.jar"
        // Falls back to the test target when the metadata has no testFixtures entry.
        val testFixturesTarget = metadata.targets["testFixtures"] ?: testTarget
        val testFixturesBuildTarget =
            RegisteredTarget(
                project,
                testFixturesTarget,
                testFixturesTaskName,
                outputPaths =
                    listOf("build/testFixtures/$testFixturesJarFileName"),
                description = "build test fixtures",
            )
        // Reachable both by the jar's file name and by the testFixtures sub-path.
        project.targetManager.registerTarget(
            "${project.targetPath}:$testFixturesJarFileName",
            "build",
            testFixturesBuildTarget,
        )
        project.targetManager.registerTarget(
            "${project.targetPath}:testFixtures",
            "build",
            testFixturesBuildTarget,
        )
    }
}
