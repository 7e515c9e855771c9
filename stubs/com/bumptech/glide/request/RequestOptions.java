// Stand-in for Glide (com.bumptech.glide.request.RequestOptions): the type only, as this project
// uses it.
package com.bumptech.glide.request;

public class RequestOptions {
}
