package expo.modules.internalhttpserver

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class InternalHttpServerModule : Module() {
    // Each module class must implement the definition function. The definition consists of components
    // that describes the module's functionality and behavior.

    private lateinit var server: InternalHttpServer

    override fun definition() = ModuleDefinition {
        // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
        // The module will be accessible from `requireNativeModule('InternalHttpServer')` in JavaScript.
        Name("InternalHttpServer")

        Function("start") { host: String ->
            if (::server.isInitialized && server.isAlive) {
                // Repeat starts while alive do nothing, even with a different host.
                return@Function
            }

            // Port is fixed at 8080; a dead server gets replaced.
            server = InternalHttpServer(host, 8080)
            server.start()
        }

        Function("stop") {
            // Reading an unset lateinit throws, so stop before start is a no-op.
            if (::server.isInitialized) {
                server.stop()
            }
        }
    }
}
