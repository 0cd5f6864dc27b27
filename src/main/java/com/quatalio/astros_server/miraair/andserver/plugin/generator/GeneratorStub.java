/*
 * Declares a final class with no members, so nothing in it can be called or extended.
 */
package com.quatalio.astros_server.miraair.andserver.plugin.generator;

public final class GeneratorStub {
}
