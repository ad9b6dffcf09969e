package com.renlavex.utils;

import com.renlavex.bigimage.ImageShower;

/**
 * Fades an image in the first time its address is shown: ImageShower's listener, for the other
 * screens.
 */
public class AnimateFirstDisplayListener extends ImageShower.AnimateFirstDisplayListener {
}
