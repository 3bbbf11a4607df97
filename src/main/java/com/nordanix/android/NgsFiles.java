package com.nordanix.android;

/**
 * Names of the files the NGS (online) service keeps in the save dir; the SD card backup and restore
 * in GluUtil skip them. This build names no such files.
 */
class NgsFiles
{
	static final String[] names = {};
}
