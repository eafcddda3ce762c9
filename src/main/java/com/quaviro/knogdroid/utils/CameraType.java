package com.quaviro.knogdroid.utils;

//Types of Camera
public enum CameraType{
	/**
	 * Still-image capture; TypeVideo selects video recording.
	 */
	TypePhoto,
	TypeVideo
}
