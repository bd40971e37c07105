package com.mivorio.dev623845.app1068115;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
  @Override
  public final void a(f_2 builder) {
    // Glide is asked to prefer full 32-bit ARGB_8888 decoding over lower-colour formats.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
