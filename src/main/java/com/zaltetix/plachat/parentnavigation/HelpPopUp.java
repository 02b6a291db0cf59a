package com.zaltetix.plachat.parentnavigation;

import com.gardevel.safekidschat.Silder_image;

/**
 * HELP from the parent's home: the page slider.
 */
public class HelpPopUp extends Silder_image {
}
