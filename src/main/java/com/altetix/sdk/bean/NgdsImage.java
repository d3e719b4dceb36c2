/*
 * Holds an image's origin and thumb strings and an integer orientation, with no behavior.
 */
package com.altetix.sdk.bean;

public class NgdsImage {
    public String origin;
    public String thumb;
    public int orientation;
}
