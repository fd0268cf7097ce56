/*
 * Subclasses the manager r.c.a.j so that the builders it creates are ImageRequestBuilder instances
 * and the options it is given are ImageRequestOptions. The load helpers call k() and then one of
 * the builder's overloads, casting to the builder type.
 */
package app.image.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import r.c.a.p.q_2;

public class ImageRequestManager extends r.c.a.j {
    public ImageRequestManager(r.c.a.c glide, r.c.a.p.l lifecycle, q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public r.c.a.i i(Class cls) {
        // Every builder made here is an ImageRequestBuilder, which is what the cast in j depends
        // on.
        return new ImageRequestBuilder(this.a_4, this, cls, this.b);
    }

    @Override
    public r.c.a.i j() {
        return (ImageRequestBuilder) i(Bitmap.class).C_2(r.c.a.j.k);
    }

    @Override
    public r.c.a.i k() {
        return (ImageRequestBuilder) super.k();
    }

    @Override
    public void o(r.c.a.s.e options) {
        if (options instanceof ImageRequestOptions) {
            super.o(options);
        } else {
            // Other option types are copied into a fresh ImageRequestOptions through applyOptions,
            // so in both branches the superclass receives ImageRequestOptions.
            super.o(new ImageRequestOptions().applyOptions(options));
        }
    }

    public ImageRequestBuilder<Drawable> loadUri(Uri uri) {
        return (ImageRequestBuilder) k().I(uri);
    }

    public ImageRequestBuilder<Drawable> loadResourceId(Integer num) {
        return (ImageRequestBuilder) k().K(num);
    }

    public ImageRequestBuilder<Drawable> loadString(String str) {
        return (ImageRequestBuilder) k().M(str);
    }
}
