/*
 * Pairs a remote storage path with a local file name for downloads.
 */
package com.fenvivel.cityevents.fireserver

class Resource(val serverPathWithName : String, val name : String) {
}
