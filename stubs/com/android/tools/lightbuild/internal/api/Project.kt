// Stand-in for the build host's plugin API, not the host: only what the plugins call.
package com.android.tools.lightbuild.internal.api

import com.android.tools.lightbuild.internal.api.plugin.CapabilityType

/**
 * A project of the build host, named [name] and addressed by [targetPath] (such as ":app").
 */
class Project(
    val name: String,
    val targetPath: String,
    /** The JVM version that the project's classes target. */
    var jvmTarget: Runtime.Version = parseJvmTarget("1.8"),
) {
    val tasks = TaskContainer()
    val targetManager = TargetManager()
    val extensions = ExtensionContainer()

    companion object {
        /** Parses a JVM target such as "1.8", "11" or "17"; fails on a value that is no JVM version. */
        fun parseJvmTarget(value: String): Runtime.Version = Runtime.Version.parse(value)
    }
}

class TaskContainer {
    /** The tasks by name. */
    private val tasks = linkedMapOf<String, Any>()

    fun <T : Any> register(name: String, type: Class<T>, configure: (T) -> Unit): T {
        val task = type.getDeclaredConstructor().newInstance()
        configure(task)
        tasks[name] = task
        return task
    }

    operator fun get(name: String): Any? = tasks[name]
}

class TargetManager {
    /** Every registered target, by (path, name), in the order of registration. */
    val targets = linkedMapOf<Pair<String, String>, MutableList<RegisteredTarget>>()

    fun registerTarget(path: String, name: String, target: RegisteredTarget) {
        targets.getOrPut(path to name) { mutableListOf() } += target
    }
}

class ExtensionContainer {
    /** The extensions by name. */
    private val extensions = linkedMapOf<String, Any>()

    fun <T : Any> create(name: String, type: Class<T>, vararg args: Any): T {
        val constructor = type.constructors.single { constructor ->
            constructor.parameterCount == args.size &&
                constructor.parameterTypes.zip(args).all { (parameter, arg) -> parameter.isInstance(arg) }
        }
        val extension = type.cast(constructor.newInstance(*args))
        extensions[name] = extension
        return extension
    }

    operator fun get(name: String): Any? = extensions[name]
}

/**
 * A target that [taskName] builds for [project], declaring the files at [outputPaths].
 */
class RegisteredTarget(
    val project: Project,
    val target: CapabilityType.Target,
    val taskName: String,
    val outputPaths: List<String> = emptyList(),
    val description: String,
)
