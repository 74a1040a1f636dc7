// Stand-in for the Expo host's expo.modules.kotlin.modules API, not the real host: only what InternalHttpServerModule uses.
package expo.modules.kotlin.modules

abstract class Module {
    abstract fun definition(): ModuleDefinitionData
}

// The built definition: the module's name and its functions, called by name as the host does.
class ModuleDefinitionData(val name: String, private val functions: Map<String, (Array<out Any?>) -> Unit>) {
    fun call(function: String, vararg args: Any?) = functions.getValue(function)(args)
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val functions = HashMap<String, (Array<out Any?>) -> Unit>()

    fun Name(name: String) {
        this.name = name
    }

    fun Function(name: String, body: () -> Unit) {
        functions[name] = { body() }
    }

    // Generic, as in Expo, so that `Function(name) { }` without an argument is not ambiguous.
    @Suppress("UNCHECKED_CAST")
    fun <P0> Function(name: String, body: (P0) -> Unit) {
        // The argument is cast unchecked, so a wrong type fails only inside body; Expo converts
        // each argument to the declared type.
        functions[name] = { args -> body(args[0] as P0) }
    }

    fun build() = ModuleDefinitionData(name, functions)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
