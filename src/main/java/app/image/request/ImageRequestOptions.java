/*
 * Subclasses the options type r.c.a.s.e so that chained calls return ImageRequestOptions, the type
 * ImageRequestManager.o hands to its superclass. Most overrides forward to the same-named
 * superclass method and cast. applyOptions is a public alias of a, clone goes through d_5, and i
 * sets a flag on this instance.
 */
package app.image.request;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class ImageRequestOptions extends r.c.a.s.e implements Cloneable {
    public ImageRequestOptions applyOptions(r.c.a.s.a<?> options) {
        // ImageRequestManager.o uses this to copy options of another type into a new instance; it
        // makes the same call as the a override below.
        return (ImageRequestOptions) super.a(options);
    }

    @Override
    public r.c.a.s.a a(r.c.a.s.a options) {
        return (ImageRequestOptions) super.a(options);
    }

    @Override
    public r.c.a.s.a c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Calls super.d_5 instead of super.clone, so clone and d_5 produce their copies the same
        // way.
        return (ImageRequestOptions) super.d_5();
    }

    @Override
    public r.c.a.s.a d_5() {
        return (ImageRequestOptions) super.d_5();
    }

    @Override
    public r.c.a.s.a e(Class cls) {
        return (ImageRequestOptions) super.e(cls);
    }

    @Override
    public r.c.a.s.a f(r.c.a.o.p.i strategy) {
        return (ImageRequestOptions) super.f(strategy);
    }

    @Override
    public r.c.a.s.a g(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public r.c.a.s.a i() {
        // Like ImageRequestBuilder.i, sets the inherited flag t and returns this instance rather
        // than a copy.
        this.t = true;
        return this;
    }

    @Override
    public r.c.a.s.a j() {
        return (ImageRequestOptions) super.j();
    }

    @Override
    public r.c.a.s.a k() {
        return (ImageRequestOptions) super.k();
    }

    @Override
    public r.c.a.s.a l() {
        return (ImageRequestOptions) super.l();
    }

    @Override
    public r.c.a.s.a p(int i, int i2) {
        return (ImageRequestOptions) super.p(i, i2);
    }

    @Override
    public r.c.a.s.a q(Priority priority) {
        return (ImageRequestOptions) super.q(priority);
    }

    @Override
    public r.c.a.s.a u(r.c.a.o.j option, Object value) {
        return (ImageRequestOptions) super.u(option, value);
    }

    @Override
    public r.c.a.s.a v(r.c.a.o.i key) {
        return (ImageRequestOptions) super.v(key);
    }

    @Override
    public r.c.a.s.a w(boolean z) {
        return (ImageRequestOptions) super.w(z);
    }

    @Override
    public r.c.a.s.a z(boolean z) {
        return (ImageRequestOptions) super.z(z);
    }
}
