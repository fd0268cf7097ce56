/*
 * Subclasses the generic builder r.c.a.i so that every chained call comes back as an
 * ImageRequestBuilder. Most overrides forward to the same-named superclass method and cast the
 * result. The exceptions are I, L and M, which go through N; a, which forwards to C_2; d_5, which
 * returns a clone; diskCacheStrategy, an alias of f; and i, which sets a flag on this instance.
 * ImageRequestManager creates these builders through its i method.
 */
package app.image.request;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class ImageRequestBuilder<TranscodeType> extends r.c.a.i<TranscodeType> implements Cloneable {
    public ImageRequestBuilder(r.c.a.c glide, r.c.a.j requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public r.c.a.i A(r.c.a.s.d listener) {
        return (ImageRequestBuilder) super.A(listener);
    }

    @Override
    public r.c.a.i C_2(r.c.a.s.a options) {
        return (ImageRequestBuilder) super.C_2(options);
    }

    @Override
    public r.c.a.i I(Uri uri) {
        // Goes through N rather than super.I, so a Uri takes the same path as the Object and
        // String overloads L and M.
        return (ImageRequestBuilder) N(uri);
    }

    @Override
    public r.c.a.i K(Integer num) {
        return (ImageRequestBuilder) super.K(num);
    }

    @Override
    public r.c.a.i L(Object obj) {
        return (ImageRequestBuilder) N(obj);
    }

    @Override
    public r.c.a.i M(String str) {
        return (ImageRequestBuilder) N(str);
    }

    @Override
    public r.c.a.s.a a(r.c.a.s.a options) {
        // Forwards to the superclass's C_2, not its a, so a and C_2 give the same result for the
        // same options.
        return (ImageRequestBuilder) super.C_2(options);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(r.c.a.o.p.i strategy) {
        // A named entry point with the same effect as the f override below; both end in super.f.
        return (ImageRequestBuilder) super.f(strategy);
    }

    @Override
    public r.c.a.s.a d_5() {
        // Returns clone(), which is super.clone() cast to this type, so a copy made through d_5 is
        // an ImageRequestBuilder as well.
        return clone();
    }

    @Override
    public r.c.a.s.a e(Class cls) {
        return (ImageRequestBuilder) super.e(cls);
    }

    @Override
    public r.c.a.s.a f(r.c.a.o.p.i strategy) {
        return (ImageRequestBuilder) super.f(strategy);
    }

    @Override
    public r.c.a.s.a g(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.g(downsampleStrategy);
    }

    @Override
    public r.c.a.s.a i() {
        // Sets the inherited field t directly and returns this same instance rather than a copy,
        // without calling the superclass's i.
        this.t = true;
        return this;
    }

    @Override
    public r.c.a.s.a j() {
        return (ImageRequestBuilder) super.j();
    }

    @Override
    public r.c.a.s.a k() {
        return (ImageRequestBuilder) super.k();
    }

    @Override
    public r.c.a.s.a l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public r.c.a.s.a p(int i, int i2) {
        return (ImageRequestBuilder) super.p(i, i2);
    }

    @Override
    public r.c.a.s.a q(Priority priority) {
        return (ImageRequestBuilder) super.q(priority);
    }

    @Override
    public r.c.a.s.a u(r.c.a.o.j option, Object value) {
        return (ImageRequestBuilder) super.u(option, value);
    }

    @Override
    public r.c.a.s.a v(r.c.a.o.i key) {
        return (ImageRequestBuilder) super.v(key);
    }

    @Override
    public r.c.a.s.a w(boolean z) {
        return (ImageRequestBuilder) super.w(z);
    }

    @Override
    public r.c.a.s.a z(boolean z) {
        return (ImageRequestBuilder) super.z(z);
    }
}
