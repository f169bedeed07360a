/*
 * Stand-in for the Baidu map SDK's forward geocode result (com.baidu.mapapi.search.geocode.GeoCodeResult);
 * the app only receives it as a listener parameter and never asks for forward geocoding.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
