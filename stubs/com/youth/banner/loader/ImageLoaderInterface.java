// Stand-in for Banner 1.4.x (com.youth.banner), which no registry serves in its support-library form.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Creates the view of one page and shows one image (whatever the app put in the list) in it. */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
