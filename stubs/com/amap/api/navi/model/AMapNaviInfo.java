/*
 * Stand-in for the AMap navigation SDK's AMapNaviInfo, the progress report of a running guidance.
 * No guidance runs here (only route planning), so none is ever reported; the type is part of
 * AMapNaviListener.
 */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
