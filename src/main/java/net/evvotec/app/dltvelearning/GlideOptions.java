package net.evvotec.app.dltvelearning;

import com.bumptech.glide.request.RequestOptions;

/**
 * Written by hand in place of the options class Glide's annotation processor generates for
 * MyAppGlideModule. The app defines no GlideExtension, so it adds nothing to RequestOptions;
 * GlideRequests keeps its default options in this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
