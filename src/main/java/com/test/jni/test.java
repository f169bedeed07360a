package com.test.jni;

public class test {

	public native static int imgsToVideo(String FrameFile,
			String destination, String audio_path);

}
