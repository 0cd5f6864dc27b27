/*
 * Declares a final, empty class with no fields or methods.
 */
package com.quatalio.astros_server.miraair.andserver.plugin.generator;

/**
 * Final prevents subclassing; only the implicit no-argument constructor exists.
 */
public final class Generator {

}
