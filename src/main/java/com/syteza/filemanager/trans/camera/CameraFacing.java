/*
 * Which side of the device a camera faces, back or front.
 */
package com.syteza.filemanager.trans.camera;

public enum CameraFacing {
    BACK,
    FRONT;
}
