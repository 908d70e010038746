package com.drataro.sdk;

/**
 * Marker type of the SDK's classes; its preference keys are written as literals where they are used.
 */
public interface IPMSConsts {
}
