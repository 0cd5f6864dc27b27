/*
 * Declares an empty final class that has no fields, constructors or methods, so it holds no state
 * and does nothing.
 */
package com.quatalio.astros_server.miraair.andserver.plugin.generator;

public final class PluginGeneratorStub {}
