/*
 * A Robolectric shadow for DownloadManager.Request. It resolves setDestinationInExternalPublicDir
 * against the public directory of the given type, so a custom folder such as "/MyMusic/" gives a
 * destination path that ends in that folder.
 */
package com.rentedex.mp3lib;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's download request as a device gives it to an app with legacy storage (target SDK 22):
 * any folder under the external storage, not only the standard ones.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        // The directory is created before the destination is set, so the destination's parent
        // exists.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // The real request is returned, so calls on the builder can still be chained.
        return request;
    }
}
