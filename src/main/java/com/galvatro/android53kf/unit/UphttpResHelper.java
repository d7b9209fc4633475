package com.galvatro.android53kf.unit;

/**
 * Upload counterpart of DownResHelper: the listener that receives the result of an upload.
 */
public class UphttpResHelper {

	public interface UpHttpResCallBackLinstener {
		/**
		 * request is the caller's request code; message is null when the upload failed.
		 */
		public void UphttpCallback(int request, UphttpResMessage message);
	}
}
