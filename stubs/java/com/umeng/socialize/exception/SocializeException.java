// Part of the stand-in for the Umeng social SDK (old 4.x API), which no registry serves: the error
// type of UMAuthListener.onError; the stand-in sign-in never fails, so nothing raises it.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
