// Stand-in for Glide (com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool): the type only, as
// this project uses it.
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface BitmapPool {
}
