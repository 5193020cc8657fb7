/*
 * Request codes for permission requests and activity results, numbered 0 to 15 with no repeats so
 * a result callback can tell them apart; MainActivity checks the camera-scan, location, storage
 * and pick-picture codes.
 */
package com.velveto.android.app.utils;

public class Constants {

    /**
     * New codes must stay unique and fit in the lower 16 bits that FragmentActivity allows.
     */
    public static final int LOCATION_REQUEST_CODE = 0;
    public static final int LOCATION_REQUEST_CODE_SETTINGS = 1;
    public static final int GPS_REQUEST_CODE_SETTINGS = 2;
    public static final int STORAGE_REQUEST_CODE = 3;
    public static final int STORAGE_REQUEST_CODE_SETTINGS = 4;
    public static final int LOAD_SIGHT_REQUEST_CODE = 5;
    public static final int INFO_FRAGMENT_REQUEST_CODE = 6;
    public static final int SIGHT_STORAGE_REQUEST_CODE_SETTINGS = 7;
    public static final int SIGHT_STORAGE_REQUEST_CODE = 8;
    public static final int GROUPS_INFO_FRAGMENT_REQUEST_CODE = 9;
    public static final int GROUPS_LOAD_SIGHT_REQUEST_CODE = 10;
    public static final int SCAN_CAMERA_REQUEST_CODE = 11;
    public static final int SIGHTS_LOCATION_REQUEST_CODE = 12;
    public static final int ENTRANCE_CAMERA_REQUEST_CODE = 13;
    public static final int SIGHT_CAMERA_REQUEST_CODE = 14;
    public static final int PICK_PICTURE_REQUEST_CODE = 15;
}
