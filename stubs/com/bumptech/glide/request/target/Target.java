// Stand-in for Glide (com.bumptech.glide.request.target.Target): the type only, as this project
// uses it.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
