package com.quatalio.astros_server.svg;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps, as Glide's annotation processor would generate it for an
 * app with no option extensions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
