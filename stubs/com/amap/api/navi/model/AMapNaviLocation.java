/*
 * Stand-in for the AMap navigation SDK's AMapNaviLocation, the position reported during a running
 * guidance. No guidance runs here (only route planning), so none is ever reported; the type is
 * part of AMapNaviListener.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
