/*
 * Declares an empty final class with no fields or methods.
 */
package com.quatalio.astros_server.miraair.andserver.plugin.generator;

/**
 * Final, so it cannot be subclassed; only the default constructor exists.
 */
public final class AndServerGenerator {
}
